/*
 * Drives a company account's own-profile screens end to end and checks each edit both on screen
 * and in the server's stored role object. Each test signs in a fresh company through the shared
 * ProfileSteps helpers, opens its info screen from the 我 tab, then walks into one editor at a
 * time. An invalid value is submitted first to see the rejection toast, then a valid one, and the
 * editor must finish before the role JSON is read. Screens started for a result get that result
 * delivered by hand, so the order is always tap, pick, then hand the result back to the caller.
 */
package com.selbevia.qzc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.ui.common.me.activity.ModifySimpleInfoActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectMapPointActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectProfessionActivity;
import com.selbevia.qzc.ui.company.me.activity.CInfoActivity;
import com.selbevia.qzc.ui.company.me.activity.ChangeIntroActivity;
import com.selbevia.qzc.ui.company.me.activity.ModifyCMoreInfoActivity;
import com.selbevia.qzc.ui.company.me.activity.ModifyCWorkTimeActivity;
import com.selbevia.qzc.ui.company.me.activity.ModifyTelActivity;
import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A company edits its own profile and its extra fields. */
public class CompanyProfileTest extends ProfileSteps {

    @Test
    public void companyRenamesMovesAndMarksItsMapPoint() throws Exception {
        // role() yields the server-side role object, so later asserts read what the server stored
        // rather than what the app shows.
        JSONObject company = role(account("仟城茶馆", COMPANY), COMPANY);
        CInfoActivity info = (CInfoActivity) fromMeTab(R.id.me_goCInfo);
        assertEquals("仟城茶馆", shown(info, R.id.qiyeName));

        tap(info, R.id.modifyName_C);
        ModifySimpleInfoActivity name = (ModifySimpleInfoActivity) next();
        // An empty name must be refused with a toast, and the same editor is reused for the valid
        // retry.
        type(name, R.id.modifyInfo_content, "");
        tap(name, R.id.modifyInfo_saveBtn);
        assertEquals("不能为空", toast());
        type(name, R.id.modifyInfo_content, "仟城茶楼");
        tap(name, R.id.modifyInfo_saveBtn);
        // Waiting for the editor to close marks the save as done; reading the stored field earlier
        // could see the old value.
        waitFor(name::isFinishing);
        assertEquals("仟城茶楼", company.getString("name"));

        tap(info, R.id.modifyAddr_C);
        ModifySimpleInfoActivity address = (ModifySimpleInfoActivity) next();
        type(address, R.id.modifyInfo_content, "科技路1号");
        tap(address, R.id.modifyInfo_saveBtn);
        waitFor(address::isFinishing);
        assertEquals("科技路1号", company.getString("address"));

        tap(info, R.id.modifyMapAddres_C);
        // The pick intent is captured while still queued, because receiveResult below must be
        // given the very intent that was started for a result.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SelectMapPointActivity map = (SelectMapPointActivity) next();
        type(map, R.id.seach, "富乐");
        AutoCompleteTextView search = map.findViewById(R.id.seach);
        // Suggestions must be attached to the search box first; showDropDown before that would
        // show an empty list.
        waitFor(() -> search.getAdapter() != null);
        search.showDropDown();
        // The dropdown popup is a private field of AutoCompleteTextView, read by reflection so the
        // first suggestion row can be clicked as a user would.
        ListPopupWindow tips = ReflectionHelpers.getField(search, "mPopup");
        waitFor(() -> tips.getListView().getChildCount() > 0);
        tips.performItemClick(0);
        tap(map, "确定");
        // The chosen point comes back in the result intent under the key addres, spelled as the
        // screen writes it.
        assertEquals("游仙区富乐山公园", shadowOf(map).getResultIntent().getStringExtra("addres"));
        // Robolectric does not route results between activities, so the map screen's result is
        // passed to the info screen by hand.
        shadowOf(info).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // A latitude still at 0 on the cached account means the info screen has not finished
        // saving the picked point.
        waitFor(() -> ((CAccount) AccountManager.getInstance().getCurrentAccount()).getLat() != 0);
        // The 1e-9 tolerance means the stored coordinates must equal the picked suggestion's
        // values, not just be near them.
        assertEquals(31.487, company.getDoubleValue("lat"), 1e-9);
        assertEquals(104.758, company.getDoubleValue("lng"), 1e-9);
    }

