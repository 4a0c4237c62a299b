/*
 * Holds the shared data of a signed-in account as a plain bean. It has a public no-argument
 * constructor and one private field per value, each with a public getter and setter, so a
 * bean-mapping JSON library can create it empty and fill it property by property. Nothing here
 * checks, converts or derives a value: whatever a setter receives is what the getter returns.
 * Subclasses add the fields of each account kind on top of these.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 账号基类，PAccount / CAccount / KAccount / GAccount 继承它。
 * AccountManager parses each section of the login JSON (person, company, office, gov) into the
 * matching subclass with fastjson and writes it back with JSON.toJSONString, so every value kept
 * here needs a getter and a setter. Serializable because it travels as the "acc" extra.
 */
public class Account implements Serializable {
    /**
     * Record id, kept apart from uid; nothing here ties the two together, and as an int it reads 0
     * when the JSON has no such key.
     */
    private int id;
    /**
     * 仟城号；the chat login name is "qzc" plus this uid.
     */
    private int uid;
    /**
     * Reference fields like this one stay null, not empty, when the JSON lacks the key, so callers
     * must null-check before using them.
     */
    private String token;
    /**
     * 登录账号（手机号）
     */
    private String acc;
    private String accId;
    /**
     * Also public: ModifyBindPhoneActivity reads the field directly.
     */
    public String accToken;
    /**
     * 环信密码
     */
    private String hxPass;
    /**
     * Comma list of the safety hints already seen (see SafeHintUtil).
     */
    private String isView;
    /**
     * 1 person, 2 company, 3 gov, 4 kefu
     */
    private int type;
    /**
     * For a kefu account, the uid of its company.
     */
    private int linkId;
    /**
     * The profile strings from here down are stored as given; an absent value reads as null.
     */
    private String name;
    private String pic;
    private String signer;
    private String provinceName;
    private String cityName;
    /**
     * Coordinates default to 0.0, so an account whose JSON carries no position reads as lying at
     * 0,0 rather than as having no position.
     */
    private double lat;
    private double lng;
    /**
     * 消息免打扰; the person screens treat 2 as on, the company and kefu screens 1.
     */
    private int noDisturb;

    /**
     * Kept public and empty because the bean mapping first creates the object through it and then
     * calls the setters.
     */
    public Account() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAccToken() {
        return accToken;
    }

    /**
     * Writes the same field that is public, so a direct write and a setter call are
     * interchangeable.
     */
    public void setAccToken(String accToken) {
        this.accToken = accToken;
    }

    public String getHxPass() {
        return hxPass;
    }

    public void setHxPass(String hxPass) {
        this.hxPass = hxPass;
    }

    public String getIsView() {
        return isView;
    }

    public void setIsView(String isView) {
        this.isView = isView;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check: a value outside the listed kinds is stored as it is and reaches every caller
     * that branches on the type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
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

    public int getNoDisturb() {
        return noDisturb;
    }

    /**
     * Stores the number unchanged, so pass the value that the screen in question treats as on.
     */
    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }
}
