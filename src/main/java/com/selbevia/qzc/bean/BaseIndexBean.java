/*
 * Orders index beans by firstLetter. "#" goes after every other letter, and the rest sort by
 * String.compareTo, so case matters.
 */
package com.selbevia.qzc.bean;

import java.util.Comparator;

public class BaseIndexBean implements Comparator<BaseIndexBean> {
    private String firstLetter;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * Example: A, #, B sorts to A, B, #. A null firstLetter throws NullPointerException.
     */
    @Override
    public int compare(BaseIndexBean cta1, BaseIndexBean cta2) {
        if (cta1.getFirstLetter().equals("#")) {
            return cta2.getFirstLetter().equals("#") ? 0 : 1;
        } else if (cta2.getFirstLetter().equals("#")) {
            return -1;
        } else {
            return cta1.getFirstLetter().compareTo(cta2.getFirstLetter());
        }
    }
}
