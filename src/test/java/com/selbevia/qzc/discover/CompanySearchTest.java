/*
 * Runs the discover tab's company searches against places seeded on the test server: category
 * search in the device's city and in a city picked from the province and city lists, keyword
 * search with suggestions and history, the attribute filter with 上门服务, and the 上门服务 entry itself.
 * Screens are driven through their lists, with private fields read by field. Child screens'
 * results are handed back with returnResult, and an opening is checked with next() or, when only
 * the intent matters, with nextIntent.
 */
package com.selbevia.qzc.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.CallActivity;
import com.selbevia.qzc.ui.common.discover.activity.CategoryFilterActivity;
import com.selbevia.qzc.ui.common.discover.activity.CategorySearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.CityListActivity;
import com.selbevia.qzc.ui.common.discover.activity.CompanyListActivity;
import com.selbevia.qzc.ui.common.discover.activity.HotSearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.ProvinceListActivity;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import apiserver.ServerData;

/** Companies by category, by keyword and for door-to-door service. */
public class CompanySearchTest extends DiscoverSteps {

    /**
     * 分类搜索 in the device's city (绵阳, none picked), then in 四川 → 成都: a category lists its
     * companies in that city only (筛选 stays hidden, the category having no attributes), and a row
     * opens the company's card.
     */
    @Test
    public void categoryInTheChosenCityListsItsCompanies() throws Exception {
        // One shop near the device in 绵阳 and one in 成都, both in the same category, so the chosen
        // city decides which one is listed.
        place(ServerData.COMPANY, "涪城家电维修", "3", MIANYANG_NEAR);
        JSONObject shop = place(ServerData.COMPANY, "锦江家电维修", "3", CHENGDU);
        signedIn("小明", ServerData.PERSON);

        discoverTab().findViewById(R.id.ll_search).performClick();
        Activity search = next();
        assertEquals(CategorySearchActivity.class, search.getClass());
        ListView left = search.findViewById(R.id.left_lv);
        waitFor(() -> rows(left, R.id.txt_content).contains("家电维修"));
        // No city has been picked yet, so the area label shows the device's city.
        assertEquals("绵阳", ((TextView) field(search, "areaTxt")).getText().toString());
        tapItem(left, rows(left, R.id.txt_content).indexOf("家电维修"));
        // Tapping the category opens the company list for the current city; only the 绵阳 shop
        // appears.
        PullToRefreshListView inMianyang = next().findViewById(R.id.lv_com);
        waitFor(() -> rows(inMianyang, R.id.txt_name).equals(Arrays.asList("涪城家电维修")));

        ((View) field(search, "areaTxt")).performClick();
        Activity provinces = next();
        assertEquals(ProvinceListActivity.class, provinces.getClass());
        // Row 1 of the provinces and then row 2 of its cities are picked; the assertion below
        // shows they lead to 成都.
        tapItem((ListView) provinces.findViewById(R.id.lv_list), 1);
        Activity cities = next();
        assertEquals(CityListActivity.class, cities.getClass());
        tapItem((ListView) cities.findViewById(R.id.lv_list), 2);
        // Results travel back in order, from cities to provinces and then from provinces to the
        // search screen, which only then shows the new city.
        returnResult(provinces, cities);
        returnResult(search, provinces);
        assertEquals("成都", ((TextView) field(search, "areaTxt")).getText().toString());

        // The same category tapped again now lists only the 成都 shop.
        tapItem(left, rows(left, R.id.txt_content).indexOf("家电维修"));
        Activity companies = next();
        assertEquals(CompanyListActivity.class, companies.getClass());
        PullToRefreshListView list = companies.findViewById(R.id.lv_com);
        waitFor(() -> rows(list, R.id.txt_name).equals(Arrays.asList("锦江家电维修")));
        assertEquals(View.GONE, ((View) field(companies, "filterButton")).getVisibility());

        tapRow(list, 0);
        // nextIntent reads the started intent without building the card; the card is chosen by the
        // uid extra, compared as a string.
        Intent card = nextIntent();
        assertEquals(CInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(shop.getString("uid"), card.getStringExtra("uid"));
    }

    /**
     * A blank keyword is ignored; typing suggests names, searching lists the places found and
     * keeps the word in the history; a word nothing matches is offered as "搜索:<word>".
     */
    @Test
    public void keywordSearchSuggestsListsAndRemembers() throws Exception {
        JSONObject shop = place(ServerData.COMPANY, "巴蜀涮涮锅", "114", MIANYANG_NEAR);
        signedIn("小明", ServerData.PERSON);
        // History is cleared so the blank search can be shown to leave it empty.
        PreferenceManager.getInstance().setPreferencesforString("search_history", "");

        discoverTab().findViewById(R.id.ll_search).performClick();
        next().findViewById(R.id.ll_search_more).performClick();
        Activity search = next();
        assertEquals(HotSearchActivity.class, search.getClass());
        EditText box = search.findViewById(R.id.edt_search);
        ListView words = search.findViewById(R.id.lv_hot);
        PullToRefreshListView results = search.findViewById(R.id.datelv);
        // The screen's hot words (none here) come in before the user types.
        waitFor(() -> field(search, "hots") != null);

        // Whitespace alone counts as blank: the results stay hidden and nothing is saved.
        box.setText("   ");
        search.findViewById(R.id.txt_search).performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("", PreferenceManager.getInstance().getPreferencesforString("search_history", ""));

        box.setText("涮涮");
        // Typing alone, with no search pressed, fills the suggestion list with matching names.
        waitFor(() -> rows(words, R.id.txt_hot).equals(Collections.singletonList("巴蜀涮涮锅")));

        search.findViewById(R.id.txt_search).performClick();
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("巴蜀涮涮锅"), rows(results, R.id.name));
        // The word searched, not the name found, is what goes into the history.
        assertTrue(PreferenceManager.getInstance().getPreferencesforString("search_history", "").contains("涮涮"));
        tapRow(results, 0);
        assertEquals(shop.getString("uid"), nextIntent().getStringExtra("uid"));

        box.setText("无此店铺");
        // A word with no matches becomes a single 搜索: row that offers to search it.
        waitFor(() -> rows(words, R.id.txt_hot).equals(Collections.singletonList("搜索:无此店铺")));
    }

