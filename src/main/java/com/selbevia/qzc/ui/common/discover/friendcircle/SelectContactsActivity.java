/*
 * Lets the user pick contacts from a server-fetched list and hands the picks back to the calling
 * activity. onCreate reads the incoming selection and mode from the intent, builds the adapter,
 * then requests the list. The response fills datas, and localDatas is the filtered copy the
 * adapter shows. Search text rebuilds localDatas from datas, and row clicks edit selContacts
 * through checkBoxHandle. The adapter's per-row callback reuses checkBoxHandle to redraw each
 * checkbox from selContacts, and the header's confirm button calls commit, which returns
 * selContacts with RESULT_OK.
 */
package com.selbevia.qzc.ui.common.discover.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.service.contacts.ContactsService;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.IndexAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择频道/个人
 */
public class SelectContactsActivity extends BaseActivity {

	@ViewInject(id = R.id.contacts_lv)
	private ListView contacts_lv;

	@ViewInject(id = R.id.sideBar)
	private SideBar sideBar;

	@ViewInject(id = R.id.edt_search)
	private ContainsEmojiEditText edt_search;

	private ArrayList<Contact> datas;// 全局数据list

	private ArrayList<Contact> localDatas;// adapter数据list

	private IndexAdapter contactsAdapter;

	private ArrayList<Contact> selContacts;// 已经选择的联系人

	private Account curAccount;

	private ContactsService contactsService;// 查找联系人service

	private boolean isOnlySingleSel = false;// 是否单选

