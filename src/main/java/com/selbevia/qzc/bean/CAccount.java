/*
 * Extends Account with the company fields of a signed-in company account, in the same bean style.
 * Most values are kept as raw strings from the server, including lists joined by commas and a time
 * range, so callers split or parse them themselves. The enum-like ints default to 0 when absent, a
 * value outside their listed codes.
 */
package com.selbevia.qzc.bean;

/**
 * 企业账号（登录 JSON 的 company 部分）
 */
public class CAccount extends Account {
    /**
     * Appended to the company QR code as qzcuuid.
     */
    private String uuid;
    /**
     * 行业 ids and names, comma separated
     */
    private String categoryIds;
    /**
     * Nothing here keeps this list in step with categoryIds, so a change to one must update the
     * other.
     */
    private String categoryNames;
    private String mainBusiness;
    /**
     * Stored as text so that leading zeros and letters survive.
     */
    private String licenseNum;
    private String address;
    private String deputy;
    /**
     * 注册资金（万元）
     */
    private String regCapital;
    private String tel;
    private String email;
    private String fax;
    private String intro;
    /**
     * "HH:mm-HH:mm"
     */
    private String workTime;
    /**
     * 1 有限责任, 2 无限责任, 3 个体
     */
    private int companyType;
    /**
     * 1 私营, 2 集体, 3 国营
     */
    private int companyOwner;
    /**
     * A long timestamp; its unit is not fixed by this class.
     */
    private long crtime;
    /**
     * Comma lists of image URLs.
     */
    private String albumImgs;
    private String quanImgs;

    public CAccount() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(String categoryNames) {
        this.categoryNames = categoryNames;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        this.licenseNum = licenseNum;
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

    public String getRegCapital() {
        return regCapital;
    }

    public void setRegCapital(String regCapital) {
        this.regCapital = regCapital;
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

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public int getCompanyOwner() {
        return companyOwner;
    }

    public void setCompanyOwner(int companyOwner) {
        this.companyOwner = companyOwner;
    }

    public long getCrtime() {
        return crtime;
    }

    public void setCrtime(long crtime) {
        this.crtime = crtime;
    }

    public String getAlbumImgs() {
        return albumImgs;
    }

    public void setAlbumImgs(String albumImgs) {
        this.albumImgs = albumImgs;
    }

    public String getQuanImgs() {
        return quanImgs;
    }

    public void setQuanImgs(String quanImgs) {
        this.quanImgs = quanImgs;
    }
}
