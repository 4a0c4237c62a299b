/*
 * Shows one department, passed in the "dept" extra: its name sits in a list header, and the rows
 * are the staff entries that roleService.getRoleOfficeList returns for it. Tapping the header
 * opens a rename screen, and tapping a row opens EditKFActivity for that entry. The header bar's
 * more button opens a sheet that either shows a join QR code or deletes the department after
 * confirmation. The activity stays on the event bus from onCreate to onDestroy. It reloads on
 * REFRESH_DEPT_LIST, updates name and title on REFRESH_DEPT_NAME, and posts REFRESH_DEPT_DELETE
 * after a successful delete.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CKefu;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ErweimaActivity;
import com.selbevia.qzc.ui.company.me.adapter.ManagerKAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptManagerActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	@ViewInject(click = "changeName", id = R.id.head)
	private View head;
	@ViewInject(id = R.id.name)
	private TextView name;
	@ViewInject(id = R.id.listview, itemClick = "selectKF")
	private ListView listview;

	private ManagerKAdapter adapter;
	private CompanyService companyService = new CompanyServiceImpl();
	private RoleService roleService = new RoleServiceImpl();
	private Dept dept;
	/**
	 * Holds the last list loaded by getData. selectKF indexes it by row position, so it must hold
	 * the same items, in the same order, as the adapter.
	 */
	private ArrayList<CKefu> kefus;
	private ActionSheet sheet;
	private HeaderBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes first and is undone in onDestroy, so messages posted while this
		// screen exists reach onEventMainThread.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_dept_manager_c);
		setFinishAnim(TRANSLATION_LEFT);
		// The department must be read before initBar and initView, which show its name, and before
		// getData, which sends its id.
		this.dept = (Dept) getIntent().getExtras().get("dept");
		initBar();
		initSheet();
		// initView must run before getData, because the response handler calls replaceAll on the
		// adapter created there.
		initView();
		getData();
	}

	private void initSheet() {
		ArrayList<String[]> list = new ArrayList<>();
		// The second string of each entry names a method of this activity, addKF or deleteDept
		// below.
		list.add(new String[] { "添加服务号", "addKF" });
		list.add(new String[] { "删除部门", "deleteDept" });
		sheet = ActionSheet.createListActionSheet(this, list);
		// Every dismissal of the sheet, including those in addKF and deleteDept, reaches onDismiss
		// and closes the backdrop shown by openSheet.
		sheet.setOnDismissListener(this);
	}

	public void onEventMainThread(Message message) {
		if (message.what == Envs.REFRESH_DEPT_LIST) {
			getData();
		} else if (message.what == Envs.REFRESH_DEPT_NAME) {
			// The message object replaces the held department, so a later rename, QR code or
			// delete uses the new name.
			this.dept = (Dept) message.obj;
			name.setText(dept.getName());
			bar.setTitle(dept.getName());
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.add("toUid", AccountManager.getInstance().getCurrentAccount().getUid() + "");
		params.add("deptId", dept.getId() + "");
		roleService.getRoleOfficeList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Codes other than 200 leave the current rows on screen.
					if (response.getInt("code") == 200) {
						kefus = (ArrayList<CKefu>) JSON.parseArray(response.getString("info"), CKefu.class);
						adapter.replaceAll(kefus);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		((ViewGroup) head.getParent()).removeView(head);
		LinearLayout rootview = new LinearLayout(this);
		rootview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootview.addView(head);
		listview.addHeaderView(rootview);

		name.setText(dept.getName());
		// kefus is still null here; rows appear once getData fills the adapter.
		adapter = new ManagerKAdapter(this, kefus);
		listview.setAdapter(adapter);
	}

	public void changeName(View view) {
		Intent in = new Intent(this, ChangeDeptNameActivity.class);
		in.putExtra("dept", this.dept);
		startActivityRightTranslation(in);
	}

	public void changeDeptName(String name) {
		Intent in = new Intent(this, ChangeDeptNameActivity.class);
		startActivityRightTranslation(in);
	}

	public void selectKF(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(DeptManagerActivity.this, EditKFActivity.class);
		// the list has one header view, so positions are shifted by one
		intent.putExtra("kefu", kefus.get(position - 1));
		startActivityRightTranslation(intent);
	}

	private void initBar() {
		this.bar = new HeaderBar(this);
		bar.setTitle(this.dept.getName());
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { getResources().getDrawable(R.mipmap.more), "openSheet" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	public void openSheet(View view) {
		showLog("--openSheet");
		// The backdrop stays up until the sheet is dismissed and onDismiss closes it.
		UIManager.getInstance().showBackdrop(this, true);
		sheet.show(view);
	}

	public void addKF() {
		Intent intent = new Intent(this, ErweimaActivity.class);
		try {
			// The QR text carries the department id, the current uid and the URL-encoded
			// department name. For id 7, uid 42 and name A&B it ends with
			// ?deptId=7&uid=42&deptName=A%26B, so an ampersand in the name cannot split the query.
			intent.putExtra(
					"erweimaStr",
					"1000zc://join_company/?deptId=" + dept.getId() + "&uid="
							+ AccountManager.getInstance().getCurrentAccount().getUid() + "&deptName="
							+ URLEncoder.encode(dept.getName(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		intent.putExtra("showText", "让员工先注册个人账户,在扫描该二维码即可成为客服");
		intent.putExtra("acc", AccountManager.getInstance().getCurrentAccount());
		startActivityRightTranslation(intent);
		sheet.dismiss();
	}

	public void deleteDept() {
		sheet.dismiss();
		String s = "确认要删除 " + this.dept.getName() + " 部门么?";
		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		mDialog.withMessage(s).withButton1Text("取消").withButton2Text("确认").setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Only the confirm button sends the delete request; cancel just closes the dialog.
				doDeleteDept();
			}
		}).show();
	}

	private void doDeleteDept() {
		RequestParams params = new RequestParams();
		params.put("id", dept.getId());
		companyService.delDept(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// On code 200 the deleted department is posted, so ManagerKActivity can drop
					// the row with the same id, and this screen closes. Any other code leaves the
					// screen open with no message.
					if (response.getInt("code") == 200) {
						Message msg = new Message();
						msg.what = Envs.REFRESH_DEPT_DELETE;
						msg.obj = DeptManagerActivity.this.dept;
						BusProvider.getEventBusInstance().post(msg);
						ToastUtils.showShort("删除成功");
						DeptManagerActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}
}
