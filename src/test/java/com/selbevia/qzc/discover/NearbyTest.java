/*
 * Drives the nearby screen for each signed-in role type and checks what it lists and opens. Each
 * test seeds people and companies at two fixed spots (MIANYANG_NEAR and MIANYANG_FAR) before
 * signing in and opening the discover tab's nearby entry. The lists fill asynchronously, so every
 * check on their rows first waits for an expected name to appear. Order is checked by comparing
 * the positions of names in the rows read from the list.
 */
package com.selbevia.qzc.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechSynthesizer;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.NaviActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apiserver.ServerData;

/** Nearby people and companies, by distance from the device; navigation to a company. */
public class NearbyTest extends DiscoverSteps {

    /**
     * Builds a PERSON record through place, passing null where companies pass a type code, then
     * adds the sex and nearVisible fields. It returns the record so a test can read the uid the
     * server gave it.
     */
    private JSONObject person(String name, String sex, String nearVisible, double[] at) {
        JSONObject role = place(ServerData.PERSON, name, null, at);
        role.put("sex", sex);
        role.put("nearVisible", nearVisible);
        return role;
    }

    /** People nearest first, those hiding themselves left out; then the 商家 tab. */
    @Test
    public void personSeesPeopleAndCompaniesNearestFirst() throws Exception {
        // The hidden person sits at the same spot as the nearest visible one, so only its
        // nearVisible value of "2" can account for its absence from the list.
        JSONObject near = person("隔壁小芳", "2", "1", MIANYANG_NEAR);
        person("城东老李", "1", "1", MIANYANG_FAR);
        person("隐身的人", "1", "2", MIANYANG_NEAR);
        place(ServerData.COMPANY, "远处茶馆", "12", MIANYANG_FAR);
        place(ServerData.COMPANY, "楼下茶馆", "12", MIANYANG_NEAR);
        signedIn("小明", ServerData.PERSON);

        discoverTab().findViewById(R.id.nearby).performClick();
        Activity nearby = next();
        // Written out in full because the person, company and kefu packages each have a
        // NearbyActivity, and the signed-in role decides which one the same button opens.
        assertEquals(com.selbevia.qzc.ui.person.discover.activity.NearbyActivity.class, nearby.getClass());
        PullToRefreshListView people = nearby.findViewById(R.id.plv);
        // The test waits for the farther name, which should come last, so that the order check
        // sees both people.
        waitFor(() -> rows(people, R.id.name).contains("城东老李"));
        List<String> names = rows(people, R.id.name);
        assertTrue(names.indexOf("隔壁小芳") < names.indexOf("城东老李"));
        assertFalse(names.contains("隐身的人"));
        tapRow(people, names.indexOf("隔壁小芳"));
        // A person row starts PInfoActivity and passes the uid as a String extra, compared here
        // with the seeded record's uid.
        Intent card = nextIntent();
        assertEquals(PInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(near.getString("uid"), card.getStringExtra("uid"));

        // radio2 switches to companies: their container shows and the people list is hidden.
        nearby.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.company).getVisibility());
        assertEquals(View.GONE, people.getVisibility());
        PullToRefreshListView companies = nearby.findViewById(R.id.clv);
        waitFor(() -> rows(companies, R.id.name).contains("远处茶馆"));
        List<String> shops = rows(companies, R.id.name);
        // The >= 0 guard matters because a missing near shop would give -1, which is below any
        // real index and would pass the order check.
        assertTrue(shops.indexOf("楼下茶馆") >= 0 && shops.indexOf("楼下茶馆") < shops.indexOf("远处茶馆"));
    }

    /** A company's nearby list opens a company card, whose 导航 starts voice navigation there. */
    @Test
    public void companyFindsACompanyNearbyAndNavigatesThere() throws Exception {
        place(ServerData.COMPANY, "对面五金店", "21", MIANYANG_FAR);
        signedIn("东方电器", ServerData.COMPANY);

        discoverTab().findViewById(R.id.nearby).performClick();
        Activity nearby = next();
        // A COMPANY viewer gets the company package's screen, and its list is clv rather than plv.
        assertEquals(com.selbevia.qzc.ui.company.discover.activity.NearbyActivity.class, nearby.getClass());
        PullToRefreshListView companies = nearby.findViewById(R.id.clv);
        waitFor(() -> rows(companies, R.id.name).contains("对面五金店"));
        tapRow(companies, rows(companies, R.id.name).indexOf("对面五金店"));

        Activity card = next();
        assertEquals(CInfoActivity.class, card.getClass());
        // Navigation is tapped only once the card's cDetails field, read by name, has been filled
        // from the server.
        waitFor(() -> field(card, "cDetails") != null);
        card.findViewById(R.id.cNavigation).performClick();
        // A second tap within a second is ignored.
        card.findViewById(R.id.cNavigation).performClick();
        Activity navi = next();
        assertEquals(NaviActivity.class, navi.getClass());
        // String.valueOf turns a null, before anything has been spoken, into "null", so startsWith
        // does not throw while waiting.
        waitFor(() -> String.valueOf(SpeechSynthesizer.getLastSpokenText()).startsWith("开始导航"));
        // No further start is queued after the NaviActivity, which shows the second tap started
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A service account's nearby list holds the companies around it. */
    @Test
    public void kefuSeesCompaniesNearby() throws Exception {
        place(ServerData.COMPANY, "街角书店", "22", MIANYANG_NEAR);
        signedIn("客服小王", ServerData.OFFICE);

        discoverTab().findViewById(R.id.nearby).performClick();
        Activity nearby = next();
        // An OFFICE sign-in opens the kefu package's nearby screen, which lists companies in clv.
        assertEquals(com.selbevia.qzc.ui.kefu.discover.activity.NearbyActivity.class, nearby.getClass());
        PullToRefreshListView companies = nearby.findViewById(R.id.clv);
        waitFor(() -> rows(companies, R.id.name).contains("街角书店"));
    }
}
