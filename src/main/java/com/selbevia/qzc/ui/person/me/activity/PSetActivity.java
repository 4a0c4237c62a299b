/*
 * Settings screen for a personal account: do-not-disturb and nearby-visibility toggles, cache size
 * and clearing, links to account safety, about and help pages, adding a company profile, and
 * logout. onResume reloads acc and, when there is one, initView sets the toggles and the cache
 * label from it. Toggle handlers send a setConf request and call onResume again after a 200 reply,
 * so the switches follow the saved account. Logout goes through a prompt ActionSheet: logoutClick
 * opens the backdrop and onDismiss closes it.
 */
package com.selbevia.qzc.ui.person.me.activity;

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
import com.selbevia.qzc.bean.PAccount;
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

public class PSetActivity extends BaseActivity implements PopupWindow.OnDismissListener{
	
	@ViewInject(click="changeIsDisturb", id=R.id.pIsDisturb)
	private ToggleButton pIsDisturb;
	@ViewInject(click="changeIsNearbyVisible", id=R.id.pIsNearbyVisible)
	private ToggleButton pIsNearbyVisible;
	
	@ViewInject(click="pAccSafetyClick", id=R.id.pAccSafety)
	private TextView pAccSafety;
	@ViewInject(click="clearCacheClick", id=R.id.p_clearCache)
	private RelativeLayout p_clearCache;
	@ViewInject(click="aboutQZCClick", id=R.id.p_aboutQZC)
	private RelativeLayout p_aboutQZC;
	
	@ViewInject(id=R.id.p_cache)
	private TextView p_cache;
	@ViewInject(click="addOrSwitchCInfo", id=R.id.addOrSwitchCInfo)
	private TextView addOrSwitchCInfo;
	@ViewInject(click="helpFeedbackClick", id=R.id.p_help_feedback)
	private RelativeLayout p_help_feedback;
	
	
	@ViewInject(click="logoutClick", id=R.id.p_logout)
	private TextView p_logout;

	private ActionSheet logoutListSheet;
	
	
	private PAccount acc;
	private RoleService roleService = new RoleServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_p);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		initLogoutList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
		// initView reads fields of acc, so it is skipped while there is no current account.
		if(acc!=null){
			initView();
		}
	}
	/**
	 * A ToggleButton has already flipped when its click handler runs. This handler sends the new
	 * state, puts the button back to the old one, and lets onResume redraw it from the account
	 * after a 200 reply. For example, with noDisturb at 2, a tap sends 1, shows unchecked again,
	 * and becomes checked once the account turns to 1. A failed request leaves the old state
	 * showing.
	 */
	public void changeIsDisturb(View v){
		RequestParams params = new RequestParams();
		params.put("uid",acc.getUid());
		params.put("token", acc.getToken());
		// noDisturb uses 1 for on and 2 for off, as an int, as in CSetActivity and KSetActivity.
		params.put("noDisturb", pIsDisturb.isChecked()?1:2);
		
		pIsDisturb.setChecked(!pIsDisturb.isChecked());
		
		roleService.setConf(params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						acc.setNoDisturb(acc.getNoDisturb()==1?2:1);
						AccountManager.getInstance().updateAccount(acc);
						// Calling onResume directly reloads acc and redraws the toggles from it.
						onResume();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
	}
	/**
	 * Same flow as changeIsDisturb, except that nearVisible is kept on the account as the string
	 * "1" or "2". With "1", a tap unchecks the button, so 2 is sent and the button is checked
	 * again; after a 200 reply the account turns to "2" and onResume shows it unchecked.
	 */
	public void changeIsNearbyVisible(View v){
		
		RequestParams params = new RequestParams();
		params.put("uid",acc.getUid());
		params.put("token", acc.getToken());
		params.put("nearVisible", pIsNearbyVisible.isChecked()?1:2);
		
		pIsNearbyVisible.setChecked(!pIsNearbyVisible.isChecked());
		
		roleService.setConf(params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						acc.setNearVisible(acc.getNearVisible().equals("1")?"2":"1");
						AccountManager.getInstance().updateAccount(acc);
						
						onResume();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("设置");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), null);
		setHeaderBar(bar.getBar());
	}
	
	private void initLogoutList(){
		ArrayList<String[]> list = new ArrayList<String[]>();
		// The notice text is paired with a null handler name; the second entry names logout below.
		list.add(new String[]{"退出不会清除任何数据,下次依旧可以使用这个账号",null});
		list.add(new String[] { "退出登录","logout"});
		logoutListSheet = ActionSheet.createPromptActionSheet(this, list);
		logoutListSheet.setOnDismissListener(this);
	}
	
	/**
	 * The steps run in order: dismiss the sheet, clear all accounts, have MainActivity log out,
	 * then drop this screen from ActivityTaskManager.
	 */
	public void logout(){
		logoutListSheet.dismiss();
		
		AccountManager.getInstance().logoutAll();
		MainActivity mainActiviy = (MainActivity) ActivityTaskManager.getInstance().getActivity(MainActivity.class);
		mainActiviy.logOut();
		
		ActivityTaskManager.getInstance().removeActivity(PSetActivity.class);
		
	}
	
	//账号安全
	public void pAccSafetyClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, ModifyAccSafetyActivity.class);
		startActivityRightTranslation(intent);
	}
	//清除缓存
	public void clearCacheClick(View v){
		showLog("清除缓存");
		AppManager.clearCache();
		// Redrawing afterwards recomputes the cache label from the new size.
		initView();
 	}
	//关于仟座城
	public void aboutQZCClick(View v){

		Intent in = new Intent(this, ShowWebActivity.class);
		in.putExtra("title", "关于仟座城");
		in.putExtra("backText", "返回");
		in.putExtra("url", "https://www.app.example/app/help/about");
		startActivityRightTranslation(in);
	}
	
	/**
	 * With neither getCAccount nor getKAccount set, the add-company screen opens; with getCAccount
	 * set, a toast says a company profile already exists; with only getKAccount set, a toast says
	 * one cannot be added.
	 */
	public void addOrSwitchCInfo(View v){
		if (AccountManager.getInstance().getCAccount()==null&&AccountManager.getInstance().getKAccount()==null) {//没有登录过企业帐号
			Intent in = new Intent(this, AddCAccountActivity.class);
			startActivityRightTranslation(in);
		}else if(AccountManager.getInstance().getCAccount() !=null){
			ToastUtils.showShort("已有企业身份");
		}else {
			ToastUtils.showShort("已有客服身份无法添加企业");
		}
	}
	
	//帮助与反馈
	
	public void helpFeedbackClick(View v){

		Intent in = new Intent(this, ShowWebActivity.class);
		in.putExtra("title", "帮助与反馈");
		in.putExtra("backText", "返回");
		in.putExtra("url", "https://www.app.example/app/help/index");
		startActivityRightTranslation(in);
	}
	
	public void logoutClick(View v){
		UIManager.getInstance().showBackdrop(this, true);
		logoutListSheet.show(v);
	}
	
	private void initView(){
		// Integer division by 1024 twice gives whole megabytes, so 5,767,168 gives 5M and anything
		// under 1,048,576 gives 0M.
		p_cache.setText(AppManager.getCache()/ 1024L/1024L+"M");
		// A toggle is checked when its value is 1, for noDisturb as an int and for nearVisible as
		// the string "1".
		pIsDisturb.setChecked(acc.getNoDisturb()==1);
		pIsNearbyVisible.setChecked(acc.getNearVisible().equals("1"));
		addOrSwitchCInfo.setText("添加企业资料");
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();		
	}
}
