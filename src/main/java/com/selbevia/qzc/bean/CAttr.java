/*
 * Models a category's attribute tree as three nested Serializable beans: the category, its
 * attributes and each attribute's values. Each level holds an ArrayList of the next, and the
 * values carry a checked flag that the selection screens flip. The flags on AttrBean say whether a
 * value is required and whether several may be chosen, but nothing here enforces them; the code
 * that reads the checked values must.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 行业的属性（Company/getAttr 的 info[]）: each category with its attributes and their values.
 * All three levels are Serializable, as they travel between the attribute screens as extras.
 */
public class CAttr implements Serializable {
    private String name;
    private int categoryId;
    /**
     * An ArrayList rather than a List, so it can be Serializable with a known concrete type; it is
     * null when absent.
     */
    private ArrayList<AttrBean> attr;

    public CAttr() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<AttrBean> getAttr() {
        return attr;
    }

    public void setAttr(ArrayList<AttrBean> attr) {
        this.attr = attr;
    }

    /**
     * Static nested, so serializing it does not pull in an enclosing CAttr instance.
     */
    public static class AttrBean implements Serializable {
        private int attrId;
        private String name;
        /**
         * The attribute must get a value.
         */
        private boolean isMust;
        /**
         * Several values may be chosen.
         */
        private boolean isMultiple;
        private ArrayList<SonBean> son;

        public AttrBean() {
        }

        public int getAttrId() {
            return attrId;
        }

        public void setAttrId(int attrId) {
            this.attrId = attrId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Named getIsMust instead of isMust so that, under the JavaBeans naming rule, the property
         * is called isMust, matching the field; renaming it to isMust() would make the property
         * "must".
         */
        public boolean getIsMust() {
            return isMust;
        }

        public void setIsMust(boolean isMust) {
            this.isMust = isMust;
        }

        /**
         * Same naming rule as getIsMust, giving the property isMultiple.
         */
        public boolean getIsMultiple() {
            return isMultiple;
        }

        public void setIsMultiple(boolean isMultiple) {
            this.isMultiple = isMultiple;
        }

        public ArrayList<SonBean> getSon() {
            return son;
        }

        public void setSon(ArrayList<SonBean> son) {
            this.son = son;
        }

        /**
         * One selectable value of an attribute; also static and Serializable so it travels with
         * its parent.
         */
        public static class SonBean implements Serializable {
            private int id;
            private String val;
            /**
             * Chosen by the user (SelectSonActivity).
             */
            private boolean checked;

            public SonBean() {
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getVal() {
                return val;
            }

            public void setVal(String val) {
                this.val = val;
            }

            /**
             * Defaults to false, so a value freshly parsed from the server starts unselected
             * unless the JSON sets it.
             */
            public boolean getChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
