/*
 * Pairs a label text with a selected flag for a row of tags; the flag starts false.
 */
package com.selbevia.qzc.bean;

/**
 * A label of a selectable tag row (TextBorderAdapter).
 */
public class BgString {
    private String content;
    /**
     * Only a stored flag: nothing here clears the other tags when one is selected.
     */
    private boolean select;

    public BgString() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
