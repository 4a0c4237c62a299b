package com.selbevia.qzc.bean;

/**
 * 存放 最近消息的对话item bean
 */
public class InfoConversationItem {
    /**
     * These fields have no accessors, so no code outside this class can read or set them.
     */
    private int type;            //消息类型
    private Object obj;            //对象
    private long time;            //对话时间
}
