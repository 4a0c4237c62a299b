/*
 * Exercises department and staff (kefu) management through the company's screens, checking each
 * result both in the views and in the fake server's maps. The first test adds two departments in
 * one form, renames one and deletes it. The second carries a department's join QR code from the
 * company's screen to a person's scanner, runs the approval through system messages on both
 * accounts, then has the person leave, which notifies the company. The third edits a kefu, moves
 * them to another department and removes them. switchTo and launch are called whenever the device
 * changes account, and staffRow finds rows by name.
 */
package com.selbevia.qzc.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.company.me.activity.AddDeptActivity;
import com.selbevia.qzc.ui.company.me.activity.ChangeDeptNameActivity;
import com.selbevia.qzc.ui.common.discover.activity.JoinCompanyActivity;
import com.selbevia.qzc.ui.company.me.activity.DeptManagerActivity;
import com.selbevia.qzc.ui.company.me.activity.EditKFActivity;
import com.selbevia.qzc.ui.company.me.activity.ManagerKActivity;
import com.selbevia.qzc.ui.company.me.activity.SelectDeptActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.SPUtils;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ServerData;


/** Departments and their staff (kefu) of a company, from the company's own profile. */
public class CompanyTest extends CompanySteps {

    @Test
    public void companyAddsRenamesAndDeletesDepartments() throws Exception {
        JSONObject company = company("仟城科技");
        ManagerKActivity depts = openDepartments();
        ListView list = depts.findViewById(R.id.kefu_Lv);
        // The single row at the start is the default department that company() created.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        tap(depts, "添加");
        AddDeptActivity add = (AddDeptActivity) next();
        // Pressing add with no names raises a toast and sends nothing.
        tap(add, "添加");
        assertEquals("请填写部门名称", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.addedittext).performClick();
        // Each tap adds a name field; the two fields sit at children 1 and 3 of the content group,
        // and the test relies on that layout.
        add.findViewById(R.id.addedittext).performClick();
        ViewGroup rows = add.findViewById(R.id.content);
        ((EditText) rows.getChildAt(1)).setText("销售部");
        ((EditText) rows.getChildAt(3)).setText("售后部");
        tap(add, "添加");
        // The list shows the default department plus the two added, three in all.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, deptsOf(company).size());

        // Row 1 is one of the new departments; whichever it is, it gets renamed and deleted.
        list.performItemClick(null, 1, 1);
        DeptManagerActivity dept = (DeptManagerActivity) next();
        dept.findViewById(R.id.head).performClick();
        ChangeDeptNameActivity rename = (ChangeDeptNameActivity) next();
        EditText name = rename.findViewById(R.id.deptName);
        name.setText(" ");
        rename.findViewById(R.id.save).performClick();
        // A single space is rejected as an empty name.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("市场部");
        rename.findViewById(R.id.save).performClick();
        waitFor(rename::isFinishing);
        assertEquals("市场部", ((TextView) dept.findViewById(R.id.name)).getText().toString());
        // The new name must appear both on the department's screen and in its row of the list
        // behind it.
        assertEquals("市场部", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());

        tapMore(dept);
        tapSheet("删除部门");
        // The confirmation names the department, so it must show the new name.
        answerDialog("确认要删除 市场部 部门么?", "确认");
        waitFor(dept::isFinishing);
        // Three departments minus the deleted one leave two, in both the list and the server.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, deptsOf(company).size());
    }

