/*
 * Checks push delivery through Robolectric's notification shadow. The first test signs in through
 * the UI and has the server record a message. The second delivers a notification through
 * JPushInterface without launching the app. Both then fire the first notification's content intent
 * with open(), and check which activity it asks for and that the intent carries the notification
 * extra.
 */
package com.selbevia.qzc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.laucher.LauncherActivity;
import com.selbevia.qzc.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import apiserver.ServerData;
import cn.jpush.android.api.JPushInterface;

/** Receiving pushes: the device's alias, the receiver, and opening the app from a notification. */
public class PushTest extends AppTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the latest notification and returns the screen the app was asked to show. */
    private static Intent open() throws Exception {
        waitFor(() -> notifications().size() > 0);
        // Sending the PendingIntent starts its activity as a tap would, and nextIntent then gives
        // the intent that was started.
        notifications().getAllNotifications().get(0).contentIntent.send();
        return nextIntent();
    }

    @Test
    public void aPushToTheSignedInUserShowsOnTheInfoTabAndOpensTheApp() throws Exception {
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        JSONObject me = server.data.newRole(login, ServerData.PERSON, "张三");
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        Activity main = launch();
        // Launching must have filled the push registration id before any message is sent.
        assertTrue(Envs.registrationID.length() > 0);
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.contactsTv).performClick();
        Activity loginScreen = next();
        ((EditText) loginScreen.findViewById(R.id.username)).setText(login.getString("acc"));
        ((EditText) loginScreen.findViewById(R.id.password)).setText("secret1");
        loginScreen.findViewById(R.id.login).performClick();
        // After signing in, the next started activity is the main screen again, and the rest of
        // the test uses that instance.
        main = next();
        main.findViewById(R.id.tab_info).performClick();

        // The record is addressed to the person's uid, and the info tab must then show its title
        // as the latest message.
        server.push.record(me.getIntValue("uid"), null, "notice", "欢迎使用本应用", null);
        TextView latest = (TextView) main.findViewById(R.id.txt_message_info);
        waitFor(() -> latest.getText().toString().equals("欢迎使用本应用"));

        Intent opened = open();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("notification", false));
    }

    @Test
    public void aNotificationOpenedWhileTheAppIsClosedStartsIt() throws Exception {
        // No activity is running here, so the notification's intent is expected to start the
        // launcher rather than the main screen.
        JPushInterface.deliverNotification(null, 1, null, "新版本上线", "{}");
        Intent opened = open();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("notification", false));
    }
}
