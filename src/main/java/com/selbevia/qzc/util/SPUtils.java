/*
 * Strings are read and written through QzcApplication.appContext, while objects use the caller's
 * context. Both reach the same file, because SharedPreferences are looked up per app by name.
 */
package com.selbevia.qzc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.selbevia.qzc.QzcApplication;

/**
 * Account and area state kept in SharedPreferences. Objects are stored as fastjson text.
 */
public class SPUtils {

    private static final String FILE_NAME = "qzc_sp";

    /**
     * Looked up on every call. Android caches SharedPreferences by name, so repeated lookups
     * return the same object.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp(QzcApplication.appContext).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp(QzcApplication.appContext).getString(key, defValue);
    }

    public static void putObject(Context context, String key, Object object) {
        // fastjson writes a null object as the text "null", which getObject later reads back as
        // null.
        sp(context).edit().putString(key, JSON.toJSONString(object)).apply();
    }

    /** The stored object, or null when the key holds nothing or a stored null. */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        // clazz must be a type fastjson can rebuild from the stored fields.
        return JSON.parseObject(sp(context).getString(key, null), clazz);
    }
}
