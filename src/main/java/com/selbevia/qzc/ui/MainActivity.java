/*
 * Keeps the four tabs in step with the active account and with chat. onResume and the LOGINSUCCESS
 * event run applyAccount, which rebuilds the tabs through dropTabs when the stored type differs
 * from builtType. select then shows the current tab, creating its fragment from newTab only when
 * needed. Chat messages and PUSH_UPDATE events refresh the info tab through its tag.
 * fetchFriendInfo feeds the discover tab's dot through its arguments at creation, or directly once
 * it has a view.
 */
package com.selbevia.qzc.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.common.info.fragment.InfoListFragment;
import com.selbevia.qzc.ui.common.tehui.fragment.TehuiFragment;
import com.selbevia.qzc.ui.company.discover.fragment.CDiscoverFragment;
import com.selbevia.qzc.ui.company.me.fragment.MeCFragment;
import com.selbevia.qzc.ui.kefu.discover.fragment.KDiscoverFragment;
import com.selbevia.qzc.ui.kefu.me.fragment.MeKFragment;
import com.selbevia.qzc.ui.person.discover.fragment.PDiscoverFragment;
import com.selbevia.qzc.ui.person.me.fragment.MePFragment;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.EaseNotifier;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.LocationManager;
import com.selbevia.qzc.widget.dragview.FloatWindow;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The tab host: 消息, 特惠, 发现 and 我. The last two are the P, C or K fragments for the stored
 * account type (none means P). Fragments are tagged "tab0".."tab3" and all rebuilt whenever the
 * type differs from the one they were built for. Also routes incoming chat messages.
 */
public class MainActivity extends BaseActivity implements EMMessageListener {
	private static final String TAB = "tab";

	@ViewInject(id = R.id.tab_info, click = "showInfo")
	private TextView tab_info;
	@ViewInject(id = R.id.tab_tehui, click = "showTehui")
	private TextView tab_tehui;
	@ViewInject(id = R.id.tab_discover, click = "showDiscover")
	private TextView tab_discover;
	@ViewInject(id = R.id.tab_me, click = "showMe")
	private TextView tab_me;
	@ViewInject(id = R.id.unread_info)
	private View unread_info;

	/**
	 * Index of the shown tab, 0 to 3; kept across rebuilds and set to 0 by a notification intent.
	 */
	private int current = 0;
	/** Account type the tabs were built for; null means they must be rebuilt. */
	private String builtType;
	/**
	 * Last friend-circle flag from the server; handed to a discover fragment created later,
	 * because that fragment may not exist when the reply arrives.
	 */
	private boolean hasFriendInfo;
	private FloatWindow floatWindow;
	private RoleService roleService = new RoleServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		BusProvider.getEventBusInstance().register(this);
		// The chat listener is removed in onDestroy; until then every received message passes
		// through onMessageReceived.
		EMClient.getInstance().chatManager().addMessageListener(this);
		// One fix at start: HttpUtil then sends the position, and the offers reload with it.
		LocationManager.getInstance().getLocation(new LocationManager.LocationCallBack() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				Message msg = Message.obtain();
				msg.what = Envs.LOCATION_OVER;
				BusProvider.getEventBusInstance().post(msg);
			}

