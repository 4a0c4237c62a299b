/*
 * Lists the current account's departments from companyService.getDept and opens
 * DeptManagerActivity for the tapped one; the header's add button opens AddDeptActivity. The
 * activity stays on the event bus from onCreate to onDestroy. REFRESH_DEPT_LIST reloads the whole
 * list, REFRESH_DEPT_NAME renames the matching department in place, and REFRESH_DEPT_DELETE
 * removes it, with both of the last two matching by id.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.adapter.KFGroupAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerKActivity extends BaseActivity {
	@ViewInject(id = R.id.kefu_Lv, itemClick = "selectDept")
	private ListView kefu_Lv;
	private KFGroupAdapter adapter;
	private CompanyService companyService = new CompanyServiceImpl();
	/**
	 * Departments from the last load, in the adapter's order; selectDept indexes it directly
	 * because this list has no header view.
	 */
	private List<Dept> depts;
	private CAccount acc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_k);
		BusProvider.getEventBusInstance().register(this);
		setFinishAnim(TRANSLATION_LEFT);
		acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		initBar();
		getData();
	}

	private void getData() {
		Account acc = AccountManager.getInstance().getCurrentAccount();
		RequestParams params = new RequestParams();
		// toUid is the current account's uid, read afresh on each load.
		params.put("toUid", acc.getUid());
		companyService.getDept(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						depts = JSON.parseArray(response.getString("info"), Dept.class);
						// Each successful load builds a new adapter over the new list, so the
						// event handlers below change the same list the adapter shows.
						initList(depts);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void selectDept(AdapterView<?> parent, View view, int position, long id) {
		Dept dept = depts.get(position);
		Intent in = new Intent(this, DeptManagerActivity.class);
		in.putExtra("dept", dept);
		startActivityRightTranslation(in);
	}

	private void initList(List<Dept> depts) {
		adapter = new KFGroupAdapter(this, depts);
		kefu_Lv.setAdapter(adapter);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("服务号管理");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { "添加", "addDept" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	public void onEventMainThread(Message message) {
		if (message.what == Envs.REFRESH_DEPT_LIST) {
			getData();
		} else if (message.what == Envs.REFRESH_DEPT_NAME) {
			Dept changedDept = (Dept) message.obj;
			Iterator<Dept> iterator = depts.iterator();
			while (iterator.hasNext()) {
				Dept dept = iterator.next();
				// Only the first department with the same id is renamed; the loop stops there.
				if (changedDept.getId() == dept.getId()) {
					dept.setName(((Dept) message.obj).getName());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (message.what == Envs.REFRESH_DEPT_DELETE) {
			Dept removedDept = (Dept) message.obj;
			Iterator<Dept> iterator = depts.iterator();
			while (iterator.hasNext()) {
				Dept dept = iterator.next();
				if (removedDept.getId() == dept.getId()) {
					// The loop must stop right after remove, because the list was changed outside
					// the iterator and it must not be advanced again.
					depts.remove(dept);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void addDept(View view) {
		Intent in = new Intent(this, AddDeptActivity.class);
		startActivityRightTranslation(in);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
}
