/*
 * Data holder extending Details with department, schedule, contact and category fields, exposed
 * through getters and setters that do no checking.
 */
package com.selbevia.qzc.bean;

public class GDetails extends Details {
    private String dept;
    /**
     * An int, unlike the long crtime in CDetails and PDetails, so it reads 0 when unset and cannot
     * hold values above 2,147,483,647.
     */
    private int crtimr;
    private String workTime;
    private String categoryIds;
    private String deputy;
    /**
     * Kept as an int here but as a String in CDetails, so moving a value between them needs a
     * conversion.
     */
    private int districtId;

    private String tel;
    /**
     * albumImgs, categoryNames and categoryIds are single Strings; splitting any list they hold is
     * left to callers.
     */
    private String albumImgs;
    private String categoryNames;
    private String workDays;
    private String fax;
    private String intro;
    private String email;
    private String mainWork;

    /**
     * A no-argument constructor lets reflection-based parsers build the object and fill it through
     * the setters.
     */
    public GDetails() {
    }

    public String getAlbumImgs() {
        return albumImgs;
    }

    public void setAlbumImgs(String albumImgs) {
        this.albumImgs = albumImgs;
    }

    public String getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(String categoryNames) {
        this.categoryNames = categoryNames;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getDeputy() {
        return deputy;
    }

    public void setDeputy(String deputy) {
        this.deputy = deputy;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getCrtimr() {
        return crtimr;
    }

    public void setCrtimr(int crtimr) {
        this.crtimr = crtimr;
    }

    public String getWorkDays() {
        return workDays;
    }

    public void setWorkDays(String workDays) {
        this.workDays = workDays;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMainWork() {
        return mainWork;
    }

    public void setMainWork(String mainWork) {
        this.mainWork = mainWork;
    }
}
