/*
 * Installs one process-wide uncaught-exception handler that stores the crash as a JSON string in
 * preferences and then kills the process. init creates the single instance under the class lock
 * and makes it the default handler only on the first call. uncaughtException gathers the data and
 * hands the string to saveToFile.
 */
package com.selbevia.qzc;

import android.os.Build;
import android.util.Log;

import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.util.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "CrashHandler";

    private static CrashHandler self;


    private CrashHandler() {
    }


    // 初始化
    static synchronized void init() {
        if (self == null) {
            self = new CrashHandler();
            // Replaces whatever default handler was set before; later calls to init do nothing
            // because self is already set.
            Thread.setDefaultUncaughtExceptionHandler(self);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        Log.e(LOG_TAG, "[uncaughtException]Find uncaught exception");

        ex.printStackTrace();

        // Holds five keys: name, stack, osversion, model and crash_time, the last as local time in
        // yyyy-MM-dd HH:mm:ss.
        JSONObject exceptionJson = new JSONObject();
        try {
            exceptionJson.put("name", ex.toString());
            String stackTrace = Log.getStackTraceString(ex);

            exceptionJson.put("stack", stackTrace);

            String sdkVersion = Build.VERSION.RELEASE;
            exceptionJson.put("osversion", sdkVersion);
            String model = Build.MODEL;
            exceptionJson.put("model", model);

            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String crash_time = sdformat.format(new Date());
            exceptionJson.put("crash_time", crash_time);

            saveToFile(exceptionJson.toString());
        } catch (JSONException jsonE) {
        }
        // Sits outside the try, so it is reached whether or not building the JSON threw
        // JSONException.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 将异常信息保存到偏好设置
    private void saveToFile(String exceptionJson) {
        // Skips null or empty input so nothing blank is written under Envs.uploadErrorLog.
        if (exceptionJson != null && !exceptionJson.equals("")) {
            PreferenceManager.getInstance().setPreferencesforString(Envs.uploadErrorLog, exceptionJson);
        }
    }
}
