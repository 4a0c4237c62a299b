/*
 * Holds one kefu of a company as a Serializable bean so it can travel between screens. Its two int
 * codes each hold one of the listed values, and the setters store whatever they receive without
 * checking.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 企业的客服（Role/getRoleOfficeList 的 info[]）; passed to EditKFActivity as the "kefu" extra.
 */
public class CKefu implements Serializable {
    private int uid;
    private String pic;
    private String name;
    private String deptName;
    private String job;
    /**
     * 0 开启, 2 关闭
     */
    private int status;
    /**
     * 1 在线, 2 休息
     */
    private int restStatus;

    public CKefu() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getStatus() {
        return status;
    }

    /**
     * Stored as given; only 0 and 2 are listed, so no other value has a defined meaning here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getRestStatus() {
        return restStatus;
    }

    /**
     * Stored as given and separate from status, so a kefu can be closed and online at the same
     * time in this data.
     */
    public void setRestStatus(int restStatus) {
        this.restStatus = restStatus;
    }
}
