/*
 * Holds one system push message as strings with plain getters and setters; it is Serializable, so
 * it can be passed in an Intent extra. event says what happened and linkId what it refers to, so a
 * reader switches on event to decide how to read linkId. The read and lock flags are text, not
 * booleans, and are tested by string comparison.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 系统推送消息（Role/getPushMessageRecord 的 msg[]）
 */
public class PushMessage implements Serializable {
    /**
     * Numeric string.
     */
    private String id;
    private String uid;
    private String fromUid;
    private String fromUserName;
    private String fromUserPic;
    private String title;
    private String url;
    /**
     * PHP timestamp (seconds) string.
     */
    private String time;
    /**
     * "2" unread
     */
    private String isRead;
    /**
     * "true" when the message can only be marked read.
     */
    private String msgLock;
    /**
     * addFriend, addOffice, officeResult, outOffice, officeDel, adminAudit, govAudit ...
     */
    private String event;
    /**
     * The uid, circle or dept the event is about.
     */
    private String linkId;

    public PushMessage() {
    }

    /**
     * id is numeric text; parse it before ordering messages, since as strings "10" sorts before
     * "9".
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserPic() {
        return fromUserPic;
    }

    public void setFromUserPic(String fromUserPic) {
        this.fromUserPic = fromUserPic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns seconds as text. Parse it and multiply by 1000 before passing it to java.util.Date;
     * for example, "60" becomes 60000L.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Test with "2".equals(getIsRead()), which also copes with a null value by treating it as not
     * unread.
     */
    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    /**
     * Test with "true".equals(getMsgLock()), so a null value reads as not locked.
     */
    public String getMsgLock() {
        return msgLock;
    }

    public void setMsgLock(String msgLock) {
        this.msgLock = msgLock;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }
}
