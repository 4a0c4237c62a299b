/*
 * Holds app-wide static state and fixed string keys. Gov, publicBuilds, payFees and warning start
 * as null and are filled by QzcApplication.getConf when its configuration request succeeds, so
 * readers must handle null until then.
 */
package com.selbevia.qzc;

import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.bean.PayFees;

import java.util.ArrayList;

public class Constant {

    /**
     * 警告条内容
     */
    public static String warning;

    /**
     * Replaced as a whole on each successful configuration fetch, from the third element of the
     * result array.
     */
    public static ArrayList<PayFees> payFees;

    /**
     * 政府ID
     */
    public static ArrayList<CCategory> Gov;


    /**
     * 公共事业ID
     */
    public static ArrayList<CCategory> publicBuilds;

    /**
     * 名片拷贝的图片路径
     */
    public static String copyImgPath;

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String GROUP_USERNAME = "item_groups";

    public static final String CHAT_ROOM = "item_chatroom";

    // 机器人
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_CONFLICT = "conflict";

    public static final String ACCOUNT_REMOVED = "account_removed";


    /**
     * 扩展字段 消息类型字段
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
