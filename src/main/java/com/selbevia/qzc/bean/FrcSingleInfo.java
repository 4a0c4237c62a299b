/*
 * Holds one offer post's detail as plain fields with getters and setters and no logic of its own.
 * A reader fills it through the no-argument constructor and the setters, so every field keeps its
 * default (0 for the ints, null for the strings and the list) until it is set. It carries three
 * groups of data: the post itself (circleId, title, content, photos), the publisher's card (uid,
 * name, pic, mainPic, mainBusiness), and the viewer's flag and counters.
 */
package com.selbevia.qzc.bean;

import java.util.List;

/**
 * 特惠详情（Friendcircle/getSingleInfo 的 info）
 */
public class FrcSingleInfo {
    /**
     * circleId is an int here, while FriendCircleItem keeps the same id as a String, so code
     * moving it between the two must convert it.
     */
    private int circleId;
    /**
     * The publishing company.
     */
    private int uid;
    private String name;
    private String pic;
    private String mainPic;
    private String mainBusiness;
    private String title;
    private String content;
    /**
     * No getter here guards against null: getPhotoUrls returns null until setPhotoUrls is called,
     * unlike getPhotoUrlList in FriendCircleItem.
     */
    private List<String> photoUrls;
    /**
     * 1 when I collected it.
     */
    private int isCollect;
    /**
     * readNum and commentNum are counts kept as text, so parse them before any arithmetic or
     * comparison; as strings, "10" sorts before "9".
     */
    private String readNum;
    private String commentNum;
    /**
     * Distance in metres.
     */
    private String dist;
    /**
     * Timestamp string.
     */
    private String time;

    public FrcSingleInfo() {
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

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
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

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
