/*
 * Tests three password and phone flows: resetting a forgotten password with an SMS code from the
 * sign-in screen, changing the password while signed in (which signs the user out), and moving the
 * account to a new mobile. Each test first checks the toasts that block wrong input, then the
 * login record in the server's data.
 */
package com.selbevia.qzc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.common.me.activity.ChangePasswordActivity;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;

import apiserver.ServerData;

public class PasswordTest extends AccountTest {

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
        // Made directly on the server without account(), so the app has nobody signed in, as the
        // forgotten-password path needs.
        JSONObject login = server.data.newLogin(newMobile(), "old123");
        server.data.newRole(login, ServerData.PERSON, "小何");
        String mobile = login.getString("acc");
        Activity signIn = signInScreen();
        tap(signIn, R.id.forgetPassword);
        Activity validate = next();
        type(validate, R.id.tel, mobile);
        String code = getCode(validate, R.id.getCode, mobile, 2);
        tap(validate, R.id.next);
        // Tapping next with no code typed must give the empty-code toast before the real code is
        // entered.
        waitForToast("验证码不能为空");
        type(validate, R.id.code, code);
        tap(validate, R.id.next);
        Activity reset = next();
        assertEquals(ChangePasswordActivity.class, reset.getClass());
        type(reset, R.id.password, "new456");
        type(reset, R.id.rePassword, "new457");
        tap(reset, R.id.submit);
        waitForToast("两次输入的密码不一致");
        type(reset, R.id.rePassword, "new456");
        tap(reset, R.id.submit);

        waitForToast("重置密码成功");
        assertTrue(reset.isFinishing() && validate.isFinishing());
        // login is read again after the reset, and the server's change shows in it.
        assertEquals("new456", login.getString("password"));
    }

    /** A person, then a gov office (no MainActivity open: it is started, the other screens closed). */
    @Test
    public void aSignedInUserChangesThePasswordAndIsSignedOut() throws Exception {
        // Each row holds a role type, the set button on that role's home and the account-safety
        // button on its set screen.
        int[][] screens = {{ServerData.PERSON, R.id.me_goPSet, R.id.pAccSafety}, {ServerData.GOV, R.id.setting, R.id.gAccSafety}};
        for (int[] s : screens) {
            // Each pass makes a fresh account with a new mobile, since the previous pass ended
            // signed out.
            JSONObject login = account("小郑", s[0]);
            Activity set = setScreen(s[1]);
            tap(set, s[2]);
            Activity safety = next();
            assertEquals(login.getString("acc"), ((TextView) safety.findViewById(R.id.c_CurrentTel)).getText().toString());
            tap(safety, R.id.c_ChgPsw);
            Activity change = next();
            type(change, R.id.oldPsw, "secret1");
            type(change, R.id.newPsw_one, "secret2");
            type(change, R.id.newPsw_two, "secret3");
            tap(change, R.id.changePswBtn);
            waitForToast("两次密码输入不一致");
            type(change, R.id.newPsw_two, "secret2");
            tap(change, R.id.changePswBtn);

            waitFor(() -> AccountManager.getInstance().getCurrentAccount() == null);
            assertEquals("secret2", login.getString("password"));
            assertFalse(AccountManager.getInstance().isServerLogin());
            // Only the gov row checks that MainActivity is started and that the change and set
            // screens close; for the person row the first half of the condition is already true.
            assertTrue(s[0] == ServerData.PERSON || nextStarted() == MainActivity.class && change.isFinishing() && set.isFinishing());
        }
    }

    @Test
    public void aSignedInUserMovesTheAccountToANewPhone() throws Exception {
        JSONObject login = account("小孙", ServerData.PERSON);
        String oldMobile = login.getString("acc");
        Activity set = setScreen(R.id.me_goPSet);
        tap(set, R.id.pAccSafety);
        Activity safety = next();
        tap(safety, R.id.c_BindPhone);
        Activity verify = next();
        assertEquals(oldMobile, ((TextView) verify.findViewById(R.id.pTel)).getText().toString());
        String oldCode = getCode(verify, R.id.getVerifyTelCode, oldMobile, 4);
        tap(verify, R.id.nextBtn);
        waitForToast("请填写验证码");
        type(verify, R.id.code, oldCode);
        tap(verify, R.id.nextBtn);
        Activity bind = next();
        String newMobile = newMobile();
        type(bind, R.id.newTel, newMobile);
        type(bind, R.id.bindNewTelCode, getCode(bind, R.id.getBindNewTelCode, newMobile, 3));
        tap(bind, R.id.bindTelBtn);

        waitFor(() -> bind.isFinishing() && verify.isFinishing());
        assertEquals(newMobile, AccountManager.getInstance().getCurrentAccount().getAcc());
        // The server's logins are keyed by mobile: the old key is gone, and the same record now
        // sits under the new one.
        assertNull(server.data.logins.get(oldMobile));
        assertEquals(login, server.data.logins.get(newMobile));
    }
}