    @Test
    public void personScansTheJoinCodeAndTheCompanyAcceptsThem() throws Exception {
        JSONObject company = company("仟城餐饮");
        // Logins are keyed by the role's acc string.
        JSONObject companyLogin = server.data.logins.get(company.getString("acc"));
        ManagerKActivity depts = openDepartments();
        ListView deptList = depts.findViewById(R.id.kefu_Lv);
        waitFor(() -> deptList.getAdapter() != null);
        // Only the default department exists, so row 0 is that department.
        deptList.performItemClick(null, 0, 0);
        DeptManagerActivity dept = (DeptManagerActivity) next();
        tapMore(dept);
        tapSheet("添加服务号");
        ImageView code = next().findViewById(R.id.erweima);
        // The code becomes a BitmapDrawable only once it has been generated.
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();

        JSONObject personLogin = server.data.newLogin(newMobile(), "secret1");
        JSONObject person = server.data.newRole(personLogin, ServerData.PERSON, "王小明");
        // The person becomes the device's account, and the launch that follows runs as them.
        switchTo(personLogin);
        Activity main = launch();
        main.findViewById(R.id.tab_tehui).performClick();
        main.findViewById(R.id.saoyisao).performClick();
        // This next() takes the scanner screen, which the bitmap is then shown to.
        next();
        showToCamera(qr);
        JoinCompanyActivity join = (JoinCompanyActivity) next();
        TextView joinButton = join.findViewById(R.id.join);
        // The button names the department once the scanned code has loaded.
        waitFor(() -> "加入客服部".contentEquals(joinButton.getText()));
        joinButton.performClick();
        waitFor(() -> "已提交,审核中...".contentEquals(joinButton.getText()));

        // The company's newest system message is the application, and it opens the applicant's
        // card.
        tapNewestMessageOf(companyLogin);
        Activity applicant = next();
        TextView accept = applicant.findViewById(R.id.addToContactsBtn);
        assertEquals("同意加入", accept.getText().toString());
        accept.performClick();
        DeptManagerActivity staff = (DeptManagerActivity) next();
        ListView staffList = staff.findViewById(R.id.listview);
        // One header row plus two staff: the company's own account and the new kefu.
        waitFor(() -> staffList.getAdapter().getCount() == 3);
        JSONObject kefu = role(server.data.logins.get(person.getString("acc")), ServerData.OFFICE);
        // Accepting gives the person an OFFICE role linked to the company's uid.
        assertEquals(company.getIntValue("uid"), kefu.getIntValue("linkId"));
        assertTrue(staffRow(staffList, "王小明") > 0);

        // The person is told, takes the new identity and leaves the company again: the company is told.
        tapNewestMessageOf(personLogin);
        answerDialog("是否切换到新身份？", "立即切换");
        next();
        // After switching, the stored account JSON carries the kefu role's token.
        assertTrue(SPUtils.getString(AccountManager.ACCOUNTINFO, "").contains(kefu.getString("token")));
        AccountManager.getInstance().switchAccount();
        main = launch();
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.me_goKInfo).performClick();
        // logoutC on the kefu's info screen leaves the company once the sheet is confirmed.
        next().findViewById(R.id.logoutC).performClick();
        tapSheet("确定");
        nextIntent(); // the app has dropped the kefu identity
        tapNewestMessageOf(companyLogin);
        // The company's newest message now opens the leaving person's card, identified by the uid
        // extra.
        assertEquals(person.getString("uid"), nextIntent().getStringExtra("uid"));
    }

    @Test
    public void companyEditsMovesAndRemovesAKefu() throws Exception {
        JSONObject company = company("仟城酒店");
        JSONObject kefu = staff(company, "小李");
        JSONObject kefuLogin = server.data.logins.get(kefu.getString("acc"));
        // The same login also gets a PERSON role, which is the account left to receive the removal
        // message at the end.
        server.data.newRole(kefuLogin, ServerData.PERSON, "小李");
        // A second, non-default department to move the kefu into.
        server.companies.newDept(company.getIntValue("uid"), "前台", 0);
        photoOnDevice("avatar.jpg");
        ManagerKActivity depts = openDepartments();
        ListView deptList = depts.findViewById(R.id.kefu_Lv);
        waitFor(() -> deptList.getAdapter() != null && deptList.getAdapter().getCount() == 2);
        deptList.performItemClick(null, 0, 0);
        DeptManagerActivity dept = (DeptManagerActivity) next();
        ListView staffList = dept.findViewById(R.id.listview);
        // One header row plus the company's own account and the kefu.
        waitFor(() -> staffList.getAdapter().getCount() == 3);

        // staffRow is used because the server returns staff in no fixed order.
        staffList.performItemClick(null, staffRow(staffList, "仟城酒店"), 0);
        EditKFActivity own = (EditKFActivity) next();
        assertEquals(View.GONE, own.findViewById(R.id.delete).getVisibility());
        // The company's own account cannot be deleted or switched off.
        assertFalse(own.findViewById(R.id.state).isEnabled());

        staffList.performItemClick(null, staffRow(staffList, "小李"), 0);
        EditKFActivity edit = (EditKFActivity) next();
        ((EditText) edit.findViewById(R.id.name)).setText("李明");
        ((EditText) edit.findViewById(R.id.zhiwei)).setText("客服主管");
        edit.findViewById(R.id.state).performClick();
        // One tap switches the state to 关闭, which is saved as status 2.
        assertEquals("关闭", ((TextView) edit.findViewById(R.id.showState)).getText().toString());
        edit.findViewById(R.id.setAvatar).performClick();
        tapSheet("照片选取");
        ((GridView) next().findViewById(R.id.gf_photo_grid)).performItemClick(null, 0, 0);
        edit.findViewById(R.id.showDept).performClick();
        // The intent is peeked before next() so that the picker's result can be handed back under
        // it.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SelectDeptActivity select = (SelectDeptActivity) next();
        ListView choices = select.findViewById(R.id.listview);
        waitFor(() -> choices.getAdapter() != null);
        // Row 1 is 前台, as the assertion after the hand-back shows.
        choices.performItemClick(null, 1, 0);
        // The picker's result intent carries the chosen department back to the edit screen.
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("前台", ((TextView) edit.findViewById(R.id.showDept)).getText().toString());
        Field avatar = EditKFActivity.class.getDeclaredField("selectAvatarPath");
        avatar.setAccessible(true);
        // The avatar is uploaded asynchronously, and the field becomes an http URL only once that
        // finishes; saving earlier would not carry the uploaded picture.
        waitFor(() -> String.valueOf(avatar.get(edit)).startsWith("http"));
        tap(edit, "保存");
        waitFor(edit::isFinishing);
        assertEquals("李明", kefu.getString("name"));
        assertEquals("客服主管", kefu.getString("job"));
        assertEquals(2, kefu.getIntValue("status"));
        assertEquals("前台", kefu.getString("deptName"));
        assertTrue(server.kept(kefu.getString("pic")).length > 0);
        // The kefu has moved out, leaving the header and the company's own account.
        waitFor(() -> staffList.getAdapter().getCount() == 2);

        // Finishing the department screen returns to the list, so the next tap opens 前台 instead.
        dept.finish();
        deptList.performItemClick(null, 1, 0);
        ListView frontDesk = next().findViewById(R.id.listview);
        // The header plus the moved kefu.
        waitFor(() -> frontDesk.getAdapter().getCount() == 2);
        frontDesk.performItemClick(null, 1, 0);
        EditKFActivity remove = (EditKFActivity) next();
        remove.findViewById(R.id.delete).performClick();
        answerDialog("是否确认删除该客服？", "确认");
        waitFor(remove::isFinishing);
        // Removal deletes the kefu's role from the server's roles map.
        assertNull(server.data.roles.get(kefu.getInteger("uid")));

        // The person who was the kefu is told, and the message opens the company's card.
        tapNewestMessageOf(kefuLogin);
        assertEquals(company.getString("uid"), nextIntent().getStringExtra("uid"));
    }

    /** Signs this account in, opens its system messages from the start and taps the newest. */
    private void tapNewestMessageOf(JSONObject login) throws Exception {
        switchTo(login);
        launch().findViewById(R.id.rel_info).performClick();
        ListView messages = ((PullToRefreshListView) next().findViewById(R.id.infoListView)).getRefreshableView();
        // The adapter count includes headers and footers, so this waits until at least one real
        // message row exists.
        waitFor(() -> messages.getAdapter().getCount() > messages.getHeaderViewsCount() + messages.getFooterViewsCount());
        messages.performItemClick(null, messages.getHeaderViewsCount(), 0);
    }

    /** The position of the staff row showing this name (the server lists staff in no set order); -1 if none. */
    private static int staffRow(ListView list, String name) {
        // The search starts after the headers; it returns -1 when no row shows the name.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.c_kefuName)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
