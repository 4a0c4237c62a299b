/*
 * Shows the current account's departments in a list and returns the tapped one to the caller.
 * onCreate sets up the header and starts the request. When the reply arrives its "info" string is
 * parsed into Dept objects with fastjson, kept in depts, and handed to SelectDeptAdapter. A tap
 * puts that Dept into the result Intent and closes the screen. Since the list has no adapter
 * before the reply, taps cannot reach selectDept while depts is still null.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.adapter.SelectDeptAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeptActivity extends BaseActivity {
	/**
	 * itemClick names selectDept by string, so renaming it breaks the tap handling.
	 */
	@ViewInject(id = R.id.listview, itemClick = "selectDept")
	private ListView listview;
	private SelectDeptAdapter adapter;

	/**
	 * Holds the parsed list in the same order as the adapter, so a tapped position indexes
	 * straight into it.
	 */
	private List<Dept> depts;
	private CompanyService companyService = new CompanyServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dept_c);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		getDepts();

	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("选择部门");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	// 获取所有部门
	private void getDepts() {
		Account acc = AccountManager.getInstance().getCurrentAccount();
		RequestParams params = new RequestParams();
		// The departments are requested for the signed-in account's own uid, sent as "toUid".
		params.put("toUid", acc.getUid());
		companyService.getDept(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing "info" key throws JSONException, which leaves the list empty and
					// only logs the error.
					depts = JSON.parseArray(response.getString("info"), Dept.class);
					initList((ArrayList<Dept>) depts);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 点击选择部门
	public void selectDept(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent();
		// The caller reads the chosen Dept under the key "selectDept". Position 2 in the list
		// returns depts.get(2).
		in.putExtra("selectDept", depts.get(position));
		// Result code 200 tells the caller a department was picked. Leaving by the back button
		// sends no such result.
		setResult(200, in);
		finish();
	}

	// 显示部门列表
	private void initList(ArrayList<Dept> tipList) {
		adapter = new SelectDeptAdapter(this, tipList);
		listview.setAdapter(adapter);
	}

}
