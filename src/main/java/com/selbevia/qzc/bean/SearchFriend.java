/*
 * Holds one result of the find-people search, with plain getters and setters; it is Serializable,
 * so a list of results can travel in an Intent extra. Alongside type, it carries all three
 * descriptive fields seen on person, company and office entries (signer, mainBusiness, mainWork),
 * and the class does not choose among them.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 找人结果（Role/searchFriend 的 info[]）; passed on as an ArrayList extra.
 */
public class SearchFriend implements Serializable {
    /**
     * 1 person, 2 company, 3 gov
     */
    private int type;
    private int uid;
    private String pic;
    private String name;
    private String signer;
    private String mainBusiness;
    private String mainWork;

    /**
     * Leaves type at 0 until it is set, which matches none of the listed kinds.
     */
    public SearchFriend() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getMainWork() {
        return mainWork;
    }

    public void setMainWork(String mainWork) {
        this.mainWork = mainWork;
    }
}
