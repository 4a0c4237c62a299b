/*
 * Holds one bill-payment item: its id, its value text, and the id of the parent group it belongs
 * to, which the parser copies in. It has plain getters and setters only.
 */
package com.selbevia.qzc.bean;

/**
 * 生活缴费项目（Conf/getConf 的 info.payFees.son[]）
 */
public class PayFees {
    private String id;
    /**
     * Not in the JSON: ConfServiceImpl sets it from payFees.id.
     */
    private String pid;
    private String val;

    public PayFees() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
