/*
 * Holds one comment on a friend-circle post as a Serializable bean, with every value, ids
 * included, kept as a string. A comment is a plain comment or a reply to another user; the toUid,
 * toName and toCommentId fields are set only for a reply.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 朋友圈评论（Friendcircle/getComment 的 info[], FriendCircleItem.comments）
 */
public class CommentItem implements Serializable {
    /**
     * Ids are strings, so compare them with equals, not ==, and parse them before numeric use.
     */
    private String id;
    private String circleId;
    /**
     * The commenter.
     */
    private String uid;
    private String name;
    /**
     * The user replied to; null, "" or "0" for a plain comment.
     */
    private String toUid;
    /**
     * The name of the user replied to; shown only for a reply.
     */
    private String toName;
    /**
     * The comment this one replies to; empty or absent for a plain comment.
     */
    private String toCommentId;
    private String content;

    public CommentItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * A reply needs all three checks: for example a value of "0" is not null and not empty, yet
     * still marks a plain comment.
     */
    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(String toCommentId) {
        this.toCommentId = toCommentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
