/*
 * Shows the signed-in account's contacts as two lists, person and company, that share one ListView
 * with a fixed header row and a side index bar. onCreate subscribes to the event bus, loads the
 * account and builds both IndexAdapters, then fetches both lists from ContactsService. The header
 * tabs only swap which adapter the list shows. Bus messages later refetch one list or patch
 * nicknames in place, and row or header taps open other screens with a contact's uid or the loaded
 * lists.
 */
package com.selbevia.qzc.ui.company.discover.activity;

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

@SuppressLint({ "HandlerLeak", "UseSparseArrays" }) public class CContactsActivity extends BaseActivity {
	@ViewInject(id=R.id.contacts_lv,itemClick="itemClick")
	private ListView contacts_lv;
	@ViewInject(click="addFriendClick", id=R.id.addFriend)
	private LinearLayout addFriend;
	@ViewInject(click="scan", id=R.id.scan)
	private LinearLayout scan;
	@ViewInject(click="searchFriend", id=R.id.searchFriend)
	private LinearLayout searchFriend;
	private IndexAdapter pAdapter,cAdapter;
	@ViewInject(id=R.id.headView)
	private LinearLayout headView;
	private ContactsService contactsService;
	private HeaderBar bar;
	private Account acc;
	@ViewInject(id=R.id.sideBar)
	private SideBar sideBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives bus
		// messages only while this activity exists.
		BusProvider.getEventBusInstance().register(this);
		setFinishAnim(TRANSLATION_LEFT);
		contactsService = new ContactsServiceImpl();
		acc = AccountManager.getInstance().getCurrentAccount();
		// Must run before initListView, because the two refresh calls it triggers read uid and
		// token from acc.
		getCAcc();
		initBar();
		initListView();
	}
	
   public void onEventMainThread(Message message) {
	   // 1: contact list changed, 3: a friend's nickname changed
	   if (message.what == Envs.REFRESH_CONTACT) {
		   if (message.obj.toString().equals("P")) {
			   refreshPData();
		   }else {
			   refreshCData();
		   }
	   }else if(message.what == Envs.REFRESH_CONTACT_NICKNAME){
		   // For a nickname change, arg1 carries the contact's uid and obj the new nickname.
		   // Matching entries in both adapters are edited in place, since the uid may appear in
		   // either list, and both adapters then redraw.
		   showLog(message.arg1+"UID");
		     List<BaseIndexBean> datas=pAdapter.getList();
		     for(BaseIndexBean bean: datas) {
		    	Contact ct=(Contact)bean;
		    	if (ct.getUid() == message.arg1) {
		    		ct.setNickName(message.obj+"");
		    		showLog("change");
				}
		     }
		     datas=cAdapter.getList();
		     for(BaseIndexBean bean: datas) {
		    	Contact ct=(Contact)bean;
		    	if (ct.getUid() == message.arg1) {
		    		ct.setNickName(message.obj+"");
		    		showLog("change");
				}
		     }
		     pAdapter.notifyDataSetChanged((ArrayList)pAdapter.getList());
		     cAdapter.notifyDataSetChanged((ArrayList)cAdapter.getList());
	   }
   }
	
	
	private void initListView() {
		((ViewGroup)headView.getParent()).removeView(headView);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		contacts_lv.addHeaderView(headView);
		sideBar.bindListView(contacts_lv);
		// Maps each row view id to the bean fields that fill it; person rows show the signer under
		// the name, while company rows (map1) show mainWork and mainBusiness instead.
		HashMap<Integer, String[]> map = new HashMap<Integer, String[]>();
		map.put(R.id.friend_Name, new String[]{"nickName","name"});
		map.put(R.id.friend_Signer, new String[]{"signer"});
		map.put(R.id.friend_Avatar, new String[]{"pic"});
		// Both adapters start with no data and are filled by the refresh callbacks; the person
		// adapter is attached first, so the person tab is what the screen opens on.
		pAdapter=new IndexAdapter(this, null,  new String[] {"nickName","name"},
    			R.layout.activity_contacts_item, map);
		HashMap<Integer, String[]> map1 = new HashMap<Integer, String[]>();
		map1.put(R.id.friend_Name, new String[]{"nickName","name"});
		map1.put(R.id.friend_Avatar, new String[]{"pic"});
		map1.put(R.id.friend_Signer, new String[]{"mainWork","mainBusiness"});
		cAdapter=new IndexAdapter(this, null,  new String[] {"nickName","name"},
    			R.layout.activity_contacts_item, map1);
	    contacts_lv.setAdapter(pAdapter);
	    refreshPData();
	    refreshCData();
	}

	private void getCAcc() {
		if (AccountManager.getInstance().getCurrentAccount() != null) {
			acc = AccountManager.getInstance().getCurrentAccount();
		}
	}
	public void searchFriend(View v){
		// Hands both currently loaded lists to the search screen, so it works from what this
		// screen has already fetched.
		ArrayList<Contact> cContact = (ArrayList) cAdapter.getList();
		ArrayList<Contact> pContact = (ArrayList) pAdapter.getList();
		Intent intent=new Intent(this, SearchMyFriendActivity.class);
		intent.putExtra("pContact", pContact);
		intent.putExtra("cContact", cContact);
		startActivityRightTranslation(intent);
	}
	// Request code for the scan screen, matched in onActivityResult.
	private static final int SCAN_ERWEIMA = 0;
	public void scan(View v){
		Intent intent=new Intent(this, ScanErweimaActivity.class);
		startActivityForResultRightTranslation(intent , SCAN_ERWEIMA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_ERWEIMA:
			if (data != null) {
				// The scanned text is only written to the log; nothing else is done with it here.
				String result = (String) data.getExtras().get("result");
				showLog("二维码扫描出来的" + result);
			}
			break;

		default:
			break;
		}
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "发现");
		// The last two arguments match the names of the personal and merchant methods below, which
		// handle the two tab taps.
		bar.setTab(this, "个人", "商家", "personal", "merchant");
		setHeaderBar(bar.getBar());
	}
	public void personal(View v){
		// Switching tabs only swaps adapters; each keeps its loaded list, so no request is made.
		contacts_lv.setAdapter(pAdapter);
	}
	public void merchant(View v){
		contacts_lv.setAdapter(cAdapter);
	}

	public  void refreshPData() {
		RequestParams params = new RequestParams();
		// Sends uid and token with panelType person. A code of 200 replaces the person list, with
		// a null or absent info giving an empty list; other codes leave the list unchanged.
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		params.put("panelType", "person");
		contactsService.getList(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						boolean flag = response.isNull("info");
						ArrayList<Contact> datas = new ArrayList<Contact>();
						if (!flag) {
							JSONArray info = response.getJSONArray("info");
							showLog(info.toString());
							datas.addAll(JSON.parseArray(info.toString(),
									Contact.class));
						}
						// Replaces the adapter's whole list with the parsed contacts.
						if (pAdapter != null)
							pAdapter.notifyDataSetChanged(datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	
	}
	public  void refreshCData() {
		RequestParams params = new RequestParams();
		// Same request and handling as refreshPData, but with panelType company and filling the
		// company adapter.
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		params.put("panelType", "company");
		contactsService.getList(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						boolean flag = response.isNull("info");
						ArrayList<Contact> datas = new ArrayList<Contact>();
						if (!flag) {
							JSONArray info = response.getJSONArray("info");
							datas.addAll(JSON.parseArray(info.toString(),
									Contact.class));
						}
						if (cAdapter != null)
							cAdapter.notifyDataSetChanged(datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	
	}
	
	public void addFriendClick(View v){
		Intent intent=new Intent(CContactsActivity.this, SearchFriendActivity.class);
		// The fixed searchType value is passed through unchanged to the search screen.
		intent.putExtra("searchType", "2,3");
		startActivityRightTranslation(intent);
	}
	
	public void itemClick(AdapterView<?> parent, View view, int position, long id)  {
		// Positions count the header, so it is subtracted: with one header, tapping position 3
		// reads list index 2, and tapping the header gives -1 and is ignored.
		position = position - contacts_lv.getHeaderViewsCount();
        if (position >= 0) {
        	// addHeaderView makes the ListView wrap its adapter in a HeaderViewListAdapter, so the
        	// IndexAdapter of the tab now showing is unwrapped to read its list.
        	IndexAdapter  adapter=(IndexAdapter) ((HeaderViewListAdapter)contacts_lv.getAdapter()).getWrappedAdapter();
        	Contact contact= (Contact) (adapter).getList().get(position);
        	Intent intent=new Intent();
        	// Contact type 1 opens the person info screen, 2 the company one, 3 GInfoActivity and
        	// 4 KInfoActivity; the uid goes along as a string extra.
        	if (contact.getType() == 1) {
        		intent.setClass(this, PInfoActivity.class);
			}else if (contact.getType() == 2) {
				intent.setClass(this, CInfoActivity.class);
			}else if (contact.getType() == 3) {
				intent.setClass(this, GInfoActivity.class);
			}else if (contact.getType() == 4) {
				intent.setClass(this, KInfoActivity.class);
			}
        	intent.putExtra("uid", ""+contact.getUid());
			startActivityRightTranslation(intent);
        	
        }

	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}

}
