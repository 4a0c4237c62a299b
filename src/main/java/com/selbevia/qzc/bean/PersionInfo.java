/*
 * Holds one post on a user's page as strings plus a fixed flag, with plain getters and setters;
 * being Serializable, it can be put in an Intent extra. Unlike FriendCircleItem, the photos are
 * one comma-separated string, so the reader splits it: "a.jpg,b.jpg" gives two URLs. The fixed
 * flag is the only field that does not come from the server, and it defaults to false, so every
 * parsed post is an ordinary row.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 一个用户主页的动态（Friendcircle/getProfileCircleList 的 info[]）; passed to PhotoPreViewActivity
 * as the "personinfo" extra.
 */
public class PersionInfo implements Serializable {
    private String circleId;
    private String uid;
    /**
     * "3" gov
     */
    private String roleType;
    private String title;
    private String content;
    /**
     * Comma list of image URLs.
     */
    private String photoUrls;
    /**
     * readNum and commentNum are counts kept as text; parse them before comparing, since as
     * strings "10" sorts before "9".
     */
    private String readNum;
    private String commentNum;
    private String adsPromotionTypeName;
    /**
     * "yyyy-MM-dd"
     */
    private String dateTime;
    /**
     * Not in the JSON: the "publish" row HomeActivity1 puts first on one's own page.
     */
    private boolean fixed;

    public PersionInfo() {
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(String photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getAdsPromotionTypeName() {
        return adsPromotionTypeName;
    }

    public void setAdsPromotionTypeName(String adsPromotionTypeName) {
        this.adsPromotionTypeName = adsPromotionTypeName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns false for every post parsed from the server, because the field is absent from the
     * JSON; only a row built with setFixed(true) returns true.
     */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
