/*
 * Registers a personal profile, a name and a sex, for the account that is already signed in. The
 * request carries the current account's accId and accToken from AccountManager. On a code-200
 * response, the "person" object inside "info" is parsed into a PAccount and handed to
 * AccountManager, and the screen closes. Other codes and transport failures leave the screen open
 * without a message.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPAccountActivity extends BaseActivity {
    @ViewInject(id = R.id.username)
    private ContainsEmojiEditText username;
    @ViewInject(id=R.id.male)
    private RadioButton male;
    @ViewInject(click = "register", id = R.id.register)
    private Button register;
    private HeaderBar bar;
    /**
     * Filled only after a successful registration response.
     */
    private PAccount accout;

    private AccountService accountService = new AccountServiceImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addp_account_c);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
    }


    private void initBar() {
        bar = new HeaderBar(this);
        setHeaderBar(bar.getBar());
        bar.setBackButton(this,getResources().getDrawable(R.drawable.back),"登录");
        bar.setTitle("个人注册");
    }

    public void register(View v) {
        String name = username.getText().toString();
        // The sex is sent as "1" when the male button is checked and "2" otherwise.
        String sex = male.isChecked()?"1":"2";
        // A name made only of spaces counts as empty, so registration is blocked with a toast.
        if (TextUtils.isEmpty(name.trim())){
            Toast.makeText(this, "请将信息填写完整",1).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("name",name);
        params.put("sex",sex);
        // Reads the signed-in account twice; AccountManager must already hold a current account or
        // these calls cannot supply the ids.
        params.put("accId", AccountManager.getInstance().getCurrentAccount().getAccId());
        params.put("accToken",AccountManager.getInstance().getCurrentAccount().getAccToken());
        accountService.reg(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    if (response.getInt("code")==200){
                        // "person" is read as a string and parsed with fastjson into PAccount; a
                        // missing "info" or "person" throws JSONException, which is only printed.
                        accout  = JSON.parseObject(response.getJSONObject("info").getString("person"), PAccount.class);
                        //添加个人用户信息
                        AccountManager.getInstance().addAccountInfo(accout);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Overrides the handler's failure callback with an empty body, so a failed request
            // shows nothing to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }
}
