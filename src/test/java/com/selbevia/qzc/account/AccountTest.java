/*
 * Base of the account tests. It sets up accounts on the server and in the app, and reaches the
 * sign-in and settings screens from a launch. It taps by visible text, climbing from the text view
 * to an ancestor that has a click listener or is a list row. Each tap is followed by 100 ms of
 * looper time. SMS codes are read straight from the server's data, keyed by mobile and purpose
 * type.
 */
package com.selbevia.qzc.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.util.SafeHintUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import apiserver.ServerData;

/** What the account tests share: accounts on the server, and tapping and typing as a user does. */
public abstract class AccountTest extends AppTest {

    /** The hint helper lives for the process; each test starts without it. */
    @Before
    @After
    public void forgetHints() throws Exception {
        // The private static holder is cleared both before and after each test, so an instance
        // left by any earlier test class is gone as well.
        Field hints = SafeHintUtil.class.getDeclaredField("safeHintUtil");
        hints.setAccessible(true);
        hints.set(null, null);
    }

    /** An account with roles of the given types on the server, kept in the app as sign-in does. */
    protected JSONObject account(String name, int... types) {
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        // Stays 0 until a COMPANY role is made, so COMPANY must come before OFFICE in types for
        // the office to link to it; an OFFICE alone gets linkId 0.
        int company = 0;
        for (int type : types) {
            JSONObject role = server.data.newRole(login, type, name);
            if (type == ServerData.COMPANY) {
                company = role.getIntValue("uid");
            } else if (type == ServerData.OFFICE) {
                role.put("linkId", company);
            }
        }
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        AccountManager.getInstance().saveAccount(server.data.accountInfo(login).toJSONString());
        return login;
    }

    /** From the app's start with no account: the discover tab's contacts ask for sign-in. */
    protected Activity signInScreen() throws Exception {
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.contactsTv).performClick();
        return next();
    }

    /** From the app's start: the "me" tab, then its set screen. */
    protected Activity setScreen(int setId) throws Exception {
        Activity main = launch();
        // Some home screens have no me tab; there the tap is skipped and the set button must be on
        // the launched screen itself.
        if (main.findViewById(R.id.tab_me) != null) {
            main.findViewById(R.id.tab_me).performClick();
        }
        main.findViewById(setId).performClick();
        return next();
    }

    /** Taps the text shown on the screen, or in the sheet that popped up over it. */
    protected static void tap(Activity screen, String text) throws Exception {
        // The sheet is tried first, since a popup's row and the screen beneath it may show the
        // same text.
        waitFor(() -> find(root(screen), text) != null || find(sheet(), text) != null);
        View view = find(sheet(), text);
        if (view == null) {
            view = find(root(screen), text);
        }
        // Walks up from the text to the first ancestor with a click listener. A row of an
        // AdapterView is clicked through its list instead, since item clicks are handled by the
        // list and not by the row.
        while (!view.hasOnClickListeners()) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = parent;
        }
        view.performClick();
        settle();
    }

    /** Lets the screen redraw after a tap, as it does before the user's next one. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static View sheet() {
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A dismissed popup remains the latest window, so the isShowing check keeps an old sheet
        // from being searched.
        return window == null || !window.isShowing() ? null : window.getContentView();
    }

    protected static void waitForToast(String text) throws Exception {
        try {
            waitFor(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            // Names the latest toast, so a wrong message shows up in the failure.
            throw new AssertionError("no toast \"" + text + "\"; last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The code the server sent to the phone for that purpose. */
    protected static String sms(String mobile, int type) {
        // Keys are mobile, a slash and the type, for example 13900000001/2.
        return server.data.smsCodes.get(mobile + "/" + type);
    }

    /** Taps "get code" and waits for the server's SMS and the countdown on the button. */
    protected static String getCode(Activity screen, int buttonId, String mobile, int type) throws Exception {
        // Removing any earlier code first means the wait sees only the code this tap made the
        // server send; the disabled button shows that the countdown has started.
        server.data.smsCodes.remove(mobile + "/" + type);
        tap(screen, buttonId);
        TextView button = (TextView) screen.findViewById(buttonId);
        waitFor(() -> sms(mobile, type) != null && !button.isEnabled());
        return sms(mobile, type);
    }

    /** The class of the next screen started, without bringing it up. */
    protected static Class<?> nextStarted() throws Exception {
        return Class.forName(nextIntent().getComponent().getClassName());
    }
}
