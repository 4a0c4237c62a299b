/*
 * Holds one entry of a promotion list as a plain bean with an empty constructor, getters and
 * setters. Three ids tie the entry to other data: adsId for paging, circleId for the post behind
 * it and uid for the publisher. Unlike several sibling beans it is not Serializable, so it cannot
 * go through Java serialization; pass its ids instead.
 */
package com.selbevia.qzc.bean;

/**
 * 推广信息（Adspromotion/getAdsMsgList 的 info[]）
 */
public class Adspromotion {
    /**
     * Paging cursor (lastId).
     */
    private int adsId;
    /**
     * The friend-circle post behind the ad, opened in TehuiDetailsActivity.
     */
    private int circleId;
    /**
     * The publishing company.
     */
    private int uid;
    /**
     * Display strings; each is null when the list entry has no such key.
     */
    private String pic;
    private String name;
    private String mainBusiness;
    private String title;
    /**
     * 已阅 count, a numeric string.
     */
    private String num;
    /**
     * Timestamp string.
     */
    private String time;

    public Adspromotion() {
    }

    /**
     * An int defaulting to 0, so an entry parsed without this key gives a cursor of 0.
     */
    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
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

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returned as text, so a caller that needs the count must parse it, and Integer.parseInt
     * throws on null or on a value that is not all digits.
     */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * Kept as the raw string; any formatting for display is up to the caller.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
