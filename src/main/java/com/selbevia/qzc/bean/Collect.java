/*
 * Holds one saved post in the collection list: its post id, the author's avatar and name, the
 * text, the picture URLs and a time string. It is not Serializable, so the screen that opens it
 * should pass circleId.
 */
package com.selbevia.qzc.bean;

import java.util.List;

/**
 * 一条收藏（Friendcircle/getCollectList 的 info[]）
 */
public class Collect {
    /**
     * The id of the saved post, used to open it.
     */
    private int circleId;
    /**
     * Avatar of the post's author.
     */
    private String icon;
    private String name;
    private String content;
    /**
     * Null when the post has no pictures in the JSON, so check it before taking its size.
     */
    private List<String> picUrls;
    /**
     * Timestamp string.
     */
    private String time;

    public Collect() {
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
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
