/*
 * Holds the government-office part of a login on top of Account, with plain getters and setters
 * and no logic. getName and setName are overridden, so any call through an Account reference
 * reaches the copy of name declared in this class. Most of the contact fields must keep their
 * exact names because they are written back by reflection.
 */
package com.selbevia.qzc.bean;

/**
 * 政府机关账号（登录 JSON 的 gov 部分）
 */
public class GAccount extends Account {
    /**
     * Declared here as well as in Account: ChangeGInfoActivity writes name, dept, mainWork,
     * address, deputy, tel, email and fax back by getDeclaredField, which sees only this class.
     */
    private String name;
    /**
     * dept, mainWork, address, deputy, tel, email and fax are found by name through reflection.
     * Renaming one breaks that write-back without any compile error.
     */
    private String dept;
    /**
     * 职能
     */
    private String mainWork;
    private String address;
    private String deputy;
    private String tel;
    private String email;
    private String fax;
    private String intro;
    /**
     * "HH:mm-HH:mm"
     */
    private String workTime;
    /**
     * Comma lists of image URLs.
     */
    private String quanImgs;
    /**
     * albumImgs uses the same comma-list form as quanImgs: splitting "a.jpg,b.jpg" on commas gives
     * two URLs.
     */
    private String albumImgs;

    public GAccount() {
    }

    /**
     * Overrides Account's getter, so a GAccount seen as an Account still returns the name held in
     * this class's own field.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getMainWork() {
        return mainWork;
    }

    public void setMainWork(String mainWork) {
        this.mainWork = mainWork;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeputy() {
        return deputy;
    }

    public void setDeputy(String deputy) {
        this.deputy = deputy;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getQuanImgs() {
        return quanImgs;
    }

    public void setQuanImgs(String quanImgs) {
        this.quanImgs = quanImgs;
    }

    public String getAlbumImgs() {
        return albumImgs;
    }

    public void setAlbumImgs(String albumImgs) {
        this.albumImgs = albumImgs;
    }
}
