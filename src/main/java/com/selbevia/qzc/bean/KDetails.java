/*
 * Holds a service-staff profile on top of Details, with plain getters and setters. accid can be
 * read either directly or through getAccid, and both give the same field.
 */
package com.selbevia.qzc.bean;

/**
 * 客服资料（Role/getSingleRoleInfo 的 info.office）
 */
public class KDetails extends Details {
    /**
     * Public as well: KInfoActivity reads the field directly.
     */
    public String accid;
    /**
     * A numeric string.
     */
    private String deptId;
    private String deptName;
    private String job;

    public KDetails() {
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    /**
     * Returns the department id as text. Convert it with Integer.parseInt before comparing it to
     * KAccount's int deptId; that call throws on a non-numeric value.
     */
    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
