/*
 * Holds the filter attributes of one category, a list of CategoryGrop. It is Serializable so it
 * can travel between screens, which works only while the list and its elements are Serializable
 * too.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个行业的筛选属性（Company/getAttr 的 info[]）; passed to CategoryFilterActivity as "category".
 */
public class Category implements Serializable {
    private List<CategoryGrop> attr;

    public Category() {
    }

    /**
     * Null when the JSON has no attr key, so check before iterating.
     */
    public List<CategoryGrop> getAttr() {
        return attr;
    }

    public void setAttr(List<CategoryGrop> attr) {
        this.attr = attr;
    }
}