    /**
     * The filter: a sub-category (川菜) has its top category's attributes, so 筛选 shows; an
     * attribute item keeps only the companies that chose it, and on reopening the filter it is still
     * ticked and 上门服务 narrows the list to the companies that come to the door.
     */
    @Test
    public void filterByAttributeAndDoorToDoorService() throws Exception {
        // All three places share the same categories and only comes has isCall. The first two
        // share attribute item 11 and the third has only 13; the assertions below show the chosen
        // item keeps the first two.
        JSONObject comes = place(ServerData.COMPANY, "老成都川菜", "1,11,111", MIANYANG_NEAR);
        comes.put("isCall", true);
        attrVals(comes, "1", "11,21");
        attrVals(place(ServerData.COMPANY, "小郡肝串串", "1,11,111", MIANYANG_NEAR), "1", "11");
        attrVals(place(ServerData.COMPANY, "川味私房菜", "1,11,111", MIANYANG_NEAR), "1", "13");
        signedIn("小明", ServerData.PERSON);

        discoverTab().findViewById(R.id.ll_search).performClick();
        Activity search = next();
        ListView left = search.findViewById(R.id.left_lv);
        waitFor(() -> rows(left, R.id.txt_content).contains("餐饮"));
        tapItem(left, rows(left, R.id.txt_content).indexOf("餐饮"));
        ExpandableListView right = search.findViewById(R.id.right_lv);
        // The first group is expanded so that its first child has a flat position; clicking that
        // child opens the sub-category's company list.
        right.expandGroup(0);
        right.performItemClick(null, right.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Activity companies = next();
        assertEquals(CompanyListActivity.class, companies.getClass());
        PullToRefreshListView list = companies.findViewById(R.id.lv_com);
        View filterButton = (View) field(companies, "filterButton");
        // The rows and the filter button both arrive asynchronously, so both are awaited in one
        // condition.
        waitFor(() -> rows(list, R.id.txt_name).size() == 3 && filterButton.getVisibility() == View.VISIBLE);

        filterButton.performClick();
        Activity filter = next();
        assertEquals(CategoryFilterActivity.class, filter.getClass());
        // The filter's groups come from the top category's attributes.
        assertEquals(Arrays.asList("人均消费", "服务"), rows((ListView) filter.findViewById(R.id.left_lv), R.id.txt_group));
        ListView items = filter.findViewById(R.id.right_lv);
        tapItem(items, rows(items, R.id.txt_child).indexOf("50元以下"));
        tapText(filter, "确定");
        // The filter's result is handed to the company list by hand, and the list reloads with it.
        returnResult(companies, filter);
        waitFor(() -> rows(list, R.id.txt_name).size() == 2);
        assertFalse(rows(list, R.id.txt_name).contains("川味私房菜"));

        filterButton.performClick();
        Activity again = next();
        ListView items2 = again.findViewById(R.id.right_lv);
        // The first item's checkbox is built fresh from the adapter, so its checked state reflects
        // what the reopened filter holds.
        assertTrue(((CheckBox) items2.getAdapter().getView(0, null, items2).findViewById(R.id.cb_child)).isChecked());
        // 上门服务 is added on top of the kept item, so only the isCall company that also has that
        // item remains.
        again.findViewById(R.id.rel_call).performClick();
        tapText(again, "确定");
        returnResult(companies, again);
        waitFor(() -> rows(list, R.id.txt_name).equals(Collections.singletonList("老成都川菜")));
    }

    /** Taps the view of the screen (its header bar included) that shows this text. */
    private static void tapText(Activity screen, String text) {
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, so the first such
        // view is the one clicked.
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("nothing shows " + text, found.isEmpty());
        found.get(0).performClick();
    }

    /** 上门服务 → a category → only its companies that come to the door. */
    @Test
    public void doorToDoorServiceListsOnlyCompaniesThatCome() throws Exception {
        // Two places in the same category near the device; only the first comes to the door.
        place(ServerData.COMPANY, "上门修电器", "3", MIANYANG_NEAR).put("isCall", true);
        place(ServerData.COMPANY, "到店修电器", "3", MIANYANG_NEAR);
        signedIn("小明", ServerData.PERSON);

        // ll_call is the discover tab's 上门服务 entry.
        discoverTab().findViewById(R.id.ll_call).performClick();
        Activity call = next();
        assertEquals(CallActivity.class, call.getClass());
        ListView left = call.findViewById(R.id.left_lv);
        waitFor(() -> rows(left, R.id.txt_content).contains("家电维修"));

        tapItem(left, rows(left, R.id.txt_content).indexOf("家电维修"));
        Activity companies = next();
        PullToRefreshListView list = companies.findViewById(R.id.lv_com);
        // Waiting on contains lets the list load before the absence of the other place is
        // asserted.
        waitFor(() -> rows(list, R.id.txt_name).contains("上门修电器"));
        assertFalse(rows(list, R.id.txt_name).contains("到店修电器"));
    }
}
