/*
 * Walks the discover tab's public entries: government offices grouped by kind, public facilities
 * by kind, and living-payment providers with a fee filter. Each test seeds places with type codes
 * before signing in a person, then follows the screens the app opens one after another. Some
 * screens open their first kind's list by themselves, so a test takes the next started activity
 * without tapping. Lists load asynchronously and are read only after a wait.
 */
package com.selbevia.qzc.discover;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.FacilitiesListActivity;
import com.selbevia.qzc.ui.common.discover.activity.GActivity;
import com.selbevia.qzc.ui.common.discover.activity.GInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.GListActivity;
import com.selbevia.qzc.ui.common.discover.activity.HotSearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.LivingPaymentActivity;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

import apiserver.ServerData;

/** Gov offices, public facilities and living-payment providers, from the discover tab. */
public class PublicPlacesTest extends DiscoverSteps {

    /** 行政机关 → the offices of the first kind → one office's card. */
    @Test
    public void govOfficesOfAKindOpenTheirCard() throws Exception {
        // Two offices with different type codes are seeded; only the first is expected in the
        // first kind's list, so the list is filtered by kind. The police record is kept to compare
        // its uid later.
        JSONObject police = place(ServerData.GOV, "涪城公安分局", "101", MIANYANG_NEAR);
        place(ServerData.GOV, "涪城税务局", "102", MIANYANG_NEAR);
        signedIn("小明", ServerData.PERSON);

        discoverTab().findViewById(R.id.xzjg).performClick();
        Activity kinds = next();
        assertEquals(GActivity.class, kinds.getClass());
        // The kinds are listed on the left, and the first one opens at once.
        assertEquals(Arrays.asList("公安局", "税务局"), rows((ListView) kinds.findViewById(R.id.left_lv), 0));
        // No tap comes before this: GActivity starts the list of its first kind on its own.
        Activity offices = next();
        assertEquals(GListActivity.class, offices.getClass());
        PullToRefreshListView list = offices.findViewById(R.id.lv);
        waitFor(() -> !rows(list, R.id.name).isEmpty());
        assertEquals(Arrays.asList("涪城公安分局"), rows(list, R.id.name));
        // The header's search button opens the keyword search in the current city.
        barImage(offices.getWindow().getDecorView(), R.drawable.search_w).performClick();
        // Only the started intent is checked here; the search screen is not brought forward, so
        // the office list stays the current screen.
        assertEquals(HotSearchActivity.class.getName(), nextIntent().getComponent().getClassName());

        tapRow(list, 0);
        Intent card = nextIntent();
        assertEquals(GInfoActivity.class.getName(), card.getComponent().getClassName());
        // Office cards take the uid as an int extra, unlike the String extra on company and person
        // cards; getIntValue converts the record's uid to match.
        assertEquals(police.getIntValue("uid"), card.getIntExtra("uid", 0));
    }

    /** 文化/公共设施 opens the first kind's list at once, holding only facilities of that kind. */
    @Test
    public void facilitiesAreListedByTheirKind() throws Exception {
        place(ServerData.GOV, "人民公园", "201", MIANYANG_NEAR);
        place(ServerData.GOV, "中心医院", "202", MIANYANG_NEAR);
        signedIn("小明", ServerData.PERSON);

        discoverTab().findViewById(R.id.facilities).performClick();
        // The first started screen is the kinds screen, which is skipped; the second is the list
        // it opens at once.
        next();
        Activity parks = next();
        assertEquals(FacilitiesListActivity.class, parks.getClass());
        PullToRefreshListView list = parks.findViewById(R.id.lv);
        waitFor(() -> !rows(list, R.id.name).isEmpty());
        assertEquals(Arrays.asList("人民公园"), rows(list, R.id.name));
    }

    /** 生活缴费 lists the payment providers nearest first; choosing 水费 keeps the water company. */
    @Test
    public void paymentProvidersFilteredByFee() throws Exception {
        // Both providers share type "300" and get attrVals; the restaurant has another type, and
        // the list expects exactly two rows, so it is left out.
        JSONObject water = place(ServerData.COMPANY, "绵阳水务", "300", MIANYANG_FAR);
        attrVals(water, "300", "301");
        attrVals(place(ServerData.COMPANY, "绵阳电力", "300", MIANYANG_NEAR), "300", "302");
        place(ServerData.COMPANY, "川菜馆", "111", MIANYANG_NEAR);
        signedIn("小明", ServerData.PERSON);

        discoverTab().findViewById(R.id.ll_livingpayment).performClick();
        Activity payment = next();
        assertEquals(LivingPaymentActivity.class, payment.getClass());
        PullToRefreshListView list = payment.findViewById(R.id.lv_com);
        waitFor(() -> rows(list, R.id.txt_name).size() == 2);
        // The near provider comes before the far one, though it was seeded second.
        assertEquals(Arrays.asList("绵阳电力", "绵阳水务"), rows(list, R.id.txt_name));

        payment.findViewById(R.id.categroyll).performClick();
        // Index 1 in the category popup is the one the label confirms as 水费, which leaves only the
        // provider given the attribute value "301".
        pickInPopup(payment, "categroyWindow", 1);
        waitFor(() -> rows(list, R.id.txt_name).size() == 1);
        assertEquals("水费", ((android.widget.TextView) payment.findViewById(R.id.txt_category)).getText().toString());
        assertEquals(Arrays.asList("绵阳水务"), rows(list, R.id.txt_name));

        tapRow(list, 0);
        Intent card = nextIntent();
        assertEquals(CInfoActivity.class.getName(), card.getComponent().getClassName());
        // Company cards receive the uid as a String extra.
        assertEquals(water.getString("uid"), card.getStringExtra("uid"));
    }
}
