/*
 * Shows the current account's contacts in one ListView with two panels, persons and companies,
 * each filled by its own ContactsService request and held in its own IndexAdapter. onCreate must
 * load the account before initListView, because initListView starts both requests, and these read
 * uid and token from it. The header tabs swap which adapter the list shows, so switching panels
 * never refetches. Event-bus messages reload a panel or rename contacts in both panels. A row
 * click opens an info screen chosen by contact type, and the search button passes both lists on.
 */
package com.selbevia.qzc.ui.person.discover.activity;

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
 * 发现通讯录
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class PContactsActivity extends BaseActivity {
    // Taken out of its layout parent in initListView and added back as the ListView's header row.
    @ViewInject(id = R.id.headView)
    private LinearLayout headView;
    // The click and itemClick attributes name public methods of this activity that handle those
    // events.
    @ViewInject(id = R.id.contacts_lv, itemClick = "itemClick")
    private ListView contacts_lv;
    @ViewInject(id = R.id.sideBar)
    private SideBar sideBar;
    @ViewInject(click = "scan", id = R.id.scan)
    private LinearLayout scan;
    @ViewInject(click = "addFriendClick", id = R.id.addFriend)
    private LinearLayout addFriend;
    @ViewInject(click = "searchFriend", id = R.id.searchFriend)
    private LinearLayout searchFriend;

    // Created in onCreate and shared by both refresh methods.
    private ContactsService contactsService;
    private HeaderBar bar;
    // Stays null when AccountManager has no current account; both refresh methods read uid and
    // token from it.
    private Account acc;
    // Request code for the scan screen, matched again in onActivityResult.
    private static final int SCAN_ERWEIMA = 0;
    // Person panel, filled by refreshPData; cAdapter is the company panel, filled by refreshCData.
    // Both live for the whole activity and the list shows one at a time.
    private IndexAdapter pAdapter;
    private IndexAdapter cAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Lets onEventMainThread receive Message events; it is paired with the unregister in
        // onDestroy.
        BusProvider.getEventBusInstance().register(this);
        this.setFinishAnim(BaseActivity.TRANSLATION_LEFT);
        contactsService = new ContactsServiceImpl();
        getPAcc();
        initListView();
        initBar();
    }

    // 扫一扫扫码
    public void scan(View v) {
        Intent intent = new Intent(this, ScanErweimaActivity.class);
        startActivityForResultRightTranslation(intent, SCAN_ERWEIMA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_ERWEIMA:
                // The scanned text is only logged; nothing else is done with it here.
                if (data != null) {
                    String result = (String) data.getExtras().get(
                            "result");
                    showLog("二维码扫描出来的" + result);
                }
                break;

            default:
                break;
        }
    }

    // REFRESH_CONTACT reloads the person panel when obj is "P" and the company panel for any other
    // obj. REFRESH_CONTACT_NICKNAME carries a uid in arg1 and the new nickname in obj.
    public void onEventMainThread(Message message) {
        if (message.what == Envs.REFRESH_CONTACT) {
            if(message.obj.toString().equals("P")){
                this.refreshPData();

            }else{
                this.refreshCData();
            }
        }else if(message.what == Envs.REFRESH_CONTACT_NICKNAME){
            showLog(message.arg1+"UID");
            // Both lists are scanned, and every matching row is renamed. For example, arg1 = 42
            // and obj "Ann" set the nickname "Ann" on each contact with uid 42 in either panel.
            List<BaseIndexBean> datas  = pAdapter.getList();
            for(BaseIndexBean data : datas){
                Contact contact = (Contact) data;
                if(contact.getUid() == message.arg1){
                    contact.setNickName(""+message.obj);
                    showLog("change");
                }
            }
            List<BaseIndexBean> datas2  = cAdapter.getList();
            for(BaseIndexBean data2 : datas2){
                Contact contact2 = (Contact) data2;
                if(contact2.getUid() == message.arg1){
                    contact2.setNickName(""+message.obj);
                    showLog("change");
                }
            }
            // Each adapter is handed its own list again so the renamed rows are redrawn.
            pAdapter.notifyDataSetChanged((ArrayList) pAdapter.getList());
            cAdapter.notifyDataSetChanged((ArrayList) cAdapter.getList());
        }
    }

    public void searchFriend(View v){

        // The casts require getList to return ArrayList instances so they can go into the Intent
        // as extras.
        ArrayList<Contact> cContact = (ArrayList) cAdapter.getList();
        ArrayList<Contact> pContact = (ArrayList) pAdapter.getList();

        Intent intent = new Intent(this, SearchMyFriendActivity.class);
        intent.putExtra("pContact",pContact);
        intent.putExtra("cContact",cContact);
        startActivityRightTranslation(intent);
    }

    /** 初始化ListView以及HeadView */
    private void initListView() {
        ((ViewGroup) headView.getParent()).removeView(headView);
        // A ListView header needs AbsListView.LayoutParams. It was detached first because a view
        // can have only one parent.
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Lets the header take focus ahead of its child views.
        headView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        contacts_lv.addHeaderView(headView);

        // Bound once, to the list and not to an adapter, so it stays valid when the tabs swap
        // adapters.
        sideBar.bindListView(contacts_lv);

        // Maps row view ids to Contact field names. Both panels share the name and avatar fields,
        // but the person panel shows signer where the company panel shows mainWork and
        // mainBusiness.
        HashMap<Integer, String[]> map = new HashMap<Integer, String[]>();
        map.put(R.id.friend_Name, new String[]{"nickName", "name"});
        map.put(R.id.friend_Signer, new String[]{"signer"});
        map.put(R.id.friend_Avatar, new String[]{"pic"});
        // The adapters start with no data; the refresh callbacks fill them.
        pAdapter = new IndexAdapter(this, null, new String[]{"nickName", "name"},
                R.layout.activity_contacts_item, map);

        HashMap<Integer, String[]> map1 = new HashMap<Integer, String[]>();
        map1.put(R.id.friend_Name, new String[]{"nickName", "name"});
        map1.put(R.id.friend_Avatar, new String[]{"pic"});
        map1.put(R.id.friend_Signer, new String[]{"mainWork","mainBusiness"});
        cAdapter = new IndexAdapter(this, null, new String[]{"nickName", "name"},
                R.layout.activity_contacts_item, map1);
        // The person panel is shown first, matching the first tab.
        contacts_lv.setAdapter(pAdapter);
        this.refreshPData();
        this.refreshCData();

    }

    // 获取当前账户
    private void getPAcc() {
        // acc is only assigned when an account exists; otherwise it keeps its current value.
        if (AccountManager.getInstance().getCurrentAccount() != null) {
            acc = AccountManager.getInstance().getCurrentAccount();
        }
    }

    /** 注册自定义的HeaderBar */
    private void initBar() {
        bar = new HeaderBar(this);
        bar.setBackButton(this, this.getResources()
                        .getDrawable(R.drawable.back), "发现"
        );
        // The last two strings match the tab handlers personal and merchant below.
        bar.setTab(this, "个人", "商家", "personal", "merchant");
        this.setHeaderBar(bar.getBar());
    }

    public void personal(View v) {
        contacts_lv.setAdapter(pAdapter);
    }

    public void merchant(View v) {
        contacts_lv.setAdapter(cAdapter);
    }

    // Requests the person panel. On code 200 the adapter's contents are replaced, and a null info
    // gives an empty list that clears the panel. Other codes leave the panel unchanged, and JSON
    // errors are only printed.
    public void refreshPData() {
        RequestParams params = new RequestParams();
        params.put("uid", acc.getUid());
        params.put("token", acc.getToken());
        params.put("panelType", "person");
        contactsService.getList(params, new JsonHttpResponseHandler() {
            @Override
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
                        // Guards against a response arriving while no adapter exists.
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

    // Same flow as refreshPData with panelType company, feeding cAdapter, without logging the raw
    // array.
    public void refreshCData() {
        RequestParams params = new RequestParams();
        params.put("uid", acc.getUid());
        params.put("token", acc.getToken());
        params.put("panelType", "company");
        contactsService.getList(params, new JsonHttpResponseHandler() {
            @Override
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

    /**
     * 添加好友
     */
    public void addFriendClick(View v) {
        Intent intent = new Intent(this, SearchFriendActivity.class);
        intent.putExtra("searchType", "all");
        startActivityRightTranslation(intent);
    }

    /**
     * 通讯录跳转到更进一步的人物信息
     */
    @SuppressWarnings("unchecked")
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header rows. With the one header, position 0 gives p = -1
        // and is ignored, and position 3 maps to list index 2.
        int p = position - contacts_lv.getHeaderViewsCount();
        if (p >= 0) {
            // Once a header is added, getAdapter returns a HeaderViewListAdapter. Unwrapping it
            // gives whichever panel adapter is showing.
            IndexAdapter adapter = (IndexAdapter) ((HeaderViewListAdapter) contacts_lv.getAdapter()).getWrappedAdapter();
            Contact contact = (Contact) adapter.getList().get(p);
            Intent intent = new Intent();
            // Types 1 to 4 pick PInfoActivity, CInfoActivity, GInfoActivity and KInfoActivity in
            // that order.
            if (contact.getType() == 1) {
                intent.setClass(this, PInfoActivity.class);
            } else if (contact.getType() == 2) {
                intent.setClass(this, CInfoActivity.class);
            } else if (contact.getType() == 3) {
                intent.setClass(this, GInfoActivity.class);
            } else if (contact.getType() == 4) {
                intent.setClass(this, KInfoActivity.class);
            }
            // The uid is sent as a String extra.
            intent.putExtra("uid", contact.getUid() + "");
            startActivityRightTranslation(intent);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        BusProvider.getEventBusInstance().unregister(this);
    }

}
