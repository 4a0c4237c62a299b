/*
 * Holds another account's profile as seen by the current user, as a Serializable bean that the
 * kind-specific subclasses extend. It mixes the account's own data with values tied to the viewer,
 * the remark in nickName and the contact flag in friend. Lists such as quanImgs stay in their raw
 * comma form.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 另一个账号的资料（Role/getSingleRoleInfo 的 info.person / company / office / gov），
 * the base of PDetails, CDetails, GDetails and KDetails. Serializable because DetailSetActivity and
 * ModifyNickNameActivity get it as the "details" extra.
 */
public class Details implements Serializable {
    /**
     * The viewed account's uid, not the viewer's.
     */
    private int uid;
    /**
     * 1 person, 2 company, 3 gov, 4 kefu
     */
    private int type;
    private String name;
    /**
     * My remark for this account.
     */
    private String nickName;
    private String pic;
    private String provinceName;
    private String cityName;
    private String address;
    /**
     * Comma list of the latest friend-circle image URLs.
     */
    private String quanImgs;
    /**
     * Whether this account is already my contact (asked for with isFriend=true).
     */
    private boolean friend;
    /**
     * Coordinates default to 0.0 when the profile carries no position.
     */
    private double lat;
    private double lng;

    public Details() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Raw comma list; String.split(",") on an empty string gives one empty entry, so skip blanks
     * before loading images.
     */
    public String getQuanImgs() {
        return quanImgs;
    }

    public void setQuanImgs(String quanImgs) {
        this.quanImgs = quanImgs;
    }

    /**
     * A boolean getter named isFriend, so the bean property is "friend". It is false both when the
     * account is not a contact and when the request did not ask, so the two cases look the same.
     */
    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