    @Test
    public void companyFillsItsExtraFields() throws Exception {
        JSONObject company = role(account("仟城书店", COMPANY), COMPANY);
        CInfoActivity info = (CInfoActivity) fromMeTab(R.id.me_goCInfo);
        tap(info, R.id.modifyMoreInfo_C);
        ModifyCMoreInfoActivity more = (ModifyCMoreInfoActivity) next();
        // A fresh company has an empty tel, which the screen shows as a placeholder text instead
        // of a blank row.
        assertEquals("未填写", shown(more, R.id.tel));

        tap(more, R.id.modifyTel_C);
        ModifyTelActivity tel = (ModifyTelActivity) next();
        // Saving with nothing typed must be refused before the valid number is entered.
        tap(tel, R.id.modifyTel_saveBtn);
        assertEquals("不能为空", toast());
        type(tel, R.id.modifyTel_content, "0816-2345678");
        tap(tel, R.id.modifyTel_saveBtn);
        waitFor(tel::isFinishing);
        assertEquals("0816-2345678", company.getString("tel"));

        tap(more, R.id.selectCompanyType);
        tapSheet("有限责任公司");
        waitFor(() -> "有限责任公司".equals(shown(more, R.id.companyType)));
        // The sheet label is stored as a numeric code: this company type stores 1, and the owner
        // choice below stores 3.
        assertEquals(1, company.getIntValue("companyType"));
        tap(more, R.id.selectCompanyOwner);
        tapSheet("国营");
        waitFor(() -> "国营".equals(shown(more, R.id.companyOwner)));
        assertEquals(3, company.getIntValue("companyOwner"));

        tap(more, R.id.modifyWorkTime_C);
        ModifyCWorkTimeActivity hours = (ModifyCWorkTimeActivity) next();
        // Setting the pickers directly avoids any dialog; the screen writes each time zero-padded
        // and joins them with a dash, so 8:30 and 17:05 become 08:30-17:05.
        setTime(hours, R.id.startTimePic, 8, 30);
        setTime(hours, R.id.endTimePic, 17, 5);
        tap(hours, R.id.getStartAndEnd);
        waitFor(hours::isFinishing);
        assertEquals("08:30-17:05", company.getString("workTime"));

        tap(more, R.id.modifyIntro_C);
        ChangeIntroActivity intro = (ChangeIntroActivity) next();
        type(intro, R.id.input, "老字号书店");
        tap(intro, R.id.save);
        waitFor(intro::isFinishing);
        assertEquals("老字号书店", company.getString("intro"));
        // The intro must reach the locally cached account as well as the server.
        assertEquals("老字号书店", ((CAccount) AccountManager.getInstance().getCurrentAccount()).getIntro());
    }

    @Test
    public void companyPicksItsIndustry() throws Exception {
        JSONObject company = role(account("仟城饭店", COMPANY), COMPANY);
        CInfoActivity info = (CInfoActivity) fromMeTab(R.id.me_goCInfo);
        tap(info, R.id.modifyCategory_C);
        SelectProfessionActivity profession = (SelectProfessionActivity) next();
        // The profession list loads asynchronously, so a known leaf label must appear before any
        // tap.
        waitFor(() -> find(profession.getWindow().getDecorView(), "川菜") != null);
        tap(profession, "确定");
        // Confirming before any leaf is chosen is refused with a toast.
        assertEquals("请选择子项", toast());
        // Two leaves under the same branch are picked; the stored ids list the top level, the
        // branch, then both leaves in that order.
        tap(profession, "川菜");
        tap(profession, "火锅");
        tap(profession, "确定");
        // The profession screen's result goes back to the info screen, which then saves it and
        // updates the shown category path.
        returnResult(info, profession);
        waitFor(() -> "餐饮 中餐 川菜 火锅".equals(shown(info, R.id.category)));
        assertEquals("1,11,111,114", company.getString("categoryIds"));
        assertEquals("1,11,111,114", ((CAccount) AccountManager.getInstance().getCurrentAccount()).getCategoryIds());
    }

    @Test
    public void companyChoosesItsAttributes() throws Exception {
        JSONObject company = role(account("仟城面馆", COMPANY), COMPANY);
        // Seeds two category ids and one saved attribute value so the screens open with existing
        // selections.
        company.put("categoryIds", "1,12");
        // attrVals is kept as a JSON string holding an array of entries with categoryId, attrId
        // and val.
        company.put("attrVals", "[{\"categoryId\":\"1\",\"attrId\":\"2\",\"val\":\"21,23\"}]");
        CInfoActivity info = (CInfoActivity) fromMeTab(R.id.me_goCInfo);
        tap(info, R.id.otherSetting);
        Activity category = next();
        // The seeded category shows as already selected.
        assertTrue(marked(category, "餐饮"));
        tap(category, "餐饮");
        Activity attr = next();
        assertTrue(marked(attr, "服务"));
        // The required row has no stored value yet, so it is unmarked and saving must be refused.
        assertFalse(marked(attr, "人均消费(必选)"));
        tap(attr, "保存");
        assertEquals("有必选项未勾选", toast());

        tap(attr, "人均消费(必选)");
        // Each level is a result-returning screen; results travel back innermost first, option
        // screen to attribute screen, attribute screen to category screen, then to the info
        // screen.
        Activity son = next();
        tap(son, "50-100元");
        tap(son, "保存");
        returnResult(attr, son);
        tap(attr, "保存");
        returnResult(category, attr);
        tap(category, "保存");
        returnResult(info, category);
        // The success toast shows that the combined save reached the server.
        waitFor(() -> "修改成功".equals(toast()));
        JSONArray vals = JSON.parseArray(company.getString("attrVals"));
        // Two entries after saving: the required attribute's new value 12 first, then the seeded
        // value 21,23, kept unchanged.
        assertEquals(2, vals.size());
        assertEquals("12", vals.getJSONObject(0).getString("val"));
        assertEquals("21,23", vals.getJSONObject(1).getString("val"));
    }

    /** Whether the row showing this label carries the 已选 mark. */
    private static boolean marked(Activity screen, String row) {
        // The check mark sits beside the label inside the same row, so it is looked up from the
        // label's parent; a missing label makes find return null and the call throw.
        View name = find(screen.getWindow().getDecorView(), row);
        return ((View) name.getParent()).findViewById(R.id.txt_check).getVisibility() == View.VISIBLE;
    }

    /**
     * Writes hour and minute straight into the picker in 24-hour form, which is why callers pass
     * 17 for the afternoon.
     */
    private static void setTime(Activity screen, int id, int hour, int minute) {
        TimePicker picker = screen.findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }
}
