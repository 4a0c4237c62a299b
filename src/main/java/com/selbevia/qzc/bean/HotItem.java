/*
 * Holds one search word together with a flag that tells a list whether the row is a real
 * suggestion or the fallback search row. Both fields start empty (word null, flag false) until
 * they are set.
 */
package com.selbevia.qzc.bean;

/**
 * A hot or suggested search word (Searchlist/getHotKeyword info[], history rows).
 */
public class HotItem {
    private String word;
    /**
     * Set on the single "搜索:<word>" row shown when nothing was suggested.
     */
    private boolean noFindResult;

    public HotItem() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isNoFindResult() {
        return noFindResult;
    }

    public void setNoFindResult(boolean noFindResult) {
        this.noFindResult = noFindResult;
    }
}
