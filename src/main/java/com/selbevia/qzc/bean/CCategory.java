/*
 * Holds a category node as a Serializable bean. son holds the child categories, so one object can
 * carry a whole tree. Equality and hashing use categoryId, not id, so copies made for a selection
 * can be found in the original lists with contains or indexOf.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 行业分类（Category/getList 的 info[] tree; Conf/getConf Gov and PublicBuild）
 */
public class CCategory implements Serializable {
    /**
     * The row id, used neither in equals nor in hashCode.
     */
    private int id;
    /**
     * 0 / -1 when no category is chosen.
     */
    private int categoryId;
    private int pid;
    private String name;
    /**
     * 1 opens the company list (GActivity, FacilitiesActivity).
     */
    private int type;
    /**
     * Number of companies in the category, a numeric string.
     */
    private String num;
    /**
     * Child categories; null when the node has none in the JSON.
     */
    private ArrayList<CCategory> son;

    public CCategory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Text, so parse it before doing arithmetic; Integer.parseInt throws on null or on non-digits.
     */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public ArrayList<CCategory> getSon() {
        return son;
    }

    public void setSon(ArrayList<CCategory> son) {
        this.son = son;
    }

    /**
     * Two categories are equal when their categoryId is, so a copy of a category (as
     * SelectProfessionActivity makes for its selection) is found in the list it came from.
     */
    @Override
    public boolean equals(Object o) {
        // Uses categoryId only: two categories with categoryId 7 are equal even when their ids
        // differ, and all categories left at 0 are equal to each other.
        return o instanceof CCategory && ((CCategory) o).categoryId == categoryId;
    }

    @Override
    public int hashCode() {
        // Matches equals, so hashed collections treat categories with the same categoryId as one
        // entry.
        return categoryId;
    }
}
