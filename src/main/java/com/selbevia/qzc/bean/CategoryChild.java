/*
 * Holds one value of a filter attribute, with id, label and a checked flag, all kept as strings.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * One value of a filter attribute (CategoryGrop.son[]).
 */
public class CategoryChild implements Serializable {
    private String id;
    private String val;
    /**
     * "true" / "false"
     */
    private String checked;

    public CategoryChild() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * A string, not a boolean: test it with "true".equals(getChecked()), which also gives false
     * for null.
     */
    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
