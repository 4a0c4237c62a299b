/*
 * Holds the service-staff part of a login on top of Account: a department as an int id with its
 * name, and a job title, through plain getters and setters. Note that deptId is an int here but a
 * numeric string in KDetails.
 */
package com.selbevia.qzc.bean;

/**
 * 客服账号（登录 JSON 的 office 部分）；getLinkId() is its company's uid.
 */
public class KAccount extends Account {
    private int deptId;
    private String deptName;
    private String job;

    public KAccount() {
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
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
