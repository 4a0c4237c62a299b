/*
 * Holds one company department as a Serializable bean: its id, name, kefu count and a default
 * marker.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 企业部门（Company/getDept 的 info[]）
 */
public class Dept implements Serializable {
    private int id;
    private String name;
    /**
     * Number of kefu in the department.
     */
    private int num;
    /**
     * 1 for the default department.
     */
    private int isDefault;

    public Dept() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An int, unlike the text counts of other beans, so it can be used directly.
     */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * An int, not a boolean: test it with == 1, since any other value, including the default 0,
     * means not default.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
