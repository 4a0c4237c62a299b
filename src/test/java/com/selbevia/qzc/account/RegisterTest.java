/*
 * Drives the three sign-up paths end to end: a person, a company, and a company registered
 * together with a person. Each test starts on the sign-in screen, picks a sign-up type, and fills
 * each screen in turn, taking every newly started screen with next(). Where a picker screen
 * returns a choice, returnResult hands that result back to the screen that opened it. Each test
 * first triggers at least one validation toast before entering the correct value. At the end it
 * checks three things: the login record the fake server stored under the mobile number, the
 * account AccountManager now holds, and the chat login.
 */
package com.selbevia.qzc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.ui.common.me.activity.RegistCDataActivity;
import com.selbevia.qzc.ui.common.me.activity.RegistPActivity;
import com.selbevia.qzc.ui.common.me.activity.RegistSuccessActivity;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ServerData;

public class RegisterTest extends AccountTest {

    @Test
    public void aPersonSignsUpWithAnSmsCode() throws Exception {
        Activity login = signInScreen();
        tap(login, R.id.register);
        tap(login, "个人");
        Activity reg = next();
        assertEquals(RegistPActivity.class, reg.getClass());
        String mobile = newMobile();
        type(reg, R.id.username, "小陈");
        type(reg, R.id.phoneNum, mobile);
        String code = getCode(reg, R.id.getCode, mobile, 1);
        // Right after a code is requested, the get-code button must already show 60, so the
        // countdown is checked at its first tick.
        assertEquals("60", ((TextView) reg.findViewById(R.id.getCode)).getText().toString());
        type(reg, R.id.code, code);
        type(reg, R.id.password, "abc123");
        // The confirmation differs from the password by one character on purpose, so the first tap
        // must stop at the mismatch toast and not reach the server.
        type(reg, R.id.confirmPassword, "abc124");
        tap(reg, R.id.register);
        waitForToast("两次输入的密码不一致");
        type(reg, R.id.confirmPassword, "abc123");
        tap(reg, R.id.register);

        Activity success = next();
        assertEquals(RegistSuccessActivity.class, success.getClass());
        // A successful sign-up also finishes the sign-in screen, so pressing back does not return
        // to it.
        assertTrue(login.isFinishing());
        // The server's login record, keyed by mobile number, holds the password exactly as it was
        // typed.
        assertEquals("abc123", server.data.logins.get(mobile).getString("password"));
        PAccount person = (PAccount) AccountManager.getInstance().getCurrentAccount();
        assertEquals("小陈", person.getName());
        tap(success, R.id.laterPerfect);
        // The chat user id is "qzc" followed by the person's uid, and it is polled because the
        // chat login completes only after the success screen is left.
        waitFor(() -> ("qzc" + person.getUid()).equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void aCompanySignsUpWithItsIndustryPlaceAndAttributes() throws Exception {
        Activity login = signInScreen();
        tap(login, R.id.register);
        tap(login, "企业/个体");
        Activity num = next();
        String mobile = newMobile();
        type(num, R.id.phoneNum, mobile);
        type(num, R.id.code, getCode(num, R.id.getCode, mobile, 1));
        type(num, R.id.password, "abc123");
        type(num, R.id.confirmPassword, "abc123");
        tap(num, R.id.next);
        Activity data = next();
        assertEquals(RegistCDataActivity.class, data.getClass());

        tap(data, R.id.selectProfession);
        Activity profession = next();
        tap(profession, "中餐");
        tap(profession, "川菜");
        tap(profession, "火锅");
        tap(profession, "确定");
        // The profession picker's result has to be handed back by hand before the data screen can
        // react to it.
        returnResult(data, profession);
        View other = data.findViewById(R.id.otherSeting);
        // The other-settings entry appears only once a profession has been returned. The category
        // label then shows only the first choice, with a leading space, so the comparison includes
        // that space.
        waitFor(() -> other.getVisibility() == View.VISIBLE);
        assertEquals(" 中餐", ((TextView) data.findViewById(R.id.showCategory)).getText().toString());

        tap(data, R.id.selectMapAddres);
        Activity map = next();
        // The map screen shows a dialog while it loads, and its confirm button is tapped only
        // after that dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(map, "确定");
        returnResult(data, map);

        type(data, R.id.enterpriseName, "西餐小馆");
        type(data, R.id.mainProfession, "牛排");
        type(data, R.id.licenseNumber, "91510700MA");
        type(data, R.id.enterpriseAddres, "涪城区临园路1号");
        tap(data, R.id.register);
        // All text fields are filled, yet registering still fails until other settings are chosen.
        waitForToast("请选择其他设置");

        tap(data, R.id.otherSeting);
        Activity category = next();
        tap(category, "餐饮");
        Activity attr = next();
        tap(attr, "保存");
        // Saving the attribute screen before a required option is picked must raise this toast and
        // stay on the screen.
        waitForToast("有必选项未勾选");
        tap(attr, "人均消费(必选)");
        Activity son = next();
        tap(son, "50-100元");
        tap(son, "保存");
        // Results travel back up the chain in reverse order of opening: option screen to attribute
        // screen, attribute screen to category screen, category screen to data screen.
        returnResult(attr, son);
        tap(attr, "保存");
        returnResult(category, attr);
        tap(category, "保存");
        returnResult(data, category);
        tap(data, R.id.register);

        assertEquals(RegistSuccessActivity.class, next().getClass());
        JSONObject company = role(server.data.logins.get(mobile), ServerData.COMPANY);
        // The category ids are stored as a single comma-separated string, so both their order and
        // the separator are part of what is checked.
        assertEquals("1,11,111,114", company.getString("categoryIds"));
        assertEquals("12", JSON.parseArray(company.getString("attrVals")).getJSONObject(0).getString("val"));
        // A company sign-up also creates an OFFICE role on the same login.
        assertNotNull(role(server.data.logins.get(mobile), ServerData.OFFICE));
        assertEquals("西餐小馆", ((CAccount) AccountManager.getInstance().getCurrentAccount()).getName());
    }

    @Test
    public void aCompanyWithAPersonSignsUpTogether() throws Exception {
        Activity login = signInScreen();
        tap(login, R.id.register);
        tap(login, "企业/个体及个人");
        Activity nick = next();
        // Tapping next with an empty nickname must stop at the nickname toast.
        tap(nick, R.id.next);
        waitForToast("请输入昵称");
        type(nick, R.id.nickname, "老板");
        tap(nick, R.id.next);
        Activity num = next();
        String mobile = newMobile();
        type(num, R.id.phoneNum, mobile);
        type(num, R.id.code, getCode(num, R.id.getCode, mobile, 1));
        type(num, R.id.password, "abc123");
        type(num, R.id.confirmPassword, "abc123");
        tap(num, R.id.next);
        Activity data = next();
        tap(data, R.id.selectProfession);
        Activity profession = next();
        tap(profession, "零售");
        tap(profession, "超市");
        tap(profession, "确定");
        returnResult(data, profession);
        tap(data, R.id.selectMapAddres);
        Activity map = next();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(map, "确定");
        returnResult(data, map);
        type(data, R.id.enterpriseName, "便民超市");
        type(data, R.id.mainProfession, "日用品");
        type(data, R.id.licenseNumber, "91510700MB");
        type(data, R.id.enterpriseAddres, "涪城区长虹大道2号");
        tap(data, R.id.register);

        assertEquals(RegistSuccessActivity.class, next().getClass());
        JSONObject account = server.data.logins.get(mobile);
        assertEquals("老板", role(account, ServerData.PERSON).getString("name"));
        assertEquals("便民超市", role(account, ServerData.COMPANY).getString("name"));
        assertEquals("2,21", role(account, ServerData.COMPANY).getString("categoryIds"));
        assertNotNull(AccountManager.getInstance().getCAccount());
        // Both accounts exist after a joint sign-up, but the current account is the person, named
        // after the nickname entered first.
        assertEquals("老板", AccountManager.getInstance().getCurrentAccount().getName());
    }
}
