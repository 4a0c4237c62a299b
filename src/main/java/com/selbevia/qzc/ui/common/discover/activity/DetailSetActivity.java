/*
 * Shows the settings screen for one contact passed in as the "details" extra: a blacklist toggle,
 * a nickname editor and a delete-friend button. On start it reads the server blacklist to set the
 * toggle, and hides the blacklist row for type 3 contacts. Toggling updates the HuanXin blacklist
 * first and calls the server only if that succeeds. Blacklist edits and deletion both refresh the
 * first open contacts screen. The activity registers on the event bus in onCreate and unregisters
 * in onDestroy, and receives nickname changes from the editor through it.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.BlackUser;
import com.selbevia.qzc.bean.CDetails;
import com.selbevia.qzc.bean.Details;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.service.contacts.ContactsService;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.service.huanxin.HuanXinServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.discover.activity.CContactsActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.KContactsActivity;
import com.selbevia.qzc.ui.person.discover.activity.PContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSetActivity extends BaseActivity {


	@ViewInject(id = R.id.black)
	private RelativeLayout black;

	/**
	 * 详细信息
	 */
	private Details details;

	/**
	 * 黑名单按钮
	 */
	@ViewInject(id = R.id.joinBlack, click = "joinBlack")
	private ToggleButton joinBlack;

	@ViewInject(id = R.id.pSetNickName, click = "pSetNickNameClick")
	private TextView pSetNickName;

	@ViewInject(id = R.id.deleteFriend, click = "deleteFriendClick")
	private Button deleteFriend;
	
    /**
     * Each screen creates its own services: contactsService sends the HTTP requests, and
     * huanXinService changes the contact's HuanXin account.
     */
    private ContactsService contactsService = new ContactsServiceImpl();
    private HuanXinService huanXinService = new HuanXinServiceImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_details_p_set);
		// Every later step reads this object, so the screen needs the "details" extra. For type 2
		// contacts it is a CDetails, and its boss uid is the account that gets blacklisted.
		details = (Details) getIntent().getSerializableExtra("details");
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		// Type 3 contacts get no blacklist row and skip the server lookup.
		if(details.getType()==3){
			black.setVisibility(View.GONE);
		}else{
			initBlackButton();
		}
	}

	/**
	 * 初始化黑名单
	 */
	private void initBlackButton() {
		// Starts unchecked, so it stays off when the contact is not found or the request fails. It
		// is switched on only when the returned list contains a match.
		joinBlack.setChecked(false);
		RequestParams params = new RequestParams();
		// The query asks for the blacklist of the signed-in account, and the contact's id is then
		// looked up in that list.
		params.put("toUid",
				AccountManager.getInstance().getCurrentAccount().getUid());
		contactsService.getBlacklist(
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 200) {
								if (!response.isNull("info")) {
									List<BlackUser> list = JSON.parseArray(
											response.getString("info"),
											BlackUser.class);
									int i = 0;
									// Type 2 contacts are matched by their boss uid and all others
									// by their own uid, the same choice joinBlack makes.
									if(details.getType()==2){
										i = ((CDetails)details).getBossUid();
									}else{
										i = details.getUid();
									}
									// Stops at the first match; an empty list leaves the toggle
									// off.
									for (BlackUser black : list) {
										if (black.getUid() == i) {
											joinBlack.setChecked(true);
											break;
										}
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 加入或者解除黑名单
	 */
	public void joinBlack(View v) {
		// The uid is chosen as in initBlackButton, so the toggle's initial state and the change it
		// makes refer to the same account.
		final int i ;
		if(details.getType()==2){
			i = ((CDetails)details).getBossUid();
		}else{
			i = details.getUid();
		}
		// The ToggleButton has already flipped when this click handler runs, so isChecked is the
		// state the user asked for: true means add to the blacklist.
		final boolean setBlacklist = joinBlack.isChecked();
		final JsonHttpResponseHandler callback = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only a 200 code flips the toggle to the new state and refreshes the contacts
					// screen. Any other code leaves the toggle showing the old state.
					if (response.getInt("code") == 200) {
						//成功
						joinBlack.setChecked(!joinBlack.isChecked());
						refresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Offline, HttpUtil calls only this, so the dialog is closed here too.
				closeLading();
			}
		};
		showLoading();
		//选中,拉入黑名单
		joinBlack.setChecked(!joinBlack.isChecked());
		if(setBlacklist){
			// The server's editFriend call runs only from this callback and only when success is
			// true. A failed HuanXin update therefore leaves the server unchanged and just closes
			// the loading dialog.
			huanXinService.addUserToBlackList("qzc" + i, true, new HuanXinService.CallBack() {
				@Override
				public void callBack(boolean success, Bundle data) {
					if(success){
						// toUid and setBlacklist tell the server which contact to change and in
						// which direction, matching the HuanXin change just made.
						RequestParams params = new RequestParams();
						params.put("toUid",i);
						params.put("setBlacklist", setBlacklist);
						contactsService.editFriend(params, callback);
					} else {
						closeLading();
					}
				}
			});
		}else{
			// Removal follows the add path: HuanXin first, then the same editFriend call with
			// setBlacklist false.
			huanXinService.removeUserFromBlackList("qzc" + i, new HuanXinService.CallBack() {				
				@Override
				public void callBack(boolean success, Bundle data) {
					if(success){
						RequestParams params = new RequestParams();
						params.put("toUid",i);
						params.put("setBlacklist", setBlacklist);
						contactsService.editFriend(params, callback);
					} else {
						closeLading();
					}
				}
			});
		}
	}
	
	/**
	 * 从黑名单中移除或者拉入黑名单成功,刷新liatView
	 */
	private void refresh(){
		// Checks PContactsActivity, CContactsActivity and KContactsActivity in that order and
		// refreshes both lists of the first one found. Because of the returns, at most one screen
		// is refreshed, and none if no such screen is open.
		Activity activity = ActivityTaskManager.getInstance().getActivity(PContactsActivity.class);
		if(activity!=null){
			((PContactsActivity)activity).refreshPData();
			((PContactsActivity)activity).refreshCData();
			return;
		}
		activity = ActivityTaskManager.getInstance().getActivity(CContactsActivity.class);
		if(activity!=null){
			((CContactsActivity)activity).refreshPData();
			((CContactsActivity)activity).refreshCData();
			return;
		}
		activity = ActivityTaskManager.getInstance().getActivity(KContactsActivity.class);
		if(activity!=null){
			((KContactsActivity)activity).refreshPData();
			((KContactsActivity)activity).refreshCData();
			return;
		}
	}

	/**
	 * Handles bus messages on the main thread. A what value of 3 carries the new nickname string,
	 * which is stored in details so the next nickname edit starts from it. Other codes are
	 * ignored.
	 */
	public void onEventMainThread(Message event) {
		switch (event.what) {
		case 3:
			String nickName = (String) event.obj;
			details.setNickName(nickName);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置昵称
	 */
	public void pSetNickNameClick(View v) {
		// Passes the current details so the editor starts from them. The new nickname comes back
		// through onEventMainThread, not through an activity result.
		Intent intent = new Intent(this, ModifyNickNameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("details", details);
		intent.putExtras(bundle);
		startActivityRightTranslation(intent);
	}

	/**
	 * 删除好友
	 * 
	 * @param v
	 */
	public void deleteFriendClick(View v) {
		RequestParams params = new RequestParams();
		// Deletion always uses details.getUid(), even for type 2 contacts whose blacklist entry
		// uses the boss uid.
		params.put("toUid", details.getUid());
		contactsService.delFriend(params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// For any code other than 200 nothing happens and the screen stays
							// open.
							if (response.getInt("code") == 200) {
								ToastUtils.showShort("删除成功");
								refresh();
								// 环信删除好友
								HuanXinService huanXinService = new HuanXinServiceImpl();
								// The HuanXin contact name is "qzc" followed by the uid, as in the
								// blacklist calls. The callback ignores the result and the steps
								// below run without waiting for it.
								huanXinService.deleteContact("qzc"+details.getUid(),new HuanXinService.CallBack() {
									@Override
									public void callBack(boolean success, Bundle data) {
									}
								});
								// Asks ActivityTaskManager to remove this screen and the four info
								// screens listed below.
								ActivityTaskManager.getInstance().removeActivity(DetailSetActivity.class);
								ActivityTaskManager.getInstance().removeActivity(PInfoActivity.class);
								ActivityTaskManager.getInstance().removeActivity(KInfoActivity.class);
								ActivityTaskManager.getInstance().removeActivity(CInfoActivity.class);
								ActivityTaskManager.getInstance().removeActivity(GInfoActivity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 设置标题栏
	 */
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("资料设置");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"详细资料");
		setHeaderBar(bar.getBar());
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering nickname messages to
		// this activity.
		BusProvider.getEventBusInstance().unregister(this);
	}
	
}
