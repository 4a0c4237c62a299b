/*
 * Holds one keyword-search hit for a company or an office, with plain getters and setters and no
 * logic. It carries both mainBusiness and mainWork, and type says which kind the hit is. dist is
 * text here, whereas NearbyC keeps it as an int.
 */
package com.selbevia.qzc.bean;

/**
 * 关键字搜索结果（Searchlist/getSearchInfo 的 info[]）
 */
public class SearchInfo {
    /**
     * 2 company, otherwise gov
     */
    private int type;
    private int uid;
    /**
     * 0 when the company has no offer post.
     */
    private int circleId;
    private String pic;
    private String name;
    private String dist;
    private String mainBusiness;
    private String title;
    private String mainWork;

    public SearchInfo() {
    }

    /**
     * Any value other than 2 counts as gov, so 3 and the unset default 0 both fall on that side.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Returns 0 when there is no offer post, so check for a non-zero value before using it as a
     * post id.
     */
    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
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

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainWork() {
        return mainWork;
    }

    public void setMainWork(String mainWork) {
        this.mainWork = mainWork;
    }
}
