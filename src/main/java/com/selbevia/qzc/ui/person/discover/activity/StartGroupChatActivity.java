/*
 * Loads a contact list into a checkable IndexAdapter and, when confirmed, creates a chat group
 * from the checked rows. getDatas fetches the list through ContactsService, builds the adapter on
 * the first successful load and refreshes it on later loads. confirm collects the checked row
 * positions and requires at least two. It turns each position into a member id of "qzc" plus the
 * uid, then calls the Hyphenate group manager on a worker thread.
 */
package com.selbevia.qzc.ui.person.discover.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.service.contacts.ContactsService;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.person.discover.adapter.IndexAdapter;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始群聊
 */
@SuppressLint("UseSparseArrays")
public class StartGroupChatActivity extends BaseActivity {

    @ViewInject(id = R.id.group_lv)
    private ListView group_lv;
    private ContactsService contactsService;
    /**
     * Null until the first successful load; onCreate and confirm both test for that.
     */
    private IndexAdapter indexAdapter;
    /**
     * Replaced with a new list on each successful load.
     */
    protected ArrayList<Contact> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_group_chat);
        this.setFinishAnim(BaseActivity.TRANSLATION_LEFT);
        contactsService = new ContactsServiceImpl();
        initBar();
        // Loads the list when no adapter exists; otherwise it reattaches the existing one.
        if (indexAdapter == null) {
            getDatas();
        } else {
            group_lv.setAdapter(indexAdapter);
        }
    }

    /**
     * 初始化自定义标题
     */
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("发起群聊");
        bar.setBackButton(this, null, "取消");

        // Each entry pairs a button label with the name of its handler method, here confirm.
        ArrayList<Object[]> rightList = new ArrayList<>();
        rightList.add(new Object[]{"确定", "confirm"});
        bar.setRightButton(this,rightList);
        this.setHeaderBar(bar.getBar());
    }

    // 点击事件
    public void confirm(View v) {
        showLog("确定");
        List<Integer> listItemID = new ArrayList<Integer>();
        listItemID.clear();
        // mChecked is read by row index, and the rows are the adapter's sorted copy of datas.
        // Before the list has loaded nothing is checked.
        int count = indexAdapter == null ? 0 : indexAdapter.mChecked.size();

        // Collects the indexes whose check flag is set. For example, rows 0, 2 and 5 checked give
        // [0, 2, 5].
        for (int i = 0; i < count; i++) {
            if (indexAdapter.mChecked.get(i)) {
                // 获取选中的ID
                listItemID.add(Integer.valueOf(i));
            }
        }
        // 群组成员
        if (listItemID.size() <= 1){
            // With fewer than two rows checked, only the toast is shown and no group is created.
            ToastUtils.showShort("至少选择2个人");
        }else {
            // Member i comes from the row at the i-th checked position, so a uid of 17 becomes
            // "qzc17".
            String[] allMembers = new String[listItemID.size()];
            for (int i = 0; i < listItemID.size(); i++) {
                allMembers[i] = "qzc" + ((Contact) indexAdapter.getList().get(listItemID.get(i))).getUid();
            }

            // The group allows up to 200 members and uses the public open-join style.
            EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
            option.maxUsers = 200;
            option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
            for (int count1 = 0; count1 < allMembers.length; count1++) {
                System.out.println(allMembers[count1]);

            }
            // The blocking chat call runs on a worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The count in the group name is the checked count plus one, so three
                        // checked rows give "群聊(4)".
                        int num = listItemID.size() + 1;
                        // Description and reason are passed empty; a HyphenateException is only
                        // printed.
                        EMClient.getInstance().groupManager().createGroup("群聊(" + num + ")", "", allMembers, "", option);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Sends an empty parameter set. On code 200 it rebuilds datas, and a null info gives an empty
     * list. The first load creates and attaches the adapter, and later loads pass the new list to
     * it.
     */
    private void getDatas() {
        RequestParams params = new RequestParams();
        contactsService.getList(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        boolean flag = response.isNull("info");
                        // The adapter sorts its own copy of this list; confirm reads that copy by
                        // row position.
                        datas = new ArrayList<Contact>();
                        if (!flag) {
                            JSONArray info = response.getJSONArray("info");
                            showLog(info.toString());
                            datas.addAll(JSON.parseArray(info.toString(), Contact.class));
                        }
                        if (indexAdapter == null) {
                            // Maps each row view id to a single Contact field. The rows are
                            // indexed by name.
                            HashMap<Integer, String> map = new HashMap<Integer, String>();
                            map.put(R.id.startGroup_Name, "name");
                            map.put(R.id.startGroup_Signer, "signer");
                            map.put(R.id.startGroup_Avatar, "pic");
                            indexAdapter = new IndexAdapter(StartGroupChatActivity.this, datas, "name", R.layout.activity_start_group_chat_item, map);
                            group_lv.setAdapter(indexAdapter);

                        } else {
                            indexAdapter.notifyDataSetChanged(datas);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
