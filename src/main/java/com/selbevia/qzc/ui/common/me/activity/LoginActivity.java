/*
 * Signs a user in with an account and password, and offers a sheet for picking one of three
 * registration flows. login checks both fields and posts them through AccountService. On code 200
 * with a non-null info, it saves the account, stores its isView flag, resets tags and calls
 * loginHx. It then opens the screen for the account kind, closes every other activity, posts a
 * LOGINSUCCESS message on the event bus and finishes. register shows a backdrop together with the
 * sheet, and onDismiss closes that backdrop when the sheet goes away.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.InitUtils;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LoginActivity extends BaseActivity implements PopupWindow.OnDismissListener {
	@ViewInject(id = R.id.username)
	private EditText username;
	@ViewInject(id = R.id.password)
	private EditText password;
	@ViewInject(click = "login", id = R.id.login)
	private Button login;
	@ViewInject(click = "register", id = R.id.register)
	private Button register;
	@ViewInject(click = "forgetPassword", id = R.id.forgetPassword)
	private TextView forgetPassword;

	private ActionSheet registSheet;

	private AccountService accountService = new AccountServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initBar();
		initRegisterList();
	}

	private void initRegisterList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		// Each entry pairs a label with a string matching one of the public register methods
		// below; this first entry has null in that place, unlike the other three.
		list.add(new String[] { "请选择注册类型:", null });
		list.add(new String[] { "个人", "registerPersonal" });
		list.add(new String[] { "企业/个体", "registerEnterprise" });
		list.add(new String[] { "企业/个体及个人", "registerComposite" });
		registSheet = ActionSheet.createListActionSheet(this, list);
		registSheet.setOnDismissListener(this);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		setHeaderBar(bar.getBar());
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		bar.setTitle("登录");
	}

	public void forgetPassword(View v) {
		Intent in = new Intent(this, ValidatePhoneActivity.class);
		startActivityRightTranslation(in);
	}

	public void login(View v) {
		String username = this.username.getText().toString();
		String password = this.password.getText().toString();

		// The trim is used only to test for emptiness; the untrimmed text is what gets sent, so
		// leading or trailing spaces reach the server.
		if (username.trim().length() == 0) {
			ToastUtils.showShort("请输入账号");
		} else if (password.trim().length() == 0) {
			ToastUtils.showShort("请输入密码");
		} else {
			RequestParams params = new RequestParams();
			params.put("acc", username);
			params.put("password", password);
			// Asks HttpUtil not to show its loading indicator for the next request.
			HttpUtil.setNextNoShowLoading(true);
			accountService.login(params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Responses with any other code produce no toast here; a 200 with a null
						// info shows a generic error toast instead.
						if (response.getInt("code") == 200) {
							if (response.isNull("info")) {
								ToastUtils.showShort("未知的错误");
							} else {
								AccountManager accManager = AccountManager
										.getInstance();
								String info = response.getString("info");
								// The account has to be saved before getCurrentAccount is called
								// just below, because the isView flag is read from the current
								// account.
								accManager.saveAccount(info);

								Account account = AccountManager.getInstance()
										.getCurrentAccount();
								String isView = account.getIsView();
								PreferenceManager.getInstance()
										.setPreferencesforString(Envs.isView,
												isView);
								InitUtils.resetTag();// 重新设置标签
								accManager.loginHx(null);// 登录环信

								// A non-null GAccount makes MeActivity the screen that is kept;
								// otherwise MainActivity is. closeOtherAllActivity runs right
								// after startActivity, so the newly started screen is the one that
								// survives.
								if (accManager.getGAccount() == null) {// 普通用户
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									ActivityTaskManager.getInstance()
											.closeOtherAllActivity(MainActivity.class);
								} else {// 政府用户
									Intent intent = new Intent(LoginActivity.this, MeActivity.class);
									startActivity(intent);
									ActivityTaskManager.getInstance()
											.closeOtherAllActivity(MeActivity.class);
								}

								// 发送身份变更消息
								Message message = Message.obtain();
								message.what = Envs.LOGINSUCCESS;
								BusProvider.getEventBusInstance().post(message);

								ToastUtils.showShort("登录成功");
								LoginActivity.this.finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			});
		}

	}

	public void register(View v) {
		// The backdrop shown here is closed in onDismiss, which is registered on the sheet in
		// initRegisterList.
		UIManager.getInstance().showBackdrop(this, true);
		registSheet.show(v);
	}

	public void registerPersonal() {
		Intent in = new Intent(this, RegistPActivity.class);
		startActivityRightTranslation(in);
		// Each registration choice opens its screen first and then dismisses the sheet, so the
		// backdrop is cleared through onDismiss.
		registSheet.dismiss();
	}

	public void registerEnterprise() {
		Intent in = new Intent(this, RegistCNumActivity.class);
		startActivityRightTranslation(in);
		registSheet.dismiss();
	}

	public void registerComposite() {
		Intent in = new Intent(this, RegistNickNameActivity.class);
		startActivityRightTranslation(in);
		registSheet.dismiss();
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

}