			@Override
			public void onFail() {
			}
		}, true);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent rather than the one that first
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// The identity changed elsewhere: rebuild on resume and log in to chat again.
		if (intent.getBooleanExtra("switchAccout", false)) {
			// Clearing builtType makes the next applyAccount rebuild every tab even when the type
			// string is unchanged.
			builtType = null;
			reloginChat();
		}
		if (intent.getBooleanExtra("notification", false)) {
			// Only the index is set here; the select(current) run by the following onResume shows
			// tab 0.
			current = 0;
			refreshUIWithMessage(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so an account switched elsewhere shows here without
		// any event.
		swicthCallBack();
	}

	@Override
	protected void onPause() {
		// The bubble belongs to this window.
		if (floatWindow != null) {
			floatWindow.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BusProvider.getEventBusInstance().unregister(this);
		EMClient.getInstance().chatManager().removeMessageListener(this);
		super.onDestroy();
	}

	public void onEventMainThread(Message msg) {
		// isFinishing keeps fragments from being built into an activity that is already closing.
		if (msg.what == Envs.LOGINSUCCESS && !isFinishing()) {
			// Login or identity change.
			applyAccount();
		} else if (msg.what == Envs.PUSH_UPDATE) {
			refreshUIWithMessage(true);
			fetchFriendInfo();
		}
	}

	public void showInfo(View v) {
		select(0);
	}

	public void showTehui(View v) {
		select(1);
	}

	public void showDiscover(View v) {
		select(2);
	}

	public void showMe(View v) {
		select(3);
	}

	public void updateUnreadLabel(boolean hasUnread) {
		unread_info.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
	}

	/** Reloads the conversations (and the unread label) once the info tab has its view. */
	public void refreshUIWithMessage(boolean isRefresh) {
		Fragment info = getFragmentManager().findFragmentByTag(TAB + 0);
		// The fragment exists only once tab 0 has been selected, and its view only after creation,
		// so refreshes before that are dropped.
		if (info != null && info.getView() != null) {
			((InfoListFragment) info).refresh(isRefresh);
		}
	}

	/**
	 * Drops every tab and the bubble; the tabs are built again for whatever account is stored when
	 * this screen resumes or swicthCallBack runs.
	 */
	public void logOut() {
		if (floatWindow != null) {
			floatWindow.dismiss();
		}
		updateUnreadLabel(false);
		hasFriendInfo = false;
		// dropTabs also clears builtType, so the next applyAccount rebuilds even for the same
		// type.
		dropTabs();
	}

	/**
	 * Matches the tabs, the bubble and the discover dot to the stored account. FloatWindow calls
	 * it right after AccountManager.switchAccount; onResume too.
	 */
	public void swicthCallBack() {
		applyAccount();
		updateFloatWindow();
		fetchFriendInfo();
	}

	private void applyAccount() {
		String type = AccountManager.getInstance().getType();
		// A null builtType, left by a drop or a switch intent, never equals the type and so always
		// counts as changed.
		if (!type.equals(builtType)) {
			dropTabs();
			builtType = type;
		}
		// current is kept, so after a switch the same tab index shows with the new account's
		// fragment.
		select(current);
	}

	private void select(int index) {
		current = index;
		TextView[] tabs = {tab_info, tab_tehui, tab_discover, tab_me};
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Creates the chosen tab if needed, hides every other existing one and colours the labels
		// to match; tabs never visited get no fragment.
		for (int i = 0; i < tabs.length; i++) {
			Fragment f = fm.findFragmentByTag(TAB + i);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.main_container, newTab(i), TAB + i);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.blue_normal : R.color.gray_99));
		}
		// Also called while another screen is on top (logout, switch, showMe).
		ft.commitAllowingStateLoss();
		// Running the transaction at once lets callers find the fragment by tag straight
		// afterwards, as refreshUIWithMessage and fetchFriendInfo do.
		fm.executePendingTransactions();
	}

	private void dropTabs() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < 4; i++) {
			Fragment f = fm.findFragmentByTag(TAB + i);
			if (f != null) {
				ft.remove(f);
			}
		}
		ft.commitAllowingStateLoss();
		// Done at once so that a select later in the same call finds no stale fragment under the
		// same tag and adds a new one.
		fm.executePendingTransactions();
		builtType = null;
	}

	private Fragment newTab(int i) {
		if (i == 0) {
			return new InfoListFragment();
		} else if (i == 1) {
			return new TehuiFragment();
		} else if (i == 2) {
			// Any type other than C or K, including null, gets the person fragment.
			Fragment discover = "C".equals(builtType) ? new CDiscoverFragment()
					: "K".equals(builtType) ? new KDiscoverFragment() : new PDiscoverFragment();
			Bundle args = new Bundle();
			// The flag is fixed at creation; later changes reach the fragment only through
			// updateFriendCircleUI in fetchFriendInfo.
			args.putBoolean("hasFriendInfo", hasFriendInfo);
			discover.setArguments(args);
			return discover;
		}
		return "C".equals(builtType) ? new MeCFragment()
				: "K".equals(builtType) ? new MeKFragment() : new MePFragment();
	}

	/** The bubble shows while a person account has a company or office beside it, naming the identity a tap switches to. */
	private void updateFloatWindow() {
		AccountManager am = AccountManager.getInstance();
		if (am.getPAccount() != null && (am.getCAccount() != null || am.getKAccount() != null)) {
			if (floatWindow == null) {
				floatWindow = new FloatWindow(this);
			}
			// The label names the other identity: a person account shows 企业 when a company account
			// exists, else 客服, and any non-P type shows 个人.
			floatWindow.show("P".equals(am.getType()) ? (am.getCAccount() != null ? "企业" : "客服") : "个人");
		} else if (floatWindow != null) {
			floatWindow.dismiss();
		}
	}

	/** The discover tab's friend-circle dot: friendCircleMsg "1". */
	private void fetchFriendInfo() {
		// Without a server login no request is sent and the dot keeps its last value.
		if (!AccountManager.getInstance().isServerLogin()) {
			return;
		}
		HttpUtil.setNextNoShowLoading(false);
		roleService.getUserSinglePushMsg(new RequestParams(), new FastJsonCallBack<PushInfo>() {
			@Override
			public void onSuccess(PushInfo pushInfo) {
				if (pushInfo == null) {
					return;
				}
				// Any value but "1", null included, clears the dot.
				hasFriendInfo = "1".equals(pushInfo.getFriendCircleMsg());
				Fragment f = getFragmentManager().findFragmentByTag(TAB + 2);
				// Without a discover view the flag is only stored for the next newTab.
				if (f == null || f.getView() == null) {
					return;
				}
				if (f instanceof PDiscoverFragment) {
					((PDiscoverFragment) f).updateFriendCircleUI(hasFriendInfo);
				} else if (f instanceof CDiscoverFragment) {
					((CDiscoverFragment) f).updateFriendCircleUI(hasFriendInfo);
				} else {
					((KDiscoverFragment) f).updateFriendCircleUI(hasFriendInfo);
				}
			}
		});
	}

	private void reloginChat() {
		// Logout and then login run in sequence; login starts whether or not logout succeeded, and
		// the list reloads only when login succeeds.
		AccountManager.getInstance().logoutHx(new HuanXinService.CallBack() {
			@Override
			public void callBack(boolean success, Bundle data) {
				AccountManager.getInstance().loginHx(new HuanXinService.CallBack() {
					@Override
					public void callBack(boolean success, Bundle data) {
						if (success) {
							refreshUIWithMessage(true);
						}
					}
				});
			}
		});
	}

	private ConversationActivity openChat() {
		return (ConversationActivity) ActivityTaskManager.getInstance().getActivity(ConversationActivity.class);
	}

	/** New chat messages: to the open chat, else a tone; then the conversation list reloads. */
	@Override
	public void onMessageReceived(final List<EMMessage> messages) {
		// The real SDK calls from its own thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With a chat screen open the messages go to it and no tone plays; otherwise each
				// message gets its own tone.
				ConversationActivity chat = openChat();
				if (chat != null) {
					chat.onMessageReceived(messages);
				} else {
					for (EMMessage message : messages) {
						EaseNotifier.getInstance(QzcApplication.appContext).vibrateAndPlayTone(message);
					}
				}
				Message msg = Message.obtain();
				msg.what = Envs.REFRESH_CONVERATION;
				BusProvider.getEventBusInstance().post(msg);
			}
		});
	}
}
