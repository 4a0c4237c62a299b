/*
 * Holds one looked-up user: uid as text, a kind code, the real name, the viewer's remark, picture,
 * signature and job, with plain getters and setters and no logic.
 */
package com.selbevia.qzc.bean;

/**
 * A user looked up by Role/getUserGroupInfo; RoleServiceImpl sets type from the section it came from.
 */
public class UserGroupInfo {
    private String uid;
    /**
     * 1 person, 2 company, 3 gov, 4 kefu
     */
    private int type;
    private String name;
    /**
     * My remark for the user, if any.
     */
    private String nickName;
    private String pic;
    private String signer;
    private String job;

    public UserGroupInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * type stays 0 until it is set, which matches none of the codes 1 to 4.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May be null or empty when there is no remark, so a caller choosing what to show tests it
     * before falling back to name.
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
