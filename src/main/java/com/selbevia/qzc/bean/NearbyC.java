/*
 * Holds one company or office entry from the list and nearby-list calls as plain fields with no
 * logic. Both the company field (mainBusiness) and the office field (mainWork) are present, so one
 * class serves either kind of entry, and whichever one the JSON lacks stays null. circleId and
 * title describe the company's offer, while dist and cityName place it.
 */
package com.selbevia.qzc.bean;

/**
 * 企业/机关列表项（Role/getCompanyList, Role/getCompanyListNearBy 的 info[]）
 */
public class NearbyC {
    private int uid;
    /**
     * The company's offer post; 0 when it has none.
     */
    private int circleId;
    private int isSale;
    private String pic;
    private String name;
    private String mainBusiness;
    private String mainWork;
    /**
     * categoryNames is a single string, not a list, and this class does no splitting.
     */
    private String categoryNames;
    private String title;
    /**
     * Distance in metres.
     */
    private int dist;
    private String cityName;
    /**
     * 1 when followed.
     */
    private int isPayAtention;

    /**
     * The no-argument constructor leaves every int at 0 and every string at null. A missing JSON
     * key therefore leaves circleId meaning no offer post and isPayAtention meaning not followed,
     * the same as the explicit values.
     */
    public NearbyC() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getIsSale() {
        return isSale;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getMainWork() {
        return mainWork;
    }

    public void setMainWork(String mainWork) {
        this.mainWork = mainWork;
    }

    public String getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(String categoryNames) {
        this.categoryNames = categoryNames;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns metres as an int, while FrcSingleInfo and SearchInfo keep dist as text. A caller
     * showing kilometres divides by 1000, so 1500 becomes 1.5.
     */
    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getIsPayAtention() {
        return isPayAtention;
    }

    public void setIsPayAtention(int isPayAtention) {
        this.isPayAtention = isPayAtention;
    }
}
