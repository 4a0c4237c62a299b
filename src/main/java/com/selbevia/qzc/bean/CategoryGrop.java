/*
 * Holds one filter attribute, its values and two flags used by the filter screen. The flags are
 * plain stored values and are not derived from the children, so code that checks or unchecks a
 * child must update hasChildSelected itself.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One filter attribute with its values (Category.attr[]).
 */
public class CategoryGrop implements Serializable {
    private String name;
    private List<CategoryChild> son;
    /**
     * Whether it is the group shown on the right.
     */
    private boolean selected;
    /**
     * Nothing here recomputes this from son, so it stays false until a caller sets it, even if a
     * child is checked.
     */
    private boolean hasChildSelected;

    public CategoryGrop() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CategoryChild> getSon() {
        return son;
    }

    public void setSon(List<CategoryChild> son) {
        this.son = son;
    }

    /**
     * Defaults to false; this class does nothing to make it true for one group at a time.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasChildSelected() {
        return hasChildSelected;
    }

    public void setHasChildSelected(boolean hasChildSelected) {
        this.hasChildSelected = hasChildSelected;
    }
}
