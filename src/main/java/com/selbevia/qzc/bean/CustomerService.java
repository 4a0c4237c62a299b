/*
 * Holds the kefu assigned to a chat: uid, name, picture, department and job. It has the same
 * profile fields as CKefu but is a separate, non-Serializable class, and neither converts to the
 * other here.
 */
package com.selbevia.qzc.bean;

/**
 * The kefu that Service/getCustomerService assigns to a chat.
 */
public class CustomerService {
    /**
     * The kefu's own uid; 0 when the response lacks it.
     */
    private int uid;
    private String name;
    private String pic;
    private String deptName;
    private String job;

    public CustomerService() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
