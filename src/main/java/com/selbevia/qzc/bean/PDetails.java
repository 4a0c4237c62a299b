/*
 * Data holder extending Details with personal profile fields, read and written through getters and
 * setters that check nothing.
 */
package com.selbevia.qzc.bean;

public class PDetails extends Details {



    /**
     * sex : 性别
     * birthday : 生日日期
     * affective : 感情状况
     * star : 星座
     * noDisturb : 消息免打扰
     * nearVisible : 允许日志附近可见
     * crtime : 注册时间
     * signer : 签名
     */

    private String sex;
    /**
     * A boxed Long, so it stays null when unset, and unboxing getBirthday into a long then throws
     * NullPointerException.
     */
    private Long birthday;
    private String affective;
    private String star;
    /**
     * noDisturb and nearVisible are Strings, not booleans; the values that mean on and off are set
     * by the code that fills them.
     */
    private String noDisturb;
    private String nearVisible;
    /**
     * A primitive long that reads 0 when unset, unlike birthday above.
     */
    private long crtime;
    private String signer;

    public PDetails() {

    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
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

    public String getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(String noDisturb) {
        this.noDisturb = noDisturb;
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

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }
}