	private String imageUrl = "";// 原创动态需要

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pselect_contacts);
		initBar();
		setFinishAnim(TRANSLATION_LEFT);
		contactsService = new ContactsServiceImpl();
		datas = new ArrayList<Contact>();
		localDatas = new ArrayList<Contact>();
		selContacts = new ArrayList<Contact>();
		// initData must run before getAllContacts, because the request's panelType depends on the
		// isOnlySingleSel value read here.
		initData();
		initListView();
		// curAccount has to be set before getAllContacts, which reads its uid, token and type.
		curAccount = AccountManager.getInstance().getCurrentAccount();
		getAllContacts();
		setListener();
	}

	private void initData() {
		if (getIntent() != null && getIntent().getSerializableExtra("selContacts") != null
				&& !getIntent().getSerializableExtra("selContacts").equals("")) {
			// A preselected list from the caller replaces the empty list made in onCreate, so the
			// rows for those contacts start checked.
			selContacts = (ArrayList<Contact>) getIntent().getSerializableExtra("selContacts");
		}

		isOnlySingleSel = getIntent().getBooleanExtra("isOnlySingleSel", false);

		// imageUrl is not used on this screen; commit only hands it back when it is non-empty.
		imageUrl = getIntent().getStringExtra("imageUrl");
	}

	/**
	 * 获取联系人
	 */
	private void getAllContacts() {
		RequestParams params = new RequestParams();
		params.put("uid", curAccount.getUid());// 用户uid
		params.put("token", curAccount.getToken());// 用户token

		// Example: a type 2 account in multi-select mode sends "company", while single-select mode
		// sends "person" whatever the type. An account type other than 1, 2 or 4 sends an empty
		// string.
		String panelType = "";
		if (isOnlySingleSel) {// 单选返回用户
			panelType = "person";
		} else if (curAccount.getType() == 1) {
			panelType = "person";
		} else if (curAccount.getType() == 2 || curAccount.getType() == 4) {
			panelType = "company";
		}
		params.put("panelType", panelType);// 通过不同的参数在服务器区分返回的内容
		contactsService.getList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any code other than 200 leaves the lists and the adapter untouched. A 200
					// with a null info skips the parsing but still refreshes the adapter.
					if (response.getInt("code") == 200) {
						boolean flag = response.isNull("info");
						if (!flag) {
							JSONArray info = response.getJSONArray("info");
							showLog(info.toString());
							// Results are appended rather than swapped in, so datas and localDatas
							// grow if this request runs again.
							datas.addAll(JSON.parseArray(info.toString(), Contact.class));
							localDatas.addAll(datas);
						}
						if (contactsAdapter != null) {
							// Passing localDatas here is how the adapter, which was created with
							// no data, receives its rows.
							contactsAdapter.notifyDataSetChanged(localDatas);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setListener() {
		contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkBoxHandle(view, position, false);// 点击列表项选择
			}
		});

		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text restores the full list; any other text is searched
				// as typed, surrounding spaces included.
				if (edt_search.getText().toString() != null && !edt_search.getText().toString().trim().equals("")) {
					localSearch(edt_search.getText().toString());
				} else {
					localDatas.clear();
					localDatas.addAll(datas);
					contactsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 本地查找
	 */
	private void localSearch(String kw) {
		localDatas.clear();
		for (Contact contacts : datas) {
			// This uses plain String.contains, so matching is case-sensitive: "Li" finds "Lily"
			// but not "lily".
			if (contacts.getName().contains(kw) || contacts.getAccId().contains(kw)) {
				localDatas.add(contacts);
			}
		}
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理列表项的checkbox
	 * 
	 * @param auto 是否是adapter自己回调
	 */
	private void checkBoxHandle(View view, int position, boolean auto) {
		// auto is true when the adapter redraws a row and false for a user click. position indexes
		// localDatas, the filtered list, not datas.
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);

		if (cb != null) {
			if (auto && selContacts != null) {// adapter显示设置，且有已经加入的item
																		// /设置item
				if (isOnlySingleSel) {
					for (int i = 0; i < selContacts.size(); i++) {
						if (selContacts.get(i).getUid() == localDatas.get(position).getUid()) {
							cb.setChecked(true);
						} else {
							cb.setChecked(false);
						}
					}
				} else {
					// A position past the end of the filtered list leaves the checkbox as it was.
					if (localDatas != null && localDatas.size() > position) {
						for (int i = 0; i < selContacts.size(); i++) {
							if (selContacts.get(i).getUid() == localDatas.get(position).getUid()) {
								cb.setChecked(true);
								return;
							}
						}
						cb.setChecked(false);
					} else {
						return;
					}
				}
			} else if (!auto) {// 响应点击事件
				if (!isOnlySingleSel) {
					// Unchecking removes the first selected contact with the same uid, while
					// checking appends the row's contact.
					if (cb.isChecked()) {// 如果是选中状态，取消并删除已选择的用户
						cb.setChecked(false);
						for (int i = 0; i < selContacts.size(); i++) {
							if (selContacts.get(i).getUid() == localDatas.get(position).getUid()) {
								selContacts.remove(i);
								return;
							}
						}
					} else {
						cb.setChecked(true);
						selContacts.add(localDatas.get(position));
					}
				} else {
					// Picking a new contact clears the old pick first. It then refreshes the
					// adapter so the previously checked row is redrawn through the callback and
					// shows unchecked.
					if (!cb.isChecked()) {
						selContacts.clear();
						cb.setChecked(true);
						selContacts.add(localDatas.get(position));
						if (contactsAdapter != null) {
							contactsAdapter.notifyDataSetChanged(localDatas);
						}
					} else {
						cb.setChecked(false);
						selContacts.clear();
						if (contactsAdapter != null) {
							contactsAdapter.notifyDataSetChanged(localDatas);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, null, "取消");
		bar.setTitle("选择联系人");
		ArrayList<Object[]> barBtns = new ArrayList<>();
		// The second element is the string "commit", the same name as the public commit method
		// below.
		barBtns.add(new Object[] { "确定", "commit" });
		bar.setRightButton(this, barBtns);
		setHeaderBar(bar.getBar());
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		// This ties the index bar to the list view.
		sideBar.bindListView(contacts_lv);
		HashMap<Integer, String[]> customBind = new HashMap<>();
		customBind.put(R.id.friend_Name, new String[] { "name" });
		customBind.put(R.id.friend_Signer, new String[] { "signer" });
		customBind.put(R.id.friend_Avatar, new String[] { "pic" });
		// The adapter starts with null data and is filled when getAllContacts passes it
		// localDatas. customBind maps each row view id to the contact field that view shows, and
		// rows are indexed by "name".
		contactsAdapter = new IndexAdapter(this, null, new String[] { "name" }, R.layout.activity_contacts_sel_item,
				customBind);// 初始化adapter
		contacts_lv.setAdapter(contactsAdapter);

		contactsAdapter.setCustomCallBack(new IndexAdapter.CustomCallBackInterface() {
			@Override
			public void customViewCallBack(int position, View convertView, ViewGroup parent) {
				if (convertView != null) {
					// Each drawn row goes through checkBoxHandle with auto set, so a recycled
					// row's checkbox is reset from selContacts.
					checkBoxHandle(convertView, position, true);
				}
			}
		});
	}

	public void commit(View view) {
		Intent callIntent = new Intent();
		// selContacts is returned even when it is empty, while imageUrl goes back only when the
		// caller supplied a non-empty one.
		callIntent.putExtra("selContacts", selContacts);
		if (imageUrl != null && !imageUrl.equals("")) {
			callIntent.putExtra("imageUrl", imageUrl);
		}
		setResult(RESULT_OK, callIntent);
		finish();
	}
}
