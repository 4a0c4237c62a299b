/*
 * One lazily created instance wraps a private SharedPreferences file. Typed getters return the
 * given default when a key is absent, and setters write through apply. Because getInstance does no
 * creating of its own, init must have run first.
 */
package com.selbevia.qzc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in one SharedPreferences file. init runs in QzcApplication.onCreate, before
 * any getInstance call.
 */
public class PreferenceManager {

    private static final String PREFERENCE_NAME = "qzc_preferences";
    /**
     * Null until init runs. getInstance returns it as it is, so a call made before init gets null.
     */
    private static PreferenceManager instance;
    private final SharedPreferences sp;

    private PreferenceManager(Context context) {
        sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // Later init calls are ignored. Using the application context keeps the instance from
            // holding an activity.
            instance = new PreferenceManager(context.getApplicationContext());
        }
    }

    public static PreferenceManager getInstance() {
        return instance;
    }

    public String getPreferencesforString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setPreferencesforString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after it already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getPreferencesforInt(String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key was stored with another type.
        return sp.getInt(key, defValue);
    }

    public void setPreferencesforInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getPreferencesforBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setPreferencesforBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
