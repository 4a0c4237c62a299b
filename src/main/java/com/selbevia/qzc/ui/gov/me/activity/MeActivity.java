/*
 * Government account's "me" screen: it shows the avatar, name and number of the current account,
 * and offers entries for the organisation profile, its own posts, agency selection, system
 * messages and settings. A red dot marks unseen system messages by comparing the id of the newest
 * push message, fetched one item at a time, with the last id stored per uid in preferences.
 * Opening the system messages stores that id, which clears the dot. The activity registers on the
 * event bus in onCreate and unregisters in onDestroy; a PUSH_UPDATE event or a notification intent
 * fetches the newest message again. Pressing back twice within two seconds closes the screen.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.GActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.info.activity.SystemInfoListActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 政府 "我"界面
 */

public class MeActivity extends BaseActivity {
	
	// 头像
	@ViewInject(id=R.id.me_qiyeAvatar)
	private ImageView me_qiyeAvatar;
	
	// 名字
	@ViewInject(id=R.id.me_qiyeName)
	private TextView me_qiyeName;
	
	// 仟城号
	@ViewInject(id=R.id.me_qiyeQianNum)
	private TextView me_qiyeQianNum;
	
	// 机构信息
	@ViewInject(click="goGInfo",id=R.id.me_goGInfo)
	private LinearLayout me_goGInfo;
	
	@ViewInject(click = "fbdtClick", id = R.id.fbdt)
	private LinearLayout fbdt;
	
	@ViewInject(id=R.id.img_red_circle)
	private ImageView img_red_circle;
	
	@ViewInject(click = "xzjg" ,id = R.id.xzjg)
	private LinearLayout xzjg;
	
	@ViewInject(click = "xtxx" ,id = R.id.xtxx)
	private LinearLayout xtxx;
	
	// 设置
	@ViewInject(click="settingClick", id=R.id.setting)
	private LinearLayout setting;
	
	private RoleService roleService = new RoleServiceImpl();
	
	/**
	 * Re-read in onResume and replaced after a fresh profile fetch; it backs the header views and
	 * the navigation extras.
	 */
	private GAccount acc;
	
	/**
	 * Read once in onCreate; its uid is part of the preference key for the last seen message id.
	 */
	private Account account = null;
	
	/**
	 * Newest push message, or null until a fetch returns one.
	 */
	private PushMessage pushMessage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_me_g);
		initBar();
		
		account = AccountManager.getInstance().getCurrentAccount();
		
		getLastPushData();
	}
	
	/**
	 * 获取最后一条 消息数据
	 */
	private void getLastPushData() {
		HttpUtil.setNextNoShowLoading(false);
		RequestParams params = new RequestParams();
		// One item per page, so only the newest message is fetched.
		params.put("pageSize", 1);
		roleService.getPushMessageRecord(params, new FastJsonCallBack<PushInfo>(){

			@Override
			public void onSuccess(PushInfo pushInfo) {
				// The dot is hidden first, so it stays hidden when there are no messages.
				img_red_circle.setVisibility(View.GONE);
				if (pushInfo != null) {
					List<PushMessage> msg = pushInfo.getMsg();
					if (msg != null && msg.size() > 0) {
						pushMessage = msg.get(0);
						resetCircle();
					}
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}
		});
	}
	
	/**
	 * Called on the main thread by the event bus for posted Messages; only PUSH_UPDATE is handled
	 * here.
	 */
	public void onEventMainThread(Message message) {
		switch (message.what) {
		case Envs.PUSH_UPDATE:
			getLastPushData();
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents marked as coming from a notification trigger a refetch.
		boolean fromNotification = intent.getBooleanExtra("notification", false);
		if (fromNotification) {
			getLastPushData();
		}
	}
	
	private void initBar(){
		HeaderBar bar = new HeaderBar(this);
		setHeaderBar(bar.getBar());
		bar.setTitle("我");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cast to GAccount because this screen serves government accounts; re-reading on each
		// resume picks up account changes made while the screen was away.
		acc=(GAccount) AccountManager.getInstance().getCurrentAccount();
		initView();
		resetCircle();
	}
	
	/**
	 * 有未查看的新消息时显示红点
	 */
	private void resetCircle() {
		// The default 0 means that when nothing is stored, any message with a positive id shows
		// the dot; for example, with 12 stored and a newest id of 15, the dot shows.
		int msgId = PreferenceManager.getInstance().getPreferencesforInt(Envs.viewInfo + account.getUid(), 0);
		if (pushMessage != null && Integer.valueOf(pushMessage.getId()) > msgId) {
			img_red_circle.setVisibility(View.VISIBLE);
		} else {
			img_red_circle.setVisibility(View.GONE);
		}
	}
	
	private void initView(){
		// An empty picture address falls back to the default avatar drawable.
		if(acc.getPic().equals("")){
			me_qiyeAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_avatar));
		}else{
			ImageUtils.getInstance().displayFilletImage(me_qiyeAvatar, acc.getPic());
		}
		
		me_qiyeName.setText(acc.getName());
		me_qiyeQianNum.setText("仟城号:"+acc.getUid());
	}
	
	public void goGInfo(View v){
		RequestParams params = new RequestParams();
		params.put("toUid", acc.getUid());
		params.put("isFriend", true);
		// Fetches fresh organisation data and caches it before GInfoActivity opens; a non-200
		// code, a parse error or a network failure leaves the screen as it is.
		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						GAccount g=JSON.parseObject(response.getJSONObject("info").getString("gov"), GAccount.class);
						acc=g;
						AccountManager.getInstance().updateAccount(acc);
						Intent in=new Intent(MeActivity.this,GInfoActivity.class);
						startActivityRightTranslation(in);
					} 
				} catch (JSONException e) {
					e.printStackTrace();	
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
		});
	}

	public void fbdtClick(View v) {
		Intent in = new Intent(this, HomeActivity1.class);
		// Sent as a string, together with type "G" and the display name.
		in.putExtra("toUid", "" + acc.getUid());
		in.putExtra("type", "G");
		in.putExtra("name", acc.getName());
		startActivityRightTranslation(in);
	}
	
	public void xzjg(View view) {
		Intent intent = new Intent(this, GActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 触发系统消息界面
	 * @param view
	 */
	public void xtxx(View view) {
		if (pushMessage != null) {
			// Records the newest id as seen, so resetCircle hides the dot when the screen resumes.
			PreferenceManager.getInstance().setPreferencesforInt(Envs.viewInfo + account.getUid(), Integer.valueOf(pushMessage.getId()));
		}
		Intent intent = new Intent(this, SystemInfoListActivity.class);
		startActivity(intent);
	}
	
	public void settingClick(View v){
		Intent in=new Intent(this,GSetActivity.class);
		startActivityRightTranslation(in);
	}
	
	private Toast exitToast = null;
	private long exitTime = 0;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// For example, a first press shows the toast and starts the clock; a second press
			// within 2000 ms finishes the screen, while a later one shows the toast again and
			// restarts the clock.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				if (exitToast == null) {
					// Built once with the application context and reused for every later press.
					exitToast = Toast.makeText(QzcApplication.appContext, "再按一次退出仟座城应用",
							Toast.LENGTH_SHORT);
				}
				exitToast.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			r = super.onKeyUp(keyCode, event);
		}
		return r;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the exit hint so it does not stay on screen after this activity is gone.
		if (exitToast != null) exitToast.cancel();
		BusProvider.getEventBusInstance().unregister(this);
	}

}
