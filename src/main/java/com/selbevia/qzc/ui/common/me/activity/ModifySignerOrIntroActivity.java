/*
 * Lets the current account edit one text field: a person's signature when the "type" intent extra
 * is "P", or a company's intro when it is "C". onCreate reads type before initView, which prefills
 * the editor from the account cached by AccountManager and builds the matching header bar, and a
 * text watcher keeps a length counter current. On save, click sends the text through the already
 * open PInfoActivity or CInfoActivity. Only a JSON reply whose code is 200 writes the text back to
 * the cached account and closes the screen; other codes show a failure toast.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.activity.CInfoActivity;
import com.selbevia.qzc.ui.person.me.activity.PInfoActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能：个人 编辑个性签名，企业编辑企业描述
 */
public class ModifySignerOrIntroActivity extends BaseActivity {
    /**
     * Editor bound by ViewInject to the layout view; its text is both the prefilled value and the
     * value sent on save.
     */
    @ViewInject(id = R.id.modifyS_I_content)
    private ContainsEmojiEditText modifyS_I_content;
    @ViewInject(id = R.id.modifyS_I_wordCount)
    private TextView modifyS_I_wordCount;//字数显示
    /**
     * The click attribute routes taps to the method named click, so renaming that method stops
     * saving.
     */
    @ViewInject(id = R.id.modifyS_I_saveBtn, click = "click")
    private Button modifyS_I_saveBtn;
    /**
     * Only "P" and "C" are handled; any other value leaves the editor unfilled, adds no header
     * bar, and makes save do nothing.
     */
    private String type;
    private HeaderBar bar;
    /**
     * Limit shown after the slash in the counter, e.g. "12/30".
     */
    private int MAX_LENGTH = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_signer_or_intro);
        setFinishAnim(BaseActivity.TRANSLATION_LEFT);
        // Must run before initView, which branches on type.
        get_Intent();
        initView();
        setListener();
        // The counter starts as "0 /30"; the watcher replaces it from the first edit on.
        modifyS_I_wordCount.setText("0 /" + MAX_LENGTH);
    }

    private void initView() {
        if (type.equals("P")) {
            PAccount acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
            // An empty stored signature leaves the field blank and shows the hint; otherwise the
            // stored text is prefilled.
            if (acc.getSigner().equals("")) {
                modifyS_I_content.setHint("请输入内容");
            } else
                modifyS_I_content.setText(acc.getSigner());
            initPBar();
        } else if (type.equals("C")) {
            CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
            if (acc.getIntro().equals("")) {
                modifyS_I_content.setHint("请输入内容");
            } else
                modifyS_I_content.setText(acc.getIntro());
            initCBar();
        }
    }

    private void get_Intent() {
        type = getIntent().getStringExtra("type");
    }

    private void setListener() {
        // Recounts the whole editor text on every change, so typing "abc" shows "3/30"; the before
        // and after callbacks are left empty.
        modifyS_I_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = modifyS_I_content.getText().toString();
                modifyS_I_wordCount.setText(content.length() + "/" + MAX_LENGTH);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The person and company bars differ only in their title.
     */
    private void initPBar() {
        bar = new HeaderBar(this);
        bar.setTitle("个性签名");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    private void initCBar() {
        bar = new HeaderBar(this);
        bar.setTitle("企业介绍");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    public void click(View v) {
        if (type.equals("P")) {
            // The request goes through the running PInfoActivity found by ActivityTaskManager,
            // carrying only the "signer" parameter.
            PInfoActivity p = (PInfoActivity) ActivityTaskManager.getInstance().getActivity(PInfoActivity.class);
            final PAccount acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
            RequestParams params = new RequestParams();
            params.put("signer", modifyS_I_content.getText().toString());
            p.changePersonInfo(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // The editor text is read again when the reply arrives, and that text is
                        // what the cached account stores.
                        if (response.getInt("code") == 200) {
                            acc.setSigner(modifyS_I_content.getText().toString());//更新账户
                            AccountManager.getInstance().updateAccount(acc);
                            finish();
                        } else {
                            ToastUtils.showShort("修改失败");
                        }
                    } catch (JSONException e) {
                        // A reply without an integer "code" is only logged; the screen stays open
                        // and no toast appears.
                        e.printStackTrace();
                    }
                }
            });
        } else if (type.equals("C")) {
            // Mirrors the person branch, with the "intro" parameter sent through
            // CInfoActivity.changeCompanyInfo.
            CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
            final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
            RequestParams params = new RequestParams();
            params.put("intro", modifyS_I_content.getText().toString());
            c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            acc.setIntro(modifyS_I_content.getText().toString());//更新账户
                            AccountManager.getInstance().updateAccount(acc);
                            finish();
                        } else {
                            ToastUtils.showShort("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
