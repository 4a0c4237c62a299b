/*
 * Shows the settings screen for the current KAccount: a do-not-disturb toggle, account safety,
 * cache size and clearing, two web help pages and logout. The account is reloaded on every resume,
 * and initView copies its noDisturb value and the cache size into the views. The toggle changes
 * only after the server confirms the change, by re-running onResume. Logout goes through an action
 * sheet, and a backdrop is shown while the sheet is open and closed in onDismiss.
 */
package com.selbevia.qzc.ui.kefu.me.activity;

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
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifyAccSafetyActivity;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class KSetActivity extends BaseActivity implements PopupWindow.OnDismissListener{
	
	@ViewInject(id = R.id.kIsDisturb, click = "changeIsDisturb")
	private ToggleButton kIsDisturb;
	
	@ViewInject(id = R.id.kAccSafety, click = "kAccSafetyClick")
	private TextView kAccSafety;
	
	@ViewInject(id = R.id.k_clearCache, click = "clearCacheClick")
	private RelativeLayout k_clearCache;
	
	@ViewInject(id = R.id.k_cache)
	private TextView k_cache;
	
	@ViewInject(id = R.id.k_aboutQZC, click = "aboutQZCClick")
	private RelativeLayout k_aboutQZC;
	
	@ViewInject(id = R.id.k_help_feedback, click = "helpFeedbackClick")
	private RelativeLayout k_help_feedback;
	
	@ViewInject(id = R.id.k_logout, click = "logoutClick")
	private TextView k_logout;
	
	/**
	 * Reloaded in every onResume and read by the toggle handler and initView; its noDisturb value
	 * is 1 or 2.
	 */
	private KAccount acc;
	

	private ActionSheet logoutListSheet; // 退出登录列表数据

	private RoleService roleService = new RoleServiceImpl();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_k);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		initLogoutList();
		
	}
	
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("设置");
		bar.setBackButton(this, this.getResources().getDrawable(
				R.drawable.back), null);
		setHeaderBar(bar.getBar());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, including the call from the toggle callback, so saved changes
		// are shown; with no current account the views keep their earlier state.
		acc = (KAccount)AccountManager.getInstance().getCurrentAccount();
		if (acc != null) {
			initView();
		}
	}
	
	/**
	 * 初始化退出列表数据
	 */
	private void initLogoutList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		// This entry pairs prompt text with null, so it has no action; the next pairs its label
		// with "logout", the name of the logout method.
		String[] item = new String[] { "退出不会清除任何数据,下次依旧可以使用这个账号", null };
		list.add(item);
		String[] logout = new String[] { "退出登录", "logout" };
		list.add(logout);
		logoutListSheet = ActionSheet.createPromptActionSheet(this, list);
		logoutListSheet.setOnDismissListener(this);
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		// The sheet is dismissed first, so onDismiss closes the backdrop before the accounts are
		// dropped and MainActivity logs out; this screen is then removed from the task manager.
		logoutListSheet.dismiss();
		AccountManager.getInstance().logoutAll();
		MainActivity mainActiviy = (MainActivity) ActivityTaskManager
				.getInstance().getActivity(MainActivity.class);
		mainActiviy.logOut();
		ActivityTaskManager.getInstance().removeActivity(KSetActivity.class);
	}
	
	/**
	 * 是否接收消息
	 * @param v
	 */
	public void changeIsDisturb(View v) {
		RequestParams params = new RequestParams();
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		// The click has already flipped the toggle, so isChecked is the requested state: checked
		// sends 1, unchecked sends 2.
		params.put("noDisturb", kIsDisturb.isChecked() ? 1 : 2);

		// Put the toggle back until the server agrees; on failure or a code other than 200 it
		// stays at the old state.
		kIsDisturb.setChecked(!kIsDisturb.isChecked());// 取反
		// 跟服务器交互
		roleService.setConf(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						// Flip between 1 and 2, save, and let onResume redraw. Example: value 2
						// (off), a tap sends 1 and the toggle reverts to off, then a 200 reply
						// sets 1 and turns it on.
						acc.setNoDisturb(acc.getNoDisturb() == 1 ? 2
								: 1);
						AccountManager.getInstance().updateAccount(acc);
						onResume();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 帐号安全
	 * @param v
	 */
	public void kAccSafetyClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyAccSafetyActivity.class);
		startActivityRightTranslation(intent);
	}

	/**
	 * 清除缓存
	 * @param v
	 */
	public void clearCacheClick(View v) {
		showLog("清除缓存");
		AppManager.clearCache();
		initView();
	}

	/**
	 * 关于
	 * @param v
	 */
	public void aboutQZCClick(View v) {
		Intent in = new Intent(this, ShowWebActivity.class);
		in.putExtra("title", "关于示例应用");
		in.putExtra("backText", "返回");
		in.putExtra("url", "https://www.sample-site.example/app/help/about");
		startActivityRightTranslation(in);
	}

	/**
	 * 帮助与反馈
	 * @param v
	 */
	public void helpFeedbackClick(View v) {
		Intent in = new Intent(this, ShowWebActivity.class);
		in.putExtra("title", "帮助与反馈");
		in.putExtra("backText", "返回");
		in.putExtra("url", "https://www.sample-site.example/app/help/index");
		startActivityRightTranslation(in);
	}
	
	/**
	 * 退出登录
	 * @param v
	 */
	public void logoutClick(View v) {
		// onDismiss closes this backdrop when the sheet goes away.
		UIManager.getInstance().showBackdrop(this, true);
		logoutListSheet.show(v);
	}
	
	private void initView() {
		kIsDisturb.setChecked(acc.getNoDisturb() == 1);
		
		// Two integer divisions by 1024 drop the remainder, so 5,500,000 shows 5M and anything
		// under 1,048,576 shows 0M.
		k_cache.setText(AppManager.getCache() / 1024 / 1024 +"M");
	}
	
	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();//关闭遮罩层
	}

}
