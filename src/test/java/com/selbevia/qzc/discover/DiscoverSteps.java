/*
 * Helpers for the discover tests on top of AppTest: place and attrVals write roles straight into
 * the test server's data, while the row, tap and field helpers read and click lists as a user's
 * tap would. Rows are built through adapter.getView, so their texts can be read without the list
 * being laid out. field opens private fields by reflection, for screens and pop-ups that expose no
 * accessor.
 */
package com.selbevia.qzc.discover;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import apiserver.ServerData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the discover tests: places on the server, and taps on lists and pop-ups. */
public abstract class DiscoverSteps extends AppTest {

    /** Points in 绵阳 (where the AMap stand-in puts the device) and in 成都. */
    protected static final double[] MIANYANG_NEAR = {31.468, 104.679}, MIANYANG_FAR = {31.50, 104.74},
            CHENGDU = {30.57, 104.065};

    /** A role (a company, a gov office or a person) of its own sign-in account, at a point, in categories. */
    protected JSONObject place(int type, String name, String categoryIds, double[] at) {
        // Each place gets its own fresh login, so places may share names.
        JSONObject login = server.data.newLogin(newMobile(), "secret1");
        JSONObject role = server.data.newRole(login, type, name);
        if (type == ServerData.COMPANY) {
            // As sign-up makes it: the company with its boss's service account.
            server.data.newRole(login, ServerData.OFFICE, name).put("linkId", role.getIntValue("uid"));
        }
        // Category ids go in as one comma-separated string, such as "1,11,111".
        role.put("categoryIds", categoryIds);
        role.put("mainBusiness", name + "的业务");
        role.put("lat", at[0]);
        role.put("lng", at[1]);
        return role;
    }

    /** Sets a company's attribute items as sign-up does: one attribute of a category holding the items. */
    protected static void attrVals(JSONObject company, String categoryId, String items) {
        JSONObject val = new JSONObject();
        val.put("categoryId", categoryId);
        // One attribute with attrId "1" holds all the items as a comma-separated string, and the
        // array is stored serialized as JSON text rather than as an array.
        val.put("attrId", "1");
        val.put("val", items);
        JSONArray vals = new JSONArray();
        vals.add(val);
        company.put("attrVals", vals.toJSONString());
    }

    /** The main screen's discover tab, after the app's start. */
    protected Activity discoverTab() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        return main;
    }

    /** The texts of a view with the given id in each row of a list (rows without it are skipped). */
    protected static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A textId of 0 means the row itself is the TextView.
            TextView text = textId == 0 ? (TextView) row : (TextView) row.findViewById(textId);
            // Rows without that view are skipped, so an index in the result may not equal the
            // adapter position.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    protected static List<String> rows(PullToRefreshListView list, int textId) {
        return rows(list.getRefreshableView(), textId);
    }

    /** Taps the data row (0 = first, after the list's header rows) of a pull-to-refresh list. */
    protected static void tapRow(PullToRefreshListView lv, int row) {
        ListView list = lv.getRefreshableView();
        // The row is shifted past the header rows; with one header, row 0 is position 1.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps a row of a list whose rows handle their own taps (TextAdapter). */
    protected static void tapOwnRow(ListView list, int row) {
        // Clicks the row view itself, since these rows carry their own click listener rather than
        // relying on the list's item listener.
        list.getAdapter().getView(row, null, list).performClick();
    }

    /** Taps the row of a plain list through its item listener. */
    protected static void tapItem(ListView list, int row) {
        // Passes a freshly built row view as the clicked view, with both position and id set to
        // the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Picks an entry of a screen's pop-up list (a SimpleWindow held in the named field), as a tap on it does. */
    protected static void pickInPopup(Object screen, String windowField, int row) throws Exception {
        Object window = field(screen, windowField);
        tapOwnRow((ListView) field(window, "lv"), row);
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so a field declared in a parent
        // class is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
