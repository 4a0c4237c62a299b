/*
 * Sets up JPush at startup: debug logging is switched on, a custom notification style is
 * registered under builder id 1, and the push alias is bound to the signed-in user. resetTag and
 * clearTag can also be called later on their own, to set the alias to the current account's uid or
 * to an empty string.
 */
package com.selbevia.qzc.util;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selbevia.qzc.QzcApplication;

import java.util.Set;

public class InitUtils {

    public static void init(Context context) {
        // Debug mode is set before initJpush, so it is already on when JPush is initialized.
        JPushInterface.setDebugMode(true);
        initJpush(context);
    }

    private static void initJpush(Context context) {
        // 初始化 JPush
        JPushInterface.init(context);

        // 设置定制的通知栏样式
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        // Notifications flash the LED and are removed when tapped.
        builder.notificationFlags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = -100;
        JPushInterface.setPushNotificationBuilder(1, builder);

        resetTag();
    }

    public static void resetTag() {
        // Runs only when AccountManager reports a server login; otherwise the existing alias is
        // left unchanged. The callback only logs, whatever responseCode is.
        if (AccountManager.getInstance().isServerLogin()) {
            final String alias = String.valueOf(AccountManager.getInstance().getCurrentAccount().getUid());
            JPushInterface.setAlias(QzcApplication.appContext, alias, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String setAlias, Set<String> tags) {
                    Log.i("jpush", "jpush alias reset success:alias:" + setAlias);
                }
            });
        }
    }

    /**
     * Sets an empty alias, which removes the uid binding made by resetTag.
     */
    public static void clearTag() {
        final String alias = "";
        JPushInterface.setAlias(QzcApplication.appContext, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String setAlias, Set<String> tags) {
                Log.i("jpush", "jpush alias reset success:alias:" + setAlias);
            }
        });
    }
}
