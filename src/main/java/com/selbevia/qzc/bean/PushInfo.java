/*
 * Serializable holder for push data: a friend-circle message string, an existence-status string
 * and a list of PushMessage entries.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 推送实体
 */
public class PushInfo implements Serializable{

    private String friendCircleMsg;
    private String msgExistsStatus;
    /**
     * Java serialization of this object succeeds only if the list and every PushMessage in it are
     * serializable too.
     */
    private List<PushMessage> msg;

    public String getFriendCircleMsg() {
        return friendCircleMsg;
    }

    public void setFriendCircleMsg(String friendCircleMsg) {
        this.friendCircleMsg = friendCircleMsg;
    }

    public List<PushMessage> getMsg() {
        return msg;
    }

    public void setMsg(List<PushMessage> msg) {
        this.msg = msg;
    }

    public String getMsgExistsStatus() {
        return msgExistsStatus;
    }

    public void setMsgExistsStatus(String msgExistsStatus) {
        this.msgExistsStatus = msgExistsStatus;
    }

}
