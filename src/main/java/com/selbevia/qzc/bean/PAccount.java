/*
 * Holds the personal part of a login on top of Account, with plain getters and setters. The choice
 * fields (sex, affective, nearVisible) are coded strings, birthday and crtime are longs, and the
 * place is held as two int ids.
 */
package com.selbevia.qzc.bean;

/**
 * 个人账号（登录 JSON 的 person 部分）
 */
public class PAccount extends Account {
    /**
     * "1" 男, "2" 女
     */
    private String sex;
    /**
     * birthday and crtime default to 0 until set. The class does no unit conversion, so callers
     * format them in whatever unit the JSON uses.
     */
    private long birthday;
    /**
     * 感情状况 "1" / "2" / "3"
     */
    private String affective;
    private String star;
    /**
     * 附近可见 "1" / "2"
     */
    private String nearVisible;
    private long crtime;
    /**
     * provinceId and cityId hold ids, not names, and stay 0 until set.
     */
    private int provinceId;
    private int cityId;

    public PAccount() {
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getAffective() {
        return affective;
    }

    public void setAffective(String affective) {
        this.affective = affective;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getNearVisible() {
        return nearVisible;
    }

    public void setNearVisible(String nearVisible) {
        this.nearVisible = nearVisible;
    }

    public long getCrtime() {
        return crtime;
    }

    public void setCrtime(long crtime) {
        this.crtime = crtime;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
