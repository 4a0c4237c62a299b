/*
 * Tests adding and switching identities. A person adds a company, and a company adds a person. The
 * floating bubble switches to the company and signs chat in as its office. The first safety hint
 * is stored on the server. Each test drives the screens by taps and then checks both the server's
 * roles and AccountManager.
 */
package com.selbevia.qzc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.company.me.fragment.MeCFragment;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import apiserver.ServerData;

public class IdentityTest extends AccountTest {

    @Test
    public void aPersonAddsACompany() throws Exception {
        JSONObject login = account("小马", ServerData.PERSON);
        Activity set = setScreen(R.id.me_goPSet);
        tap(set, R.id.addOrSwitchCInfo);
        Activity add = next();
        tap(add, R.id.register);
        // Registering before a map place is picked is refused with this toast, so the form is
        // checked before anything is filled.
        waitForToast("请选择地图位置");
        tap(add, R.id.selectMapAddres);
        Activity map = next();
        // Waits for the map screen's dialog to close before tapping confirm.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(map, "确定");
        // The map and profession pickers are finished here, so their results are handed back by
        // hand to the add screen.
        returnResult(add, map);
        tap(add, R.id.selectProfession);
        Activity profession = next();
        tap(profession, "家电维修");
        tap(profession, "确定");
        returnResult(add, profession);
        type(add, R.id.enterpriseName, "马师傅维修");
        type(add, R.id.mainProfession, "家电维修");
        type(add, R.id.licenseNumber, "91510700MC");
        type(add, R.id.enterpriseAddres, "游仙区1号");
        tap(add, R.id.register);
        waitFor(add::isFinishing);
        assertEquals("马师傅维修", role(login, ServerData.COMPANY).getString("name"));
        assertEquals("3", role(login, ServerData.COMPANY).getString("categoryIds"));
        assertEquals("马师傅维修", AccountManager.getInstance().getCAccount().getName());
        assertNotNull(AccountManager.getInstance().getKAccount());
        tap(set, R.id.addOrSwitchCInfo);
        // A second tap on the same set button is now refused with a toast, because the account has
        // a company role.
        waitForToast("已有企业身份");
    }

    @Test
    public void aCompanyAddsAPerson() throws Exception {
        // COMPANY is listed before OFFICE so that the office role links to the company's uid.
        JSONObject login = account("小牛", ServerData.COMPANY, ServerData.OFFICE);
        Activity set = setScreen(R.id.me_goCSet);
        tap(set, R.id.addPOrSwitchInfoClick);
        Activity add = next();
        tap(add, R.id.register);
        waitForToast("请将信息填写完整");
        type(add, R.id.username, "牛总");
        tap(add, R.id.register);

        waitFor(add::isFinishing);
        assertEquals("牛总", role(login, ServerData.PERSON).getString("name"));
        assertEquals("牛总", AccountManager.getInstance().getPAccount().getName());
        assertEquals("C", AccountManager.getInstance().getType());
    }

    @Test
    public void theBubbleSwitchesToTheCompanyAndItsChatAccount() throws Exception {
        JSONObject login = account("小杨", ServerData.PERSON, ServerData.COMPANY, ServerData.OFFICE);
        Activity main = launch();
        WindowManager windows = (WindowManager) main.getSystemService(Activity.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windows);
        TextView bubble = null;
        // The bubble is a view added to the window manager rather than to the activity's layout,
        // so it is found among the window manager's views by its text; the last match wins.
        for (View view : shadow.getViews()) {
            if (view instanceof TextView && "企业".equals(((TextView) view).getText().toString())) {
                bubble = (TextView) view;
            }
        }
        touch(bubble);
        touch(bubble);

        assertEquals("C", AccountManager.getInstance().getType());
        assertEquals("个人", bubble.getText().toString());
        // The chat user is "qzc" followed by the office role's uid: uid 12 gives qzc12.
        String kefu = "qzc" + role(login, ServerData.OFFICE).getString("uid");
        waitFor(() -> kefu.equals(EMClient.getInstance().getCurrentUser()));
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(main.getFragmentManager().findFragmentByTag("tab3") instanceof MeCFragment);
    }

    /** A finger down and up on the same spot. */
    private static void touch(View view) {
        // Down and up at the same point (5, 5), 10 ms apart, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void theFirstSafetyHintIsRememberedOnTheServer() throws Exception {
        JSONObject login = account("小朱", ServerData.PERSON);
        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.ll_search).performClick();
        next();
        // The hint's key reaching the role's isView field shows the app reported the hint; the
        // dialog on screen is checked after that.
        waitFor(() -> "qzc_fenleisousuo".equals(role(login, ServerData.PERSON).getString("isView")));
        boolean shown = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any dialog that is still showing and has that button counts; dialogs already
            // dismissed are skipped.
            shown |= dialog.isShowing() && find(dialog.getWindow().getDecorView(), "我知道了") != null;
        }
        assertTrue(shown);
    }
}
