/*
 * Runs personal-account sign-up: the user asks for an SMS code, fills in the form, and submits it
 * through the account service. A reply with code 200 makes the returned person record the stored
 * account and opens the success screen. getCode and register are click handlers bound by name
 * through the injection annotations. A successful SMS request starts a countdown: the handler h
 * and setCodeTime share codeTime and relabel the button once per second until it is enabled again.
 * registSuccess relies on accout having just been set by the registration callback.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.StringMatchingUtil;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint's HandlerLeak check, which flags the anonymous Handler subclass h further down.
 */
@SuppressLint("HandlerLeak")
public class RegistPActivity extends BaseActivity {

    private HeaderBar bar;

    @ViewInject(id = R.id.phoneNum)
    private EditText phoneNum;

    @ViewInject(id = R.id.code)
    private EditText code;

    /**
     * The click attribute names the public method getCode(View), so renaming that method breaks
     * the button binding; register and seeAgreement are wired the same way.
     */
    @ViewInject(id = R.id.getCode, click = "getCode")
    private Button getCode;

    @ViewInject(id = R.id.username)
    private ContainsEmojiEditText username;

    /**
     * Only this button is read: when it is unchecked, including when no option is checked, sex is
     * sent as "2".
     */
    @ViewInject(id = R.id.male)
    private RadioButton male;

    @ViewInject(id = R.id.password)
    private EditText password;

    @ViewInject(id = R.id.confirmPassword)
    private EditText confirmPassword;

    @ViewInject(id = R.id.register, click = "register")
    private Button register;

    @ViewInject(id = R.id.seeAgreement, click = "seeAgreement")
    private TextView seeAgreement;

    private OthersService otherService = new OthersServiceImpl();

    private AccountService accountService = new AccountServiceImpl();

    /**
     * Filled by the registration success callback just before registSuccess reads it.
     */
    private PAccount accout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_personal);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
    }

    private void initBar() {
        bar = new HeaderBar(this);
        setHeaderBar(bar.getBar());
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
                "登录");
        bar.setTitle("个人注册");
    }

    public void seeAgreement(View view) {
        Intent in = new Intent(this, ShowWebActivity.class);
        in.putExtra("title", "用户协议");
        in.putExtra("backText", "返回");
        in.putExtra("url", "https://www.company.example/app/help/agreement");
        startActivityRightTranslation(in);
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows a single toast and
     * stops. A request is sent only when every check passes.
     */
    public void register(View v) {
        String name = username.getText().toString();
        String sex;
        if (male.isChecked()) {
            sex = "1";
        } else {
            sex = "2";
        }
        String phoneNum = this.phoneNum.getText().toString();
        String code = this.code.getText().toString();
        String password = this.password.getText().toString();
        String confirmPassword = this.confirmPassword.getText().toString();
        // A field of only spaces counts as empty, but the values sent are the untrimmed originals.
        if (TextUtils.isEmpty(name.trim())) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(phoneNum.trim())) {
            Toast.makeText(this, "请输入电话号码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(code.trim())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password.trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(confirmPassword.trim())) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
        } else if (!StringMatchingUtil.MatchPhoneNum(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("name", name);
            params.put("mobile", phoneNum);
            params.put("sex", sex);
            params.put("mobileVerifyCode", code);
            // At this point confirmPassword equals password because of the check above.
            params.put("password", confirmPassword);
            accountService.reg(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    try {
                        // Any other code leaves the screen as it is; the failure toast comes only
                        // from onFailure.
                        if (response.getInt("code") == 200) {
                            // The "person" value inside "info" is read as a JSON string and mapped
                            // onto PAccount by fastjson.
                            accout = JSON.parseObject(
                                    response.getJSONObject("info").getString(
                                            "person"), PAccount.class);
                            registSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    Toast.makeText(RegistPActivity.this, "注册失败",
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Stores the new account, opens the success screen with type 1, which selects its personal
     * layout, asks the task manager to drop the login screen, and then closes this one.
     */
    private void registSuccess() {
        AccountManager.getInstance().addAccountInfo(accout);
        Intent in = new Intent(this, RegistSuccessActivity.class);
        in.putExtra("type", 1);
        startActivity(in);
        ActivityTaskManager.getInstance().removeActivity(LoginActivity.class);
        finish();
    }

    public void getCode(View v) {
        String photNum = phoneNum.getText().toString();
        // Only a blank number is rejected here; the phone format check is done in register alone.
        if (photNum.trim().length() == 0) {
            Toast.makeText(this, "请填写您的电话号码", Toast.LENGTH_LONG).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("mobile", photNum);
            params.put("type", 1);
            otherService.sendSms(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    try {
                        if (response.getInt("code") == 200) {
                            // Sixty, then one message right away: the first tick shows 60 and
                            // disables the button.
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

    /**
     * Seconds left in the resend countdown; -1 means the countdown is over.
     */
    private int codeTime;

    /**
     * Built with no looper, so it is tied to the thread that creates the activity, and the ticks
     * run there, where the button may be changed.
     */
    Handler h = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    setCodeTime();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Trace from 60: it shows "60", schedules the next tick and drops to 59, and so on down to
     * showing "0", after which the value is -1. The next tick restores the label and enables the
     * button, so 61 numbers appear over about a minute.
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
