/*
 * Company-side settings screen that wires the injected rows to click handlers: toggle
 * do-not-disturb, clear the cache, open the web help pages, open account security or
 * personal-profile creation, and log out. onResume re-reads the current CAccount into acc and,
 * when there is one, initView repaints the toggle, cache size and profile label from it, so every
 * handler that reads acc depends on onResume having run. The do-not-disturb handler and cache
 * clearing both end by repainting through that same path. Logout goes through a prompt action
 * sheet whose dismissal clears the backdrop opened before it was shown.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.AppManager;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifyAccSafetyActivity;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CSetActivity extends BaseActivity implements PopupWindow.OnDismissListener {
	/**
	 * Replaced on each onResume with the account manager's current account, so it reflects edits
	 * saved by other screens.
	 */
	private CAccount acc;
	private RoleService roleService = new RoleServiceImpl();
	// 缓存大小
	@ViewInject(id = R.id.c_cache)
	private TextView c_cache;
	// 关于仟座城
	@ViewInject(click = "aboutQZCClick", id = R.id.c_aboutQZC)
	private RelativeLayout c_aboutQZC;
	// 帮助与反馈
	@ViewInject(click = "helpFeedbackClick", id = R.id.c_help_feedback)
	private RelativeLayout c_help_feedback;
	// 退出登录
	@ViewInject(click = "logoutClick", id = R.id.c_logout)
	private TextView c_logout;
	// 修改帐号安全
	@ViewInject(click = "cAccSafetyClick", id = R.id.cAccSafety)
	private TextView cAccSafety;
	@ViewInject(click = "clearCacheClick", id = R.id.c_clearCache)
	private RelativeLayout c_clearCache;
	// 添加个人信息
	@ViewInject(click = "addPOrSwitchInfoClick", id = R.id.addPOrSwitchInfoClick)
	private TextView addPOrSwitchInfoClick;
	// 消息免打扰
	@ViewInject(click = "changeIsDisturb", id = R.id.cIsDisturb)
	private ToggleButton cIsDisturb;

	/**
	 * Built once in onCreate and shown by logoutClick; this activity is its dismiss listener and
	 * closes the backdrop then.
	 */
	private ActionSheet logoutListSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_c);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		initLogoutList();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("设置");
		bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), null);
		this.setHeaderBar(bar.getBar());
	}

	public void changeIsDisturb(View v) {
		RequestParams params = new RequestParams();
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		// The toggle already shows the user's new choice here, so checked sends 1 and unchecked
		// sends 2. This matches initView, where a stored value of 1 means checked.
		params.put("noDisturb", cIsDisturb.isChecked() ? 1 : 2);
		// 请求成功后才真正切换状态
		cIsDisturb.setChecked(!cIsDisturb.isChecked());
		roleService.setConf(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						// Flips between 1 and 2 rather than copying the sent value, then saves the
						// account so the onResume call below reads the new state.
						acc.setNoDisturb(acc.getNoDisturb() == 1 ? 2 : 1);
						AccountManager.getInstance().updateAccount(acc);
						CSetActivity.this.onResume();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		if (acc != null)
			initView();
	}

	private void initLogoutList() {
		ArrayList<String[]> list = new ArrayList<>();
		// The first entry has no action name and only shows the notice text; the second entry
		// names the public logout method below.
		list.add(new String[] { "退出不会清除任何数据,下次依旧可以使用这个账号", null });
		list.add(new String[] { "退出登录", "logout" });
		logoutListSheet = ActionSheet.createPromptActionSheet(this, list);
		logoutListSheet.setOnDismissListener(this);
	}

	public void logout() {
		logoutListSheet.dismiss();
		AccountManager.getInstance().logoutAll();
		// Relies on MainActivity being registered with the task manager; its logOut runs after all
		// accounts have been cleared.
		MainActivity mainActiviy = (MainActivity) ActivityTaskManager.getInstance().getActivity(MainActivity.class);
		mainActiviy.logOut();
		ActivityTaskManager.getInstance().removeActivity(CSetActivity.class);
	}

	public void cAccSafetyClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyAccSafetyActivity.class);
		startActivityRightTranslation(intent);
	}

	public void clearCacheClick(View v) {
		showLog("清除缓存");
		AppManager.clearCache();
		initView();
	}

	public void aboutQZCClick(View v) {
		Intent in = new Intent(this, ShowWebActivity.class);
		in.putExtra("title", "关于仟座城");
		in.putExtra("backText", "返回");
		in.putExtra("url", "https://www.app-site.example/app/help/about");
		startActivityRightTranslation(in);
	}

	public void addPOrSwitchInfoClick(View v) {
		// Opens the add screen only while no personal account exists; otherwise a toast says one
		// already exists.
		if (AccountManager.getInstance().getPAccount() == null) {
			// 添加个人信息
			Intent in = new Intent(this, AddPAccountActivity.class);
			startActivityRightTranslation(in);
		} else
			ToastUtils.showShort("已有个人身份");
	}

	public void helpFeedbackClick(View v) {
		Intent in = new Intent(this, ShowWebActivity.class);
		in.putExtra("title", "帮助与反馈");
		in.putExtra("backText", "返回");
		in.putExtra("url", "https://www.app-site.example/app/help/index");
		startActivityRightTranslation(in);
	}

	public void logoutClick(View v) {
		// The backdrop opened here is closed in onDismiss when the sheet goes away.
		UIManager.getInstance().showBackdrop(this, true);
		logoutListSheet.show(v);
	}

	private void initView() {
		cIsDisturb.setChecked(acc.getNoDisturb() == 1);
		// Divides the cache figure by 1024 twice with integer division, so 3,000,000 shows as 2M.
		c_cache.setText(AppManager.getCache() / 1024L / 1024L + "M");
		addPOrSwitchInfoClick.setText("添加个人资料");
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

}
