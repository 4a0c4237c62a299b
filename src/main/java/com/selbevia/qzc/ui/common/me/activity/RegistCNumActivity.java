/*
 * First registration step: collects a phone number, SMS code and password, asks for a code, and
 * counts down on the button once one is sent. On "next" it checks the input locally, then asks the
 * server to verify the code before opening RegistCDataActivity. It carries "regType", nickname and
 * sex from the previous screen so the composite flow (type 3) continues. Phone, code and password
 * go forward as extras that RegistCDataActivity reads when it registers.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.StringMatchingUtil;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速注册
 */
@SuppressLint("HandlerLeak")
public class RegistCNumActivity extends BaseActivity {
    @ViewInject(id = R.id.phoneNum)
    private EditText phoneNum;
    @ViewInject(click = "getCode", id = R.id.getCode)
    private Button getCode;
    @ViewInject(id = R.id.code)
    private EditText code;
    @ViewInject(id = R.id.password)
    private EditText password;
    @ViewInject(id = R.id.confirmPassword)
    private EditText confirmPassword;
    @ViewInject(click = "next", id = R.id.next)
    private Button next;
    /**
     * Seconds left on the resend countdown: set to 60 after a successful send, lowered by one each
     * tick, and -1 restores the button.
     */
    private int codeTime;

    private OthersService otherService = new OthersServiceImpl();

    @SuppressLint("HandlerLeak")
    Handler h = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setCodeTime();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_enterprise_num);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
    }

    /**
     * 下一步
     *
     * @param v
     */
    public void next(View v) {
        final String phoneNum = this.phoneNum.getText().toString();
        final String code = this.code.getText().toString();
        final String password = this.password.getText().toString();
        final String confirmPassword = this.confirmPassword.getText().toString();
        // All four fields must be non-blank after trimming, but the two passwords are then
        // compared untrimmed.
        if (TextUtils.isEmpty(phoneNum.trim()) ||
                TextUtils.isEmpty(code.trim()) ||
                TextUtils.isEmpty(password.trim()) ||
                TextUtils.isEmpty(confirmPassword.trim())) {
            Toast.makeText(RegistCNumActivity.this, "请将信息填写完整", Toast.LENGTH_LONG)
                    .show();
        } else if (!StringMatchingUtil.MatchPhoneNum(phoneNum)) {
            Toast.makeText(RegistCNumActivity.this, "请输入正确的手机号码",
                    Toast.LENGTH_LONG).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(RegistCNumActivity.this, "两次输入的密码不一致",
                    Toast.LENGTH_LONG).show();
        } else {
            // The Intent is built before the request so the asynchronous callback can fill it;
            // nickname and sex are copied only for type 3.
            final Intent in=new Intent(this,RegistCDataActivity.class);
            if (getIntent().getIntExtra("regType",2)==3) {
                in.putExtra("nickName",getIntent().getStringExtra("nickName"));
                in.putExtra("sex",getIntent().getStringExtra("sex"));
                in.putExtra("regType", 3);
            }
            RequestParams params=new RequestParams();
            params.put("mobile",phoneNum);
            params.put("mobileVerifyCode",code);
            // The same type value, 1, is sent here and in getCode's SMS request.
            params.put("type",1);
            otherService.seachVerifyCode(params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if(response.getInt("code")==200){
                            // The data is forwarded only after the server accepts the code;
                            // regType defaults to 2.
                            in.putExtra("regType", getIntent().getIntExtra("regType",2));
                            in.putExtra("phoneNum", phoneNum);
                            in.putExtra("code", code);
                            in.putExtra("password", password);
                            startActivityRightTranslation(in);
                        }else{
                            // On any other code the server's message is shown, if there is one.
                            String message=response.getString("message");
                            if(message!=null){
                                Toast.makeText(RegistCNumActivity.this, message,Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        setHeaderBar(bar.getBar());
        // For registration type 3 the back button is labelled for login instead of "back".
        if(getIntent().getIntExtra("regType",2)==3) {
            bar.setBackButton(this,getResources().getDrawable(R.drawable.back), "登录");
        }else{
            bar.setBackButton(this,getResources().getDrawable(R.drawable.back), "返回");
        }
        bar.setTitle("注册");
    }

    /**
     * 获取验证码
     *
     * @param v
     */
    public void getCode(View v) {
        String phoneNum = this.phoneNum.getText().toString();
        // An empty number is reported before the format check, each with its own message.
        if (phoneNum.trim().length() == 0) {
            Toast.makeText(this, "请填写您的电话号码", Toast.LENGTH_LONG).show();
        } else {
            if (!StringMatchingUtil.MatchPhoneNum(phoneNum)) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            } else {
                RequestParams params = new RequestParams();
                params.put("mobile", phoneNum);
                params.put("type", 1);
                otherService.sendSms(params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // The countdown starts only on code 200, and the first message is
                                // sent at once so the button shows 60 without delay.
                                codeTime = 60;
                                h.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * One tick: shows the count, disables the button, schedules the next tick in a second, then
     * decrements. Example: the ticks show 60 down to 0, which leaves codeTime at -1; the next tick
     * restores the button, so it stays disabled for about 61 seconds.
     */
    protected void setCodeTime() {
        if (codeTime == -1) {
            getCode.setText(getResources().getString(R.string.get_code));
            getCode.setEnabled(true);
        } else {
            getCode.setText(codeTime + "");
            getCode.setEnabled(false);
            h.sendEmptyMessageDelayed(0, 1000);
            codeTime--;
        }
    }

}
