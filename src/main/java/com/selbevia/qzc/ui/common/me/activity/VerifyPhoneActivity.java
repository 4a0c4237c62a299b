/*
 * Checks the phone number already bound to the current account before the user binds a new one.
 * The number comes from AccountManager in onCreate and is shown in pTel; acc must be set before
 * initView and before either click handler runs. getVerifyTelCodeClick sends an SMS of type 4 to
 * that number and starts a 60-second countdown on the button. nextBtnClick checks the entered code
 * with the same type. On success it opens ModifyBindPhoneActivity and passes the code on as
 * "oldMobileVerifyCode".
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * VerifyPhoneActivity
 * 验证原手机号页面
 */
@SuppressLint("HandlerLeak")
public class VerifyPhoneActivity extends BaseActivity {

	@ViewInject(id = R.id.pTel)
	private TextView pTel;
	@ViewInject(id = R.id.code)
	private EditText code;
	@ViewInject(id = R.id.getVerifyTelCode, click="getVerifyTelCodeClick")
	private Button getVerifyTelCode;
	@ViewInject(id = R.id.nextBtn, click="nextBtnClick")
	private Button nextBtn;

	private Account acc;
	private int codeTime;
	private OthersService othersService;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_p);
		setFinishAnim(TRANSLATION_LEFT);
		get_Intent();
		othersService = new OthersServiceImpl();
		acc = AccountManager.getInstance().getCurrentAccount();
		initBar();
		initView();
	}

	private void get_Intent() {
		type = getIntent().getStringExtra("type");
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);// 头部导航
		bar.setTitle("验证原手机");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");// 设置返回上一级菜单
		setHeaderBar(bar.getBar());
	}

	/**
	 * 获取验证码
	 */
	public void getVerifyTelCodeClick(View v) {
		RequestParams params = new RequestParams();
		// The SMS always goes to the current account's acc value, not to any number the user
		// types, and uses type 4, which nextBtnClick must match.
		params.put("mobile", acc.getAcc());
		params.put("type", 4);
		othersService.sendSms(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The countdown starts only once the send request succeeds.
				codeTime = 60;
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 设置验证码计时器
	 */
	protected void setCodeTime() {
		// The button shows 60 down to 0, one value per second, and stays disabled. When the tick
		// after 0 finds -1, the button gets its normal label back and is enabled again.
		if (codeTime == -1) {
			getVerifyTelCode
					.setText(getResources().getString(R.string.get_code));
			getVerifyTelCode.setEnabled(true);
		} else {
			getVerifyTelCode.setText(codeTime + "");
			getVerifyTelCode.setEnabled(false);
			handler.sendEmptyMessageDelayed(0, 1000);
			codeTime--;
		}
	}

	/**
	 * The handler belongs to the UI thread, so the delayed ticks can update the button. It handles
	 * only what == 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setCodeTime();
				break;
			}
		}
	};

	/**
	 * 下一步
	 */
	public void nextBtnClick(View v) {
		final String oldMobileVerifyCode = code.getText().toString();
		// A code that is only whitespace counts as empty, and no request is sent.
		if (oldMobileVerifyCode.trim().length() == 0) {
			ToastUtils.showShort("请填写验证码");
		}else{
			RequestParams params = new RequestParams();
			params.put("mobile", acc.getAcc());
			params.put("type", 4);
			params.put("mobileVerifyCode", oldMobileVerifyCode);
			
			othersService.seachVerifyCode(params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Only code 200 continues to ModifyBindPhoneActivity. Any other code, a
						// JSON error or a failed request leaves the user on this screen with no
						// message.
						if (response.getInt("code") == 200) {
							Intent intent = new Intent();
							intent.putExtra("oldMobileVerifyCode", oldMobileVerifyCode);
							intent.setClass(VerifyPhoneActivity.this, ModifyBindPhoneActivity.class);
							startActivityRightTranslation(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}

	private void initView() {
		pTel.setText(acc.getAcc());
	}
}
