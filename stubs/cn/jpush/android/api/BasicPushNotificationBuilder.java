// Stand-in for the JPush SDK (cn.jpush.android.api, not obtainable): the style of the notifications
// the stand-in posts for pushed notices (flags and defaults as in android.app.Notification).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class BasicPushNotificationBuilder {
    private static final String CHANNEL_ID = "jpush";

    private final Context context;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    Notification build(String title, String alert, PendingIntent contentIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The small icon is always the app's icon, or the system default when the app has none,
        // since this stub has no statusBarDrawable field as JPush's builder does.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= notificationFlags;
        notification.defaults = notificationDefaults;
        return notification;
    }
}
