// Stand-in for the JPush SDK (cn.jpush.android.api, not obtainable). It gives this install a
// registration id (kept in the app's preferences) and sends it once per process to the app's
// receiver after init, keeps the alias, and lets the other stand-ins play the push service:
// deliverNotification hands a pushed notification to the app as the broadcast JPushMReceiver
// receives; tapping a posted notification broadcasts ACTION_NOTIFICATION_OPENED. There is no push
// server.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPush";
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<Integer, BasicPushNotificationBuilder>();

    private static boolean debug;
    private static Context appContext;
    private static String registrationId;
    private static String alias;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * Starts the service: the first call in the process (a new application) broadcasts the
     * registration id.
     */
    public static synchronized void init(Context context) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        registrationId = prefs.getString("registration_id", null);
        if (registrationId == null) {
            // The registration id is made here from a random UUID cut to 19 characters and stays
            // in the preferences, unlike JPush, where the push server assigns it; likewise the
            // connection is always reported as up (true) rather than the service's actual
            // connection state.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", registrationId).apply();
        }
        log("registration id " + registrationId);
        appContext.sendBroadcast(appIntent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, registrationId));
        appContext.sendBroadcast(appIntent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
    }

    public static synchronized void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        BUILDERS.put(builderId, builder);
    }

    /** Sets the alias pushes are addressed to ("" clears it); the result comes on the main thread. */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias == null || newAlias.isEmpty() ? null : newAlias;
        }
        log("alias " + alias);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, null);
                }
            });
        }
    }

    /** Statistics report to the push server; with no server it is only logged. */
    public static void reportNotificationOpened(Context context, String msgId) {
        log("notification opened, msg id " + msgId);
    }

    /**
     * Push service side (for the other stand-ins and tests): posts a notification styled by the
     * builder registered under builderId (default style if none) and broadcasts
     * ACTION_NOTIFICATION_RECEIVED to this device when toAlias is null (all devices) or the current
     * alias; tapping it broadcasts ACTION_NOTIFICATION_OPENED. title null means the app's name.
     * Returns false when the device is not addressed or JPush was not initialised.
     */
    public static boolean deliverNotification(String toAlias, int builderId, String title, String alert, String extras) {
        Context context = addressed(toAlias);
        if (context == null) {
            return false;
        }
        BasicPushNotificationBuilder builder;
        synchronized (JPushInterface.class) {
            builder = BUILDERS.get(builderId);
        }
        if (builder == null) {
            builder = new BasicPushNotificationBuilder(context);
        }
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String msgId = newMsgId();
        int notificationId = SEQ.incrementAndGet();
        Intent opened = appIntent(ACTION_NOTIFICATION_OPENED)
                .putExtra(EXTRA_MSG_ID, msgId)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .putExtra(EXTRA_EXTRA, extras);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build(title, alert, contentIntent));
        context.sendBroadcast(appIntent(ACTION_NOTIFICATION_RECEIVED)
                .putExtra(EXTRA_MSG_ID, msgId)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .putExtra(EXTRA_EXTRA, extras));
        return true;
    }

    private static synchronized Context addressed(String toAlias) {
        if (appContext == null || (toAlias != null && !toAlias.equals(alias))) {
            return null;
        }
        return appContext;
    }

    private static Intent appIntent(String action) {
        String pkg = appContext.getPackageName();
        return new Intent(action).setPackage(pkg).addCategory(pkg);
    }

    private static String newMsgId() {
        return System.currentTimeMillis() + "" + SEQ.incrementAndGet();
    }

    private static void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }
}
