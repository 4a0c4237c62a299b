/*
 * Holds the uid of one blacklisted user; nothing else of that user is kept here.
 */
package com.selbevia.qzc.bean;

/**
 * 黑名单中的一个用户（Contacts/getBlacklist 的 info[]）
 */
public class BlackUser {
    private int uid;

    public BlackUser() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
