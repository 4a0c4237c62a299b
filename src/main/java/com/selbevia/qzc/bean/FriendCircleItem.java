/*
 * Holds one friend-circle post as strings plus a photo list and a comment list, filled through
 * setters after the no-argument constructor. Because it is Serializable it can travel inside an
 * Intent extra, and serializing a non-empty comments list works only if CommentItem is
 * serializable too. The flags and counters (isZan with zanNum, isCollect with collectNum, readNum)
 * are all text, so code that toggles a like or a collect updates both the flag and its count
 * itself. Photo URLs are read through getPhotoUrlList, which never returns null.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态（Friendcircle/getList 的 info[], Friendcircle/getSingleInfo 的 info）;
 * passed to FCCommentActivity as the "friendCircleItem" extra.
 */
public class FriendCircleItem implements Serializable {
    /**
     * circleId and uid are strings here; FrcSingleInfo and other beans hold the same ids as ints.
     */
    private String circleId;
    /**
     * The author.
     */
    private String uid;
    private String name;
    private String pic;
    /**
     * The author's type: "2" company, "3" gov, "4" kefu.
     */
    private String roleType;
    /**
     * Timestamp string.
     */
    private String time;
    private String title;
    private String content;
    /**
     * There is no plain getter for this field, so the list is read only through getPhotoUrlList,
     * which replaces null with an empty list.
     */
    private List<String> photoUrls;
    /**
     * The promotion column it was published to.
     */
    private String adsPromotionTypeName;
    private String readNum;
    /**
     * "1" when I liked it.
     */
    private String isZan;
    private String zanNum;
    /**
     * "1" when I collected it.
     */
    private String isCollect;
    private String collectNum;
    /**
     * comments has no null guard, so getComments returns null until setComments is called.
     */
    private List<CommentItem> comments;

    public FriendCircleItem() {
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

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    /**
     * Accepts null; the next getPhotoUrlList call then puts a fresh empty list in its place.
     */
    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String getAdsPromotionTypeName() {
        return adsPromotionTypeName;
    }

    public void setAdsPromotionTypeName(String adsPromotionTypeName) {
        this.adsPromotionTypeName = adsPromotionTypeName;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getIsZan() {
        return isZan;
    }

    public void setIsZan(String isZan) {
        this.isZan = isZan;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    /**
     * The photo URLs, never null.
     */
    public List<String> getPhotoUrlList() {
        // Creates the list lazily and stores it back in the field, so later calls return the same
        // instance and whatever a caller adds to it stays on the post. For example, a post with no
        // photos yields a list of size 0; after add(url), the next call returns that list with
        // size 1.
        if (photoUrls == null) {
            photoUrls = new ArrayList<String>();
        }
        return photoUrls;
    }
}
