/*
 * Rebinds the account to a new mobile number. The user first requests an SMS code for the new
 * number, which starts a 60-second countdown on the button, driven by handler messages. The user
 * then submits the number and the code along with the old-number code received from the launching
 * intent. On code 200, the new number is written into the stored account, and both this screen and
 * VerifyPhoneActivity are removed through ActivityTaskManager.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.StringMatchingUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ModifyBindPhoneActivity extends BaseActivity {
	@ViewInject(id = R.id.newTel)
	private EditText newTel;
	@ViewInject(id = R.id.bindNewTelCode)
	private EditText bindNewTelCode;
	@ViewInject(click = "getBindNewTelCodeClick", id = R.id.getBindNewTelCode)
	private Button getBindNewTelCode;
	@ViewInject(click = "bindTelBtnClick", id = R.id.bindTelBtn)
	private Button bindTelBtn;

	private OthersService othersService;
	private AccountService accountService;

	private Account acc;
	/**
	 * Seconds left before another code can be requested; set to 60 after a successful send and
	 * reduced by one on each tick until it reaches -1.
	 */
	private int codeTime;
	/**
	 * Verification code for the current number, handed over by the previous step; it is sent
	 * unchanged with the rebind request and is null if the extra is missing.
	 */
	private String oldMobileVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_bindphone);
		setFinishAnim(TRANSLATION_LEFT);
		othersService = new OthersServiceImpl();
		accountService = new AccountServiceImpl();
		acc = AccountManager.getInstance().getCurrentAccount();
		initBar();
		get_Intent();
	}

	private void get_Intent() {
		oldMobileVerifyCode = getIntent().getStringExtra("oldMobileVerifyCode");
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("手机绑定");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());
	}

	public void getBindNewTelCodeClick(View v) {
		String newTel = this.newTel.getText().toString();
		if (!StringMatchingUtil.MatchPhoneNum(newTel)) {
			ToastUtils.showShort("手机号不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", newTel);
			params.put("type", 3);
			othersService.sendSms(params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only a successful response starts the countdown; if the send fails, the
					// button stays enabled.
					codeTime = 60;
					h.sendEmptyMessage(0);
				}
			});
		}

	}

	/**
	 * dispatchMessage is overridden, so every message posted to h passes through this switch; only
	 * what 0 does anything.
	 */
	Handler h = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setCodeTime();
				break;
			}
		};
	};

	/**
	 * Each call shows the current count, schedules the next tick 1000 ms later and then
	 * decrements. Starting from 60, the button reads 60, 59, down to 0, and the call that finds -1
	 * restores the get-code label and enables the button about 61 seconds after the send.
	 */
	protected void setCodeTime() {
		// 验证码倒数60秒
		if (codeTime == -1) {
			getBindNewTelCode.setText(getResources()
					.getString(R.string.get_code));
			getBindNewTelCode.setEnabled(true);
		} else {
			getBindNewTelCode.setText(codeTime + "");
			getBindNewTelCode.setEnabled(false);
			h.sendEmptyMessageDelayed(0, 1000);
			codeTime--;
		}
	}

	public void bindTelBtnClick(View v) {
		final String newTel = this.newTel.getText().toString();
		final String newMobileVerifyCode = bindNewTelCode.getText().toString();
		// The number is checked again here because it may have been edited after the code was
		// requested.
		if (!StringMatchingUtil.MatchPhoneNum(newTel)) {
			ToastUtils.showShort("手机号不能为空");
		} else if (newMobileVerifyCode.trim().length() == 0) {
			ToastUtils.showShort("验证码不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("accId", acc.getAccId());
			params.put("newMobile", newTel);
			params.put("newMobileVerifyCode", newMobileVerifyCode);
			params.put("oldMobileVerifyCode", oldMobileVerifyCode);
			params.put("accToken", acc.accToken);

			accountService.changeBindMobile(params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							try {
								if (response.getInt("code") == 200) {
									// The new number replaces the account string, and
									// updateAccount stores it; ModifyAccSafetyActivity reads it
									// back in onResume.
									acc.setAcc(newTel);
									AccountManager.getInstance().updateAccount(
											acc);
									// Both steps of the rebind flow are removed from
									// ActivityTaskManager; other response codes leave them in
									// place and show nothing.
									ActivityTaskManager.getInstance()
											.removeActivity(
													ModifyBindPhoneActivity.class);
									ActivityTaskManager.getInstance()
											.removeActivity(
													VerifyPhoneActivity.class);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
	}
}
