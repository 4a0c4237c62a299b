/*
 * Drives the settings screens opened from the me tab and checks that each toggle's change reaches
 * the server-side role record, and that the help page's JavaScript bridge works. Each test first
 * creates the account through the ProfileSteps helpers, then clicks real views. Because requests
 * finish asynchronously, every server check waits with waitFor first. The role JSON objects
 * fetched up front are read again after the clicks, so the assertions depend on them being the
 * records the server updates, not snapshots.
 */
package com.selbevia.qzc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.ui.company.me.activity.CSetActivity;
import com.selbevia.qzc.ui.gov.me.activity.GSetActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.ui.kefu.me.activity.KSetActivity;
import com.selbevia.qzc.ui.person.me.activity.PSetActivity;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;

/** The P, C, K and G settings screens and the help pages they open. */
public class SettingsTest extends ProfileSteps {

    @Test
    public void personTurnsOnNoDisturbHidesFromNearbyAndClearsTheCache() throws Exception {
        JSONObject me = role(account("小陈", PERSON), PERSON);
        PSetActivity set = (PSetActivity) fromMeTab(R.id.me_goPSet);
        ToggleButton disturb = set.findViewById(R.id.pIsDisturb);
        ToggleButton nearby = set.findViewById(R.id.pIsNearbyVisible);
        // Nearby visibility starts on, so the single click further down turns it off, after which
        // nearVisible is expected to be "2".
        assertTrue(nearby.isChecked());
        disturb.performClick();
        // Waiting for the toggle before reading noDisturb gives the asynchronous request time to
        // reach the server record.
        waitFor(disturb::isChecked);
        assertEquals(1, me.getIntValue("noDisturb"));
        nearby.performClick();
        waitFor(() -> !nearby.isChecked());
        assertEquals("2", me.getString("nearVisible"));
        tap(set, R.id.p_clearCache);
        assertEquals("0M", shown(set, R.id.p_cache));
    }

    @Test
    public void companyAndKefuTurnOnNoDisturbTheSameWay() throws Exception {
        JSONObject login = account("仟城花店", COMPANY);
        CSetActivity company = (CSetActivity) fromMeTab(R.id.me_goCSet);
        ToggleButton disturb = company.findViewById(R.id.cIsDisturb);
        disturb.performClick();
        waitFor(disturb::isChecked);
        assertEquals(1, role(login, COMPANY).getIntValue("noDisturb"));

        // A person working as a kefu, switched to that identity.
        JSONObject staff = account("小孙", PERSON, OFFICE);
        // The switch has to happen before fromMeTab, so that the me tab opened next offers the
        // me_goKSet entry.
        AccountManager.getInstance().switchAccount();
        KSetActivity kefu = (KSetActivity) fromMeTab(R.id.me_goKSet);
        ToggleButton kDisturb = kefu.findViewById(R.id.kIsDisturb);
        kDisturb.performClick();
        waitFor(kDisturb::isChecked);
        assertEquals(1, role(staff, OFFICE).getIntValue("noDisturb"));
    }

    @Test
    public void helpPageBridgeGivesTheAccountAndUploadsPickedPhotos() throws Exception {
        JSONObject gov = role(account("区文化馆", GOV), GOV);
        photoOnDevice("page.jpg");
        MeActivity home = (MeActivity) launch();
        tap(home, R.id.setting);
        GSetActivity set = (GSetActivity) next();
        tap(set, R.id.g_help_feedback);
        ShowWebActivity help = (ShowWebActivity) next();
        WebView web = help.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app/help/index"));

        // The object registered under the name myObj is the ShowWebActivity itself, so its bridge
        // methods can be called directly, as the page's script would call them.
        ShowWebActivity myObj = (ShowWebActivity) shadowOf(web).getJavascriptInterface("myObj");
        assertEquals(uid(gov), JSON.parseObject(myObj.currentAccount()).getIntValue("uid"));
        myObj.selectPicker("{}");
        android.app.Activity picker = next();
        ((GridView) picker.findViewById(R.id.gf_photo_grid)).performItemClick(null, 0, 0);
        tap(picker, R.id.gf_done);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:Camera.success("));
        // The regex strips the call wrapper and leaves its argument, a JSON array whose first
        // element is the uploaded file's URL: javascript:Camera.success(["u"]) becomes ["u"], and
        // then "u".
        String url = JSON.parseArray(shadowOf(web).getLastLoadedUrl()
                .replaceFirst("^javascript:Camera.success\\((.*)\\)$", "$1")).getString(0);
        assertTrue(server.kept(url).length > 0);
    }
}
