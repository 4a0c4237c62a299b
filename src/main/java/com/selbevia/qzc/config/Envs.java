/*
 * Keeps app-wide values in static fields that any class can read: a debug flag, key strings for
 * stored settings and uploads, device and version details filled in at run time, a default city
 * name, and integer codes. The codes declared final all have distinct values, so each value names
 * only one constant.
 */
package com.selbevia.qzc.config;

public class Envs {
    public static boolean isDebug = true;

    public static final String G_SEARCH_HISTORY = "g_search_history";
    public static final String SEARCH_HISTORY = "search_history";
    public static final String SEARCH_AREA_FILE = "search_area_key";
    /**
     * These are not set here, so they hold 0, 0.0f or null until some code assigns them, and a
     * reader that runs earlier gets those defaults.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int statusBarHeight;
    public static String versionName;
    public static int versionCode;
    public static String packageName;
    /**
     * Starts as an empty string rather than null, so String methods can be called on it before it
     * is assigned.
     */
    public static String registrationID = "";

    public static String isFirstLauncher = "isFirstLauncher";
    public static String isView = "isView";
    public static String warning = "warning";
    public static String viewInfo = "viewInfo";
    public static String uploadErrorLog = "apperrorlog";
    public static String uploadHttpErrorLog = "httperrorlog";

    public static String IgnoreVersion = "ignoreversion";
    public static String defaultCity = "绵阳市";
    public static String locationCity = "locationCity";

    /**
     * A new code must use a value not already taken here. The values are not in order: 0x24 sits
     * apart from 0x25 and 0x26, and 0x1208 is far above the rest.
     */
    public static final int ALBUM_UPDATE = 0X24;
    public static final int REFRESH_CONTACT = 0x01;
    public static final int LOCATION_OVER = 0x02;
    public static final int REFRESH_CONTACT_NICKNAME = 0x03;
    public static final int DELETEALBUM_SUCCESS = 0x04;
    public static final int REFRESH_DEPT_LIST = 0x05;
    public static final int REFRESH_DEPT_NAME = 0x06;
    public static final int REFRESH_DEPT_DELETE = 0x07;
    public static final int PUSH_UPDATE = 0x08;
    public static final int REFRESH_CONVERATION = 0x12;
    public static final int MODIFY_NICKNAME_SUCCESS = 0x13;
    public static final int ZAN_SUCCESS = 0x10;
    public static final int ZAN_CANCLE = 0x11;
    public static final int LOGINSUCCESS = 0x14;
    public static final int VIEWFRIENDCIRCLE = 0x15;
    public static final int SINGLEINFOUPDATE = 0x16;
    public static final int UPDATE_INFO = 0x17;
    public static final int UPDATE_INFO_CLEAR = 0x18;

    public static final int DISMISSVIEWPAGER = 0x20;
    public static final int IMAGE_LOAD_NEXT = 0x21;
    public static final int LOADING_SHOW = 0x22;
    public static final int LOADING_CLOSE = 0x23;

    public static final int GOINTOFCCOMMENTACTIVITY = 0X40;

    public static final int DELETEPERSIONINFOSUCCESS = 0x30;
    public static final int DELETEPERSIONINFOSUCCESSBACK = 0x31;
    public static final int ALBUM_MODIFY_SUCCESS = 0x25;
    public static final int ALBUM_CLOSE = 0x26;
    public static final int NO_NETWORK = 0x1208;
    /**
    *发布成功
    **/
    public static final int PUBLISHSUCCESS = 0x50;

    /**
     * Unlike the codes above, these are not final, so any code can change them at run time, and
     * they cannot be used as switch case labels.
     */
    public static int Update_start = 0X101;
    public static int Update_precent = 0X102;
    public static int Update_end = 0X103;
    public static int Update_fail = 0X104;
}
