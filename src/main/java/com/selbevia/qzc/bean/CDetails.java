/*
 * Plain data holder extending Details with contact, registration, category, schedule and album
 * fields. Each field is read and written through a getter and setter pair with no checks or
 * conversion.
 */
package com.selbevia.qzc.bean;

public class CDetails extends Details {
    /**
     * A primitive long, so it reads 0 when the source leaves it out; birthday below behaves the
     * same way.
     */
    private long crtime;
    private String deputy;
    private String tel;
    private String email;
    private String fax;
    private String intro;
    private String licenseNum;
    /**
     * Category ids, names and attribute ids are each a single String. Any list they carry has to
     * be split by the caller, since no format is fixed here.
     */
    private String categoryIds;
    private String categoryNames;
    private String categoryAttrIds;
    private String mainBusiness;
    private String regCapital;

    /**
     * companyOwner and companyType are ints whose meaning is not set in this class, and both read
     * 0 when unset.
     */
    private int companyOwner;
    private int companyType;
    private String workTime;
    private String workDays;
    private String noDisturb;


    /**
     * A String here, while GDetails keeps districtId as an int, so values cannot be copied across
     * without conversion.
     */
    private String districtId;
    private String filterIds;
    /**
     * Album images also travel as one String; its separator or encoding is left to the code that
     * fills it.
     */
    private String albumImgs;
    /**
     * Held as an int, so ids above 2,147,483,647 cannot be stored.
     */
    private int bossUid;
    /**
     * PDetails boxes birthday as a Long that can be null; here it is a primitive that defaults to
     * 0.
     */
    private long birthday;

    /**
     * A public no-argument constructor lets reflection-based parsers create the object before the
     * setters fill it.
     */
    public CDetails() {
    }

    public long getCrtime() {
        return crtime;
    }

    public void setCrtime(long crtime) {
        this.crtime = crtime;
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

    /**
     * 公司特有
     */
    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }
    public String getLicenseNum() {
        return licenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        this.licenseNum = licenseNum;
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

    public String getCategoryAttrIds() {
        return categoryAttrIds;
    }

    public void setCategoryAttrIds(String categoryAttrIds) {
        this.categoryAttrIds = categoryAttrIds;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getRegCapital() {
        return regCapital;
    }

    public void setRegCapital(String regCapital) {
        this.regCapital = regCapital;
    }

    public int getCompanyOwner() {
        return companyOwner;
    }

    public void setCompanyOwner(int companyOwner) {
        this.companyOwner = companyOwner;
    }

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getWorkDays() {
        return workDays;
    }

    public void setWorkDays(String workDays) {
        this.workDays = workDays;
    }

    public String getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(String noDisturb) {
        this.noDisturb = noDisturb;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getFilterIds() {
        return filterIds;
    }

    public void setFilterIds(String filterIds) {
        this.filterIds = filterIds;
    }

    public String getAlbumImgs() {
        return albumImgs;
    }

    public void setAlbumImgs(String albumImgs) {
        this.albumImgs = albumImgs;
    }


    public int getBossUid() {
        return bossUid;
    }

    public void setBossUid(int bossUid) {
        this.bossUid = bossUid;
    }
}
