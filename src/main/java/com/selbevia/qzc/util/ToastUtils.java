package com.selbevia.qzc.util;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;

/**
 * Toast统一管理类
 *
 */
public class ToastUtils {

    private ToastUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Global switch; false suppresses every toast from this class.
     */
    public static boolean isShow = true;// 是否弹出Toast
    /**
     * One shared toast. Each call cancels the previous one, so rapid calls replace each other
     * instead of queueing.
     */
    public static Toast toast = null;

    /**
     * 短时间显示Toast
     *
     * @param message
     */
    public static void showShort(CharSequence message) {
        if (isShow) {
            if (null != toast) toast.cancel();
            // Uses the application context, so no Activity is needed, but the caller's thread must
            // have a Looper.
            toast = Toast.makeText(QzcApplication.appContext, message, Toast.LENGTH_SHORT);
            // Only this overload swaps in the rounded dark background; the cast assumes the
            // default toast view is a LinearLayout. Apps targeting Android 11+ get no view for a
            // text toast, and keep the system's look.
            LinearLayout linera = (LinearLayout) toast.getView();
            if (linera != null) {
                linera.setBackgroundResource(R.drawable.bg_circle_black_a9);
            }
            toast.show();
        }
    }

    /**
     * 短时间显示Toast
     *
     * @param message
     */
    public static void showShort(int message) {
        if (isShow) {
            if (null != toast) toast.cancel();
            toast = Toast.makeText(QzcApplication.appContext, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param message
     */
    public static void showLong(CharSequence message) {
        if (isShow) {
            if (null != toast) toast.cancel();
            toast = Toast.makeText(QzcApplication.appContext, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param message
     */
    public static void showLong(int message) {
        if (isShow) {
            if (null != toast) toast.cancel();
            toast = Toast.makeText(QzcApplication.appContext, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param message
     * @param duration
     */
    public static void show(CharSequence message, int duration) {
        if (isShow) {
            if (null != toast) toast.cancel();
            toast = Toast.makeText(QzcApplication.appContext, message, duration);
            toast.show();
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param message
     * @param duration
     */
    public static void show(int message, int duration) {
        if (isShow) {
            if (null != toast) toast.cancel();
            toast = Toast.makeText(QzcApplication.appContext, message, duration);
            toast.show();
        }
    }

    public static void showCenter(String message)
    {
        if (isShow) {
            if (null != toast) toast.cancel();
            toast = Toast.makeText(QzcApplication.appContext, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
