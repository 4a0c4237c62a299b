/*
 * Final step of a password reset: reads the mobile number and verification code from the intent
 * extras, checks that the two typed passwords match, and sends all three to the account service.
 * On success it finishes itself and the ValidatePhoneActivity behind it, if that is still
 * registered, then shows a toast; on failure only a toast is shown.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbevia.qzc.R;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChangePasswordActivity extends BaseActivity {
    @ViewInject(id = R.id.password)
    private EditText password;
    @ViewInject(id = R.id.rePassword)
    private EditText rePassword;
    /**
     * The click attribute names the submit(View) method below, so the two names must stay in step.
     */
    @ViewInject(id = R.id.submit, click = "submit")
    private Button submit;

    private AccountService accountService = new AccountServiceImpl();
    private String mobile;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        initBar();
        setFinishAnim(TRANSLATION_LEFT);
        // Fills mobile and code, which submit sends; the intent must carry extras, or
        // getBundleData fails on the null bundle.
        getBundleData();
    }

    public void submit(View view) {
        String password = this.password.getText().toString();
        String rePassword = this.rePassword.getText().toString();
        // Exact string comparison; two empty fields are equal and are still submitted.
        if (!password.equals(rePassword)) {
            ToastUtils.showShort("两次输入的密码不一致");
        } else {
            accountService.resetPassword(mobile, code, password, new ServiceCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    finish();
                    // Looks up the earlier screen by class; the null check covers the case where
                    // it is no longer registered.
                    Activity mainActivity = ActivityTaskManager.getInstance().getActivity(
                            ValidatePhoneActivity.class);
                    if (mainActivity != null)
                        mainActivity.finish();
                    ToastUtils.showShort("重置密码成功");
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.showShort("修改失败");
                }
            });
        }
    }

    public void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        mobile = bundle.getString("mobile");
        code = bundle.getString("code");
    }

    /**
     * 标题栏
     */
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("重置密码");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),"返回");
        setHeaderBar(bar.getBar());
    }

}
