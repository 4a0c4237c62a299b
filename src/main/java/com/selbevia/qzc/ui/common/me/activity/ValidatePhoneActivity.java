/*
 * Confirms that the user controls a phone number by sending an SMS code to it and checking that
 * code on the server, then opens ChangePasswordActivity. getCode sends an SMS of type 2 and, once
 * it succeeds, starts a countdown that the handler drives one step per second through setCodeTime.
 * next checks the entered code with the same type 2. On success it passes the number and the code
 * to the password screen as "mobile" and "code".
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.StringMatchingUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号页面，验证通过后进入修改密码
 */
public class ValidatePhoneActivity extends BaseActivity {
	
	@ViewInject(id=R.id.tel)
	private EditText tel;
	
	@ViewInject(click="getCode",id=R.id.getCode)
	private Button getCode;
	
	@ViewInject(id=R.id.code)
	private EditText code;
	
	@ViewInject(click="next",id=R.id.next)
	private Button next;
	
	private AccountService accountService;
	private int codeTime;
	private Account acc;
	private String oldMobileVerifyCode;
	private OthersService othersService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valudate_phone);
		initBar();
		othersService=new OthersServiceImpl();
		setFinishAnim(TRANSLATION_LEFT);
	}
	
	public void getCode(View v){
		String newTel=tel.getText().toString();
		// The toast appears whenever MatchPhoneNum rejects the input, whether the field is empty
		// or not.
		if(!StringMatchingUtil.MatchPhoneNum(newTel)){
			ToastUtils.showShort("手机号不能为空");
		}else{
			RequestParams params =new RequestParams();
			params.put("mobile", newTel);
			params.put("type", 2);
			othersService.sendSms(params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// The countdown starts only after a successful send response. Setting codeTime
					// to 60 and sending message 0 at once shows "60" right away.
					codeTime=60;
					handler.sendEmptyMessage(0);
				}
			});
		}
	}
	
	/**
	 * 设置验证码计时器
	 */
	protected void setCodeTime() {
		// Each tick shows codeTime, keeps the button disabled, schedules the next tick one second
		// later and then decrements. Starting from 60, the button shows 60 down to 0, and the tick
		// after 0 finds -1 and enables the button again with its normal label, about 61 seconds
		// after the start.
		if(codeTime==-1){
			getCode.setText(getResources().getString(R.string.get_code));
			getCode.setEnabled(true);
		}else{
			getCode.setText(codeTime+"");
			getCode.setEnabled(false);
			handler.sendEmptyMessageDelayed(0, 1000);
			codeTime--;
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so setCodeTime can change the button. Only what
	 * == 0 is handled.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
				case 0:
					setCodeTime();
					break;
			}
		}
	};
	
	
	public void next(View v){
		// Both values are final so the response callback can forward exactly what was checked.
		final String tel=this.tel.getText().toString();
		final String code=this.code.getText().toString();
		if(!StringMatchingUtil.MatchPhoneNum(tel)){
			ToastUtils.showShort("手机号不能为空");
		}else if(code.trim().length()==0){
			ToastUtils.showShort("验证码不能为空");
		}else{
			RequestParams params=new RequestParams();
			params.add("type","2");
			params.add("mobile", tel);
			params.add("mobileVerifyCode", code);
			othersService.seachVerifyCode(params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Only code 200 moves on. Otherwise the server's "message" is shown in a
						// long toast. A response with no "message" key throws JSONException, which
						// is only printed.
						if(response.getInt("code")==200){
							Intent in=new Intent(ValidatePhoneActivity.this,ChangePasswordActivity.class);
							in.putExtra("mobile", tel);
							in.putExtra("code", code);
							startActivityRightTranslation(in);
						}else{
							String message=response.getString("message");
							if(message!=null){
								Toast.makeText(ValidatePhoneActivity.this, message, Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
	}
	private void initBar() {
	HeaderBar bar = new HeaderBar(this);// 头部导航
	bar.setTitle("验证手机");
	bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");// 设置返回上一级菜单
	setHeaderBar(bar.getBar());
	}

}
