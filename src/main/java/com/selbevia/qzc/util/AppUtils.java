/*
 * Both checks read one shared value, the top activity held by ActivityTaskManager, at the moment
 * of the call. Nothing is cached here, so the answer follows whatever BaseActivity last registered
 * or removed.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.content.Context;

/**
 * Answers whether the app has screens open and which one is on top, from the activities that
 * BaseActivity registers with ActivityTaskManager.
 */
public class AppUtils {

    /**
     * True while at least one of the app's screens is alive. A push receiver runs in the app's
     * process, so this asks for open screens rather than for the process.
     */
    public static boolean isRunning(Context context) {
        return ActivityTaskManager.getInstance().getTopActivity() != null;
    }

    /**
     * True when the top screen is the activity with this fully qualified class name.
     */
    public static boolean isTopActivy(Context context, String className) {
        Activity top = ActivityTaskManager.getInstance().getTopActivity();
        // getClass().getName() gives the binary name, so a nested activity must be passed in its $
        // form, e.g. "com.x.Outer$Inner". The null check makes the answer false when no screen is
        // open.
        return top != null && top.getClass().getName().equals(className);
    }
}
