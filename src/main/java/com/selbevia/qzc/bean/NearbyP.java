/*
 * Holds one nearby person: uid, display name, picture, signature line, distance in metres and a
 * contact flag, with plain getters and setters and no logic.
 */
package com.selbevia.qzc.bean;

/**
 * 附近的人（Role/getPersonListNearBy 的 info[]）
 */
public class NearbyP {
    private int uid;
    private String name;
    private String pic;
    private String signer;
    /**
     * Distance in metres.
     */
    private int dist;
    /**
     * 1 when already a contact.
     */
    private int isFriend;

    /**
     * Starts with dist and isFriend at 0, so until they are set the person reads as 0 metres away
     * and not a contact.
     */
    public NearbyP() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}
