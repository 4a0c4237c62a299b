/*
 * Covers signing in and signing out. Accounts are seeded straight into the fake server's data. The
 * tests then check three things: which screen a sign-in opens for each role, that every role's
 * settings screen can sign out, and that a token the server no longer accepts clears the local
 * account. Success is checked through AccountManager's current account and the chat client's
 * current user.
 */
package com.selbevia.qzc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.common.me.activity.LoginActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;

import apiserver.ServerData;

public class SignInTest extends AccountTest {

    @Test
    public void signInStoresTheAccountLogsIntoChatAndReturnsToTheTabs() throws Exception {
        // The login and its role are created on the server directly, so only the sign-in screen
        // itself is exercised.
        JSONObject login = server.data.newLogin(newMobile(), "pass123");
        JSONObject person = server.data.newRole(login, ServerData.PERSON, "小林");
        Activity screen = signInScreen();
        assertEquals(LoginActivity.class, screen.getClass());

        type(screen, R.id.username, login.getString("acc"));
        tap(screen, R.id.login);
        // An empty password is rejected locally before any request; a wrong one comes back from
        // the server as the account-or-password error.
        waitForToast("请输入密码");
        type(screen, R.id.password, "wrong");
        tap(screen, R.id.login);
        waitForToast("账号或密码错误");
        type(screen, R.id.password, "pass123");
        tap(screen, R.id.login);

        waitFor(screen::isFinishing);
        // Sign-in finishes its own screen and starts the tabbed main screen.
        assertEquals(MainActivity.class, nextStarted());
        assertEquals("小林", AccountManager.getInstance().getCurrentAccount().getName());
        // The token kept locally is the one the server issued for this login.
        assertEquals(login.getString("accToken"), AccountManager.getInstance().getCurrentAccount().getToken());
        waitFor(() -> ("qzc" + person.getString("uid")).equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void aGovOfficeSignsInToItsOwnHome() throws Exception {
        JSONObject login = server.data.newLogin(newMobile(), "pass123");
        server.data.newRole(login, ServerData.GOV, "政务中心");
        Activity screen = signInScreen();
        type(screen, R.id.username, login.getString("acc"));
        type(screen, R.id.password, "pass123");
        tap(screen, R.id.login);
        waitFor(screen::isFinishing);
        // A GOV role goes to its own home screen, not to the main tabs.
        assertEquals(MeActivity.class, nextStarted());
    }

    @Test
    public void eachSetScreenSignsOut() throws Exception {
        // Each row holds a role type, the button that opens that role's settings screen, and that
        // screen's logout button.
        int[][] screens = {{ServerData.PERSON, R.id.me_goPSet, R.id.p_logout},
                {ServerData.COMPANY, R.id.me_goCSet, R.id.c_logout}, {ServerData.OFFICE, R.id.me_goKSet, R.id.k_logout},
                {ServerData.GOV, R.id.setting, R.id.g_logout}};
        for (int[] s : screens) {
            if (s[0] == ServerData.COMPANY) {
                // A company account is given an OFFICE role as well, matching what company sign-up
                // creates.
                account("小周", s[0], ServerData.OFFICE);
            } else {
                account("小周", s[0]);
            }
            // Chat is logged in first, so the later wait proves that signing out also logs chat
            // out.
            AccountManager.getInstance().loginHx(null);
            Activity set = setScreen(s[1]);
            tap(set, s[2]);
            tap(set, "退出登录");
            // Other roles finish the settings screen on sign-out; for GOV, starting the main
            // screen is also accepted.
            assertTrue(set.isFinishing() || s[0] == ServerData.GOV && nextStarted() == MainActivity.class);
            assertNull(AccountManager.getInstance().getCurrentAccount());
            waitFor(() -> EMClient.getInstance().getCurrentUser() == null);
        }
    }

    @Test
    public void aStaleTokenSignsOut() throws Exception {
        JSONObject login = account("小吴", ServerData.PERSON);
        Activity set = setScreen(R.id.me_goPSet);
        tap(set, R.id.pAccSafety);
        Activity safety = next();
        tap(safety, R.id.c_ChgPsw);
        Activity change = next();
        // Replacing the token on the server makes the app's stored token stale before the password
        // change is sent.
        login.put("accToken", "issued-elsewhere");
        type(change, R.id.oldPsw, "secret1");
        type(change, R.id.newPsw_one, "secret2");
        type(change, R.id.newPsw_two, "secret2");
        tap(change, R.id.changePswBtn);
        waitFor(() -> AccountManager.getInstance().getCurrentAccount() == null);
        // The rejected request leaves the stored password unchanged, and the app ends up signed
        // out both locally and on the server.
        assertEquals("secret1", login.getString("password"));
        assertFalse(AccountManager.getInstance().isServerLogin());
    }
}
