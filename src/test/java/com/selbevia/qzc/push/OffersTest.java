/*
 * Checks the offers tab end to end. The offer helper posts offers for new companies over HTTP and
 * has them approved for one city. Each test then launches the app, opens that tab and works
 * through the list, the city picker and the details screen. Views are looked up through the tab's
 * fragment view, and list positions are shifted past the header views. Because loading is
 * asynchronous, every count or text is polled with waitFor before it is asserted.
 */
package com.selbevia.qzc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.common.me.activity.LoginActivity;
import com.selbevia.qzc.ui.common.tehui.activity.SelectCurrentCityActivity;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import apiserver.ServerData;

/** The offers tab: offers by city and type, an offer's details, collecting it. */
public class OffersTest extends AppTest {

    /** 绵阳市 in the app's area database. */
    private static final int MIANYANG = 21;

    /** A company posts to a promotion column (as its publish screen does) and the administrator approves it for 绵阳. */
    private static int offer(String company, String title, int column) throws Exception {
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        JSONObject role = server.data.newRole(login, ServerData.COMPANY, company);
        role.put("mainBusiness", "日用百货");
        // The form carries the new company role's uid and token, so the post is made as that
        // company. Title and content are URL-encoded because they hold non-ASCII text.
        String form = "uid=" + role.getString("uid") + "&token=" + role.getString("token") + "&content="
                + URLEncoder.encode(title + "，欢迎光临", "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8")
                + "&adCategoryCodes=" + column;
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "Friendcircle/sendMsg").openConnection();
        // With output enabled, writing the body makes HttpURLConnection send a POST. The try block
        // closes the stream before the response is read.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes the scanner return the whole body as one token. Its info field
        // is the id of the new post, which approveAd needs.
        int circleId = JSON.parseObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getIntValue("info");
        server.push.approveAd(circleId, MIANYANG);
        return circleId;
    }

    /** The offers tab's own views (the other tabs stay in the window, hidden). */
    private static View tab(Activity main) {
        // Looking ids up through the fragment tagged tab1, rather than the whole activity, keeps
        // an id that a hidden tab also uses from resolving to that tab's view.
        return main.getFragmentManager().findFragmentByTag("tab1").getView();
    }

    private static ListView list(Activity main) {
        return ((PullToRefreshListView) tab(main).findViewById(R.id.lv)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Only data rows are counted: an adapter count of 3 with one header and one footer view
        // gives 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Picks the located city (the list's first row) in the city picker that the offers tab opened. */
    private void pickLocatedCity(Activity main) throws Exception {
        tab(main).findViewById(R.id.selectCity).performClick();
        // The intent is only peeked, so next() can still start the picker from it. It is kept so
        // the result can be matched to this request.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SelectCurrentCityActivity picker = (SelectCurrentCityActivity) next();
        ListView cities = (ListView) picker.findViewById(R.id.lv);
        waitFor(() -> cities.getAdapter().getItem(0) != null);
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results on its own, so the picker's result code
        // and data are handed back to the main screen here.
        shadowOf(main).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** From the first start: the offers tab in the device's city, none picked, the promotions; returns the tab's screen. */
    private Activity promotionsOfTheLocatedCity() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.tab_tehui).performClick();
        TextView city = (TextView) tab(main).findViewById(R.id.city);
        // The city label is filled asynchronously from the device's location. The tests rely on it
        // becoming 绵阳, the city the offers are approved for.
        waitFor(() -> city.getText().toString().equals("绵阳"));
        tab(main).findViewById(R.id.promotion).performClick();
        return main;
    }

    @Test
    public void offersOfTheChosenCityByTypeOpenTheirDetails() throws Exception {
        offer("好又多超市", "周末全场八折", 2);
        offer("惠民药房", "社区义诊", 3);
        signedIn("张三", ServerData.PERSON);
        Activity main = promotionsOfTheLocatedCity();
        ListView offers = list(main);
        // Of the two offers, only the one posted to column 2 is expected under the promotions
        // view. That leaves exactly one row, whose title and name are then read.
        waitFor(() -> rows(offers) == 1);
        assertEquals("周末全场八折", ((TextView) offers.findViewById(R.id.title)).getText().toString());
        assertEquals("好又多超市", ((TextView) offers.findViewById(R.id.name)).getText().toString());

        // Picking the same city again does not reload: an offer approved since stays unseen.
        offer("好又多超市", "买一送一", 2);
        pickLocatedCity(main);
        assertEquals(1, rows(offers));

        // Both the child index and the item position add the header count, so the click lands on
        // the first data row.
        offers.performItemClick(offers.getChildAt(offers.getHeaderViewsCount()), offers.getHeaderViewsCount(), 0);
        TehuiDetailsActivity details = (TehuiDetailsActivity) next();
        TextView title = (TextView) details.findViewById(R.id.title);
        waitFor(() -> title.getText().toString().equals("周末全场八折"));
        assertEquals("好又多超市", ((TextView) details.findViewById(R.id.cName)).getText().toString());
    }

    /** From the start to the first promotion's details. */
    private TehuiDetailsActivity firstPromotion() throws Exception {
        ListView offers = list(promotionsOfTheLocatedCity());
        waitFor(() -> rows(offers) > 0);
        offers.performItemClick(offers.getChildAt(offers.getHeaderViewsCount()), offers.getHeaderViewsCount(), 0);
        return (TehuiDetailsActivity) next();
    }

    @Test
    public void collectingAnOfferAndUndoingItReachTheServer() throws Exception {
        int circleId = offer("好又多超市", "周末全场八折", 2);
        int me = server.data.accountInfo(signedIn("张三", ServerData.PERSON)).getJSONObject("person").getIntValue("uid");
        TehuiDetailsActivity details = firstPromotion();
        TextView collect = (TextView) details.findViewById(R.id.collect);
        // Waiting for the title ensures the details have loaded before the collect button is used.
        waitFor(() -> ((TextView) details.findViewById(R.id.title)).getText().length() > 0);
        collect.performClick();
        // The label switches to "取消" once the request is answered. The server keys the collect by
        // the signed-in person's uid.
        waitFor(() -> collect.getText().toString().equals("取消"));
        assertTrue(server.friendCircle.posts.get(circleId).collects.containsKey(me));
        collect.performClick();
        waitFor(() -> collect.getText().toString().equals("收藏"));
        assertTrue(server.friendCircle.posts.get(circleId).collects.isEmpty());
    }

    @Test
    public void collectingWithoutSigningInOpensTheSignIn() throws Exception {
        int circleId = offer("好又多超市", "周末全场八折", 2);
        // No account is signed in here; only the first-launch flag is cleared before the app
        // starts.
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        TehuiDetailsActivity details = firstPromotion();
        waitFor(() -> text(details, R.id.title).equals("周末全场八折"));
        details.findViewById(R.id.collect).performClick();
        assertEquals(LoginActivity.class, next().getClass());
        assertTrue(server.friendCircle.posts.get(circleId).collects.isEmpty());
    }
}
