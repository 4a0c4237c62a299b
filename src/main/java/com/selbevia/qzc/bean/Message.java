/*
 * Wraps one entry that can carry a push message, a chat conversation and a timestamp. msgType
 * starts at 1 when it is not set.
 */
package com.selbevia.qzc.bean;

import com.hyphenate.chat.EMConversation;

/**
 * 消息类
 */
public class Message {

    /*消息的类型，默认为1**/
    private int msgType=1;

    /**
     * 推送类型的消息
     */
    private PushMessage pushMessage;


    /**
     * 会话消息
     */
    private EMConversation converMsg;
    /**
     * 时间戳
     */
    private long lastTime;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public EMConversation getConverMsg() {
        return converMsg;
    }

    public void setConverMsg(EMConversation converMsg) {
        this.converMsg = converMsg;
    }

    /**
     * lastTime is a long with no unit fixed here, and it reads 0 until set.
     */
    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

}
