/*
 * Runs two flows on a gov office's home screen. In the first, the office edits its name, service
 * line and intro through separate editor screens, and each save is checked in the role data the
 * test holds, in the stored account info and after a fresh launch. In the second, a system message
 * recorded before launch lights the home screen's red dot, and the back key is pressed twice to
 * leave.
 */
package com.selbevia.qzc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.info.activity.SystemInfoListActivity;
import com.selbevia.qzc.ui.gov.me.activity.ChangeGInfoActivity;
import com.selbevia.qzc.ui.gov.me.activity.ChangeGIntroActivity;
import com.selbevia.qzc.ui.gov.me.activity.GInfoActivity;
import com.selbevia.qzc.ui.gov.me.activity.GMoreInfoActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.SPUtils;

import org.junit.Test;

/** A gov office edits its info from its home screen, which also shows new system messages. */
public class GovProfileTest extends ProfileSteps {

    @Test
    public void govEditsItsInfoAndReadsItBack() throws Exception {
        JSONObject gov = role(account("市政务中心", GOV), GOV);
        MeActivity home = (MeActivity) launch();
        tap(home, R.id.me_goGInfo);
        GInfoActivity info = (GInfoActivity) next();
        // With no position set, the info page shows "未标注".
        assertEquals("未标注", shown(info, R.id.mapPosition));

        tap(info, R.id.setGName);
        ChangeGInfoActivity name = (ChangeGInfoActivity) next();
        // A name of a single space is refused by a toast, and the editor stays open.
        type(name, R.id.content, " ");
        tap(name, R.id.save);
        waitFor(() -> "名称不能为空".equals(toast()));
        assertFalse(name.isFinishing());
        type(name, R.id.content, "市民服务中心");
        tap(name, R.id.save);
        waitFor(name::isFinishing);
        // A save changes the role object the test holds, so the server's copy is read directly.
        assertEquals("市民服务中心", gov.getString("name"));

        tap(info, R.id.more);
        GMoreInfoActivity more = (GMoreInfoActivity) next();
        tap(more, R.id.setServiceLine);
        ChangeGInfoActivity tel = (ChangeGInfoActivity) next();
        type(tel, R.id.content, "12345");
        tap(tel, R.id.save);
        waitFor(tel::isFinishing);
        tap(more, R.id.setIntro);
        ChangeGIntroActivity intro = (ChangeGIntroActivity) next();
        type(intro, R.id.g_content, "为市民办事");
        tap(intro, R.id.g_save);
        waitFor(intro::isFinishing);
        assertEquals("12345", gov.getString("tel"));
        assertEquals("为市民办事", gov.getString("intro"));
        // The intro is also kept locally, in the account info saved under ACCOUNTINFO.
        assertTrue(SPUtils.getString(AccountManager.ACCOUNTINFO, "").contains("为市民办事"));

        // The next start reads the office's info back from the server.
        MeActivity again = (MeActivity) launch();
        assertEquals("市民服务中心", shown(again, R.id.me_qiyeName));
        tap(again, R.id.me_goGInfo);
        assertEquals("市民服务中心", shown(next(), R.id.gName));
    }

    @Test
    public void govHomeShowsNewSystemMessagesAndLeavesOnSecondBack() throws Exception {
        JSONObject gov = role(account("区税务局", GOV), GOV);
        // The message is recorded before launch so the home screen finds it when it loads and
        // shows the dot.
        server.push.record(uid(gov), null, "adminAudit", "审核通过", null);
        MeActivity home = (MeActivity) launch();
        waitFor(() -> home.findViewById(R.id.img_red_circle).getVisibility() == View.VISIBLE);
        tap(home, R.id.xtxx);
        assertEquals(SystemInfoListActivity.class, next().getClass());

        // `onKeyUp` is called directly twice, with no delay between the calls. The first press
        // only shows the prompt, and the second finishes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(toast().startsWith("再按一次退出"));
        assertFalse(home.isFinishing());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
