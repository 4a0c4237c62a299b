/*
 * Shows the signed-in user's contacts in one list that switches between a person panel and a
 * company panel, each with its own IndexAdapter. onCreate must read the account before
 * initListView, because both refresh requests send its uid and token. The row with the scan, add
 * and search entries is moved out of the layout and into the list header. Event-bus messages
 * either reload one panel or rename a contact in both panels. Tapping a row opens a detail screen
 * chosen by the contact's type. The activity registers on the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.selbevia.qzc.ui.kefu.discover.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.BaseIndexBean;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.contacts.ContactsService;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.GInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.KInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.ScanErweimaActivity;
import com.selbevia.qzc.ui.common.discover.activity.SearchFriendActivity;
import com.selbevia.qzc.ui.common.discover.activity.SearchMyFriendActivity;
import com.selbevia.qzc.ui.common.discover.adapter.IndexAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现(通讯录) 
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class KContactsActivity extends BaseActivity{

	// 二维码扫描
	private static final int SCAN_ERWEIMA = 0;
	@ViewInject(id = R.id.headView)
	private LinearLayout headView;
	@ViewInject(click = "scan", id = R.id.scan)
	private LinearLayout scan;// 扫一扫

	@ViewInject(click = "addFriendClick", id = R.id.addFriend)
	private LinearLayout addFriend;// 添加好友

	@ViewInject(click = "searchFriend", id = R.id.searchFriend)
	private LinearLayout searchFriend;// 搜索本地联系人

	@ViewInject(id = R.id.sideBar)
	private SideBar sideBar;

	@ViewInject(id = R.id.contacts_lv, itemClick = "itemClick")
	private ListView contacts_lv;

	private IndexAdapter pAdapter;
	private IndexAdapter cAdapter;
	private HeaderBar bar;

	private ContactsService contactsService;
	private Account acc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		
		BusProvider.getEventBusInstance().register(this);
		
		setFinishAnim(TRANSLATION_LEFT);
		contactsService = new ContactsServiceImpl();
		AccountManager.getInstance().getCurrentAccount();
		getCAcc();
		initBar();
		initListView();

	}
	
	// Runs on the main thread for bus messages. For REFRESH_CONTACT, obj "P" reloads persons and
	// any other value reloads companies. For REFRESH_CONTACT_NICKNAME, arg1 is the uid and obj the
	// new nickname, which is set on every matching contact in both lists before both adapters
	// redraw.
	public void onEventMainThread(Message msg) {
		if (msg.what==Envs.REFRESH_CONTACT) {
			if (msg.obj.toString().equals("P")) {
				refreshPData();
			}else {
				refreshCData();
			}
		}else if (msg.what==Envs.REFRESH_CONTACT_NICKNAME) {
			List<BaseIndexBean> datas = pAdapter.getList();
			Contact con;
			for (BaseIndexBean data : datas) {
				con = (Contact) data;
				if (con.getUid()==msg.arg1) {
					con.setNickName(msg.obj+"");
					showLog("change");
				}
			}
			datas = cAdapter.getList();
			for (BaseIndexBean data : datas) {
				con = (Contact) data;
				if (con.getUid()==msg.arg1) {
					con.setNickName(msg.obj+"");
					showLog("change");
				}
			}
			// Each adapter is handed its own edited list back so it redraws with the new nickname.
			pAdapter.notifyDataSetChanged((ArrayList)pAdapter.getList());
			cAdapter.notifyDataSetChanged((ArrayList)cAdapter.getList());
		}
	}

	/**
	 * 初始化好友列表
	 * */
	private void initListView() {
		// 获得好友列表
		((ViewGroup)headView.getParent()).removeView(headView);
		// The header was detached from its layout parent first, since a view can have only one
		// parent; it then needs list-row layout params before it can become a list header.
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		contacts_lv.addHeaderView(headView);
		
		sideBar.bindListView(contacts_lv);

		// Each row view id maps to the bean fields shown in it. The person panel shows signer
		// under the name, while the company map below shows mainWork and mainBusiness in that
		// slot.
		HashMap<Integer, String[]> map = new HashMap<Integer, String[]>();
		map.put(R.id.friend_Name, new String[] { "nickName", "name" });
		map.put(R.id.friend_Signer, new String[] { "signer" });
		map.put(R.id.friend_Avatar, new String[] { "pic" });

		// Both adapters start with no data and take nickName and name as their key fields; the two
		// refresh calls at the end fill them.
		pAdapter = new IndexAdapter(this, null, new String[] { "nickName", "name" }, R.layout.activity_contacts_item,
				map);

		HashMap<Integer, String[]> map1 = new HashMap<Integer, String[]>();
		map1.put(R.id.friend_Name, new String[] { "nickName", "name" });
		map1.put(R.id.friend_Avatar, new String[] { "pic" });
		map1.put(R.id.friend_Signer, new String[] { "mainWork", "mainBusiness" });

		cAdapter = new IndexAdapter(this, null, new String[] { "nickName", "name" }, R.layout.activity_contacts_item,
				map1);

		// The person panel is shown first; personal and merchant swap the adapter when the header
		// tabs are pressed.
		contacts_lv.setAdapter(pAdapter);

		refreshCData();
		refreshPData();

	}

	// acc keeps its previous value when no current account exists.
	private void getCAcc() {
		if (AccountManager.getInstance().getCurrentAccount() != null)
			acc = AccountManager.getInstance().getCurrentAccount();
	}

	/**
	 * 启动二维码扫描界面
	 */
	public void scan(View v) {
		Intent intent = new Intent(this, ScanErweimaActivity.class);
		startActivityForResultRightTranslation(intent, SCAN_ERWEIMA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan request is handled, and its "result" text is just logged.
		switch (requestCode) {
		case SCAN_ERWEIMA:
			if (data != null) {
				Bundle bundle = data.getExtras();
				String result = (String) bundle.get("result");
				showLog("二维码扫描出来的" + result);
			}
			break;

		default:
			break;
		}
	}

	// --------------------------标头 切换---------------------------
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "发现");
		// The last two strings name the click methods personal and merchant below.
		bar.setTab(this, "个人", "商家","personal","merchant");
		setHeaderBar(bar.getBar());
	}
	
	public void personal(View v){
		contacts_lv.setAdapter(pAdapter);
	}
	public void merchant(View v){
		contacts_lv.setAdapter(cAdapter);
	}

	/**
	 * 刷新个人列表
	 */
	public void refreshPData() {
		// Requests the person panel. On code 200, the info array replaces the adapter data, and a
		// null info gives an empty list. Other codes leave the list as it was.
		RequestParams params = new RequestParams();
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		params.put("panelType", "person");
		contactsService.getList(params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						boolean flag = response.isNull("info");
						ArrayList<Contact> datas = new ArrayList<Contact>();
						if (!flag) {
							JSONArray info = response.getJSONArray("info");
							showLog(info.toString());
							datas.addAll(JSON.parseArray(info.toString(), Contact.class));
						}
						if (pAdapter != null) {
							pAdapter.notifyDataSetChanged(datas);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 刷新商家列表
	 */
	public void refreshCData() {
		// Same flow as refreshPData with panelType company, filling the company adapter.
		RequestParams params = new RequestParams();
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		params.put("panelType", "company");
		contactsService.getList(params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						boolean flag = response.isNull("info");
						ArrayList<Contact> datas = new ArrayList<Contact>();
						if (!flag) {
							JSONArray info = response.getJSONArray("info");
							datas.addAll(JSON.parseArray(info.toString(), Contact.class));
						}
						if (cAdapter != null) {
							cAdapter.notifyDataSetChanged(datas);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// The lists go into the intent as Serializable extras, so each Contact is serialized when the
	// search screen is started.
	public void searchFriend(View v) {
		@SuppressWarnings("unchecked")
		ArrayList<Contact> cContact = (ArrayList) cAdapter.getList();
		@SuppressWarnings("unchecked")
		ArrayList<Contact> pContact = (ArrayList) pAdapter.getList();
		Intent intent = new Intent(this, SearchMyFriendActivity.class);
		intent.putExtra("pContact", pContact);
		intent.putExtra("cContact", cContact);
		startActivityRightTranslation(intent);
	}

	public void addFriendClick(View v) {
		Intent intent = new Intent(this, SearchFriendActivity.class);
		intent.putExtra("searchType", "1,2,3");
		startActivityRightTranslation(intent);
	}

	@SuppressWarnings("unchecked")
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// 显示个人详情
		position = position - contacts_lv.getHeaderViewsCount();
		// Subtracting the header count makes a tap on the header negative, and that tap is
		// ignored; e.g. with one header, list position 3 is entry 2.
		if (position < 0) {
			return;
		}
		// Because a header is present, the ListView wraps whichever panel adapter is current in a
		// HeaderViewListAdapter. The entry is therefore read from the panel being shown.
		IndexAdapter adapter = (IndexAdapter) ((HeaderViewListAdapter) contacts_lv.getAdapter()).getWrappedAdapter();
		Contact contact = (Contact) adapter.getList().get(position);
		Intent intent = new Intent();
		// Types 1 to 4 pick PInfoActivity, CInfoActivity, GInfoActivity and KInfoActivity in turn;
		// every screen receives the uid as a string.
		if (contact.getType() == 1) {
			intent.setClass(this, PInfoActivity.class);
		} else if (contact.getType() == 2) {
			intent.setClass(this, CInfoActivity.class);
		} else if (contact.getType() == 3) {
			intent.setClass(this, GInfoActivity.class);
		} else if (contact.getType() == 4) {
			intent.setClass(this, KInfoActivity.class);
		}
		intent.putExtra("uid", contact.getUid() + "");
		startActivityRightTranslation(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus no longer delivers to this activity
		// after it is destroyed.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
