/*
 * Edits one short text field of the current account, picked by the "type" intent extra: a person's
 * name ("P"), or a company's name, main business or address ("C_Name", "C_MainBiz", "C_Addr").
 * initView prefills the editor from the account cached by AccountManager, sets a length cap and
 * header title for that field, then records the starting text in oldStr. modifyInfoSaveClick
 * closes at once when nothing changed and rejects blank input. Otherwise it sends one named
 * parameter through the already open PInfoActivity or CInfoActivity. Only a JSON reply whose code
 * is 200 updates the cached account and closes the screen.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
 * 类功能：修改名字、主营项目、详细地址
 */
public class ModifySimpleInfoActivity extends BaseActivity {

    @ViewInject(id = R.id.modifyInfo_content)
    private ContainsEmojiEditText modifyInfo_content;
    /**
     * Taps are routed by name to ClearModifyInfoclick.
     */
    @ViewInject(id = R.id.clear_modifyInfo_content, click = "ClearModifyInfoclick")
    private ImageView clear_modifyInfo_content;
    /**
     * Taps are routed by name to modifyInfoSaveClick.
     */
    @ViewInject(id = R.id.modifyInfo_saveBtn, click = "modifyInfoSaveClick")
    private Button modifyInfo_saveBtn;
    /**
     * "P" selects the person branch; every other value is treated as a company account, and
     * company values other than the three known ones prefill nothing and send nothing.
     */
    private String type;
    private HeaderBar bar;
    /**
     * Exact-string snapshot, so a change of only spaces still counts as an edit.
     */
    private String oldStr;//用来对比数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_simple_info);
        setFinishAnim(BaseActivity.TRANSLATION_LEFT);
        // Must run before initView, which branches on type.
        get_Intent();
        initView();
    }

    private void get_Intent() {
        type = getIntent().getStringExtra("type");
    }

    private void initView() {
        if (type.equals("P")) {
            PAccount acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
            modifyInfo_content.setText(acc.getName());
            modifyInfo_content.setHint("请输入名字");
            // Caps differ per field: person name 9, company name 18, main business 20, and no cap
            // is set here for the address.
            modifyInfo_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});//最多输入9个字符
            initBar("名字");
        } else {
            CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
            if (type.equals("C_Name")) {
                modifyInfo_content.setText(acc.getName());
                modifyInfo_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});//最多输入18个字符
                // The title here is the company's current name rather than a fixed label.
                initBar(acc.getName());
            } else if (type.equals("C_MainBiz")) {
                modifyInfo_content.setText(acc.getMainBusiness());
                modifyInfo_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//最多输入20个字符
                initBar("主营项目");
            } else if (type.equals("C_Addr")) {
                modifyInfo_content.setText(acc.getAddress());
                initBar("详细地址");
            }
        }

        // Taken after prefilling, so an untouched field compares equal on save.
        oldStr = modifyInfo_content.getText().toString();
    }

    private void initBar(String title) {
        bar = new HeaderBar(this);
        bar.setTitle(title);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    public void modifyInfoSaveClick(View v) {
        // The unchanged check runs first, so an untouched empty field closes without the empty
        // warning. Trimming is used only for the blank check: "   " is rejected, while " a " is
        // sent with its spaces.
        if (oldStr.equals(modifyInfo_content.getText().toString())) {
            finish();
        } else if (modifyInfo_content.getText().toString().trim().length() == 0) {
            ToastUtils.showShort("不能为空");
        } else if (type.equals("P")) {
            // The request goes through the running PInfoActivity, carrying only the "name"
            // parameter.
            PInfoActivity p = (PInfoActivity) ActivityTaskManager.getInstance().getActivity(PInfoActivity.class);
            final PAccount acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
            RequestParams params = new RequestParams();
            params.put("name", modifyInfo_content.getText().toString());
            p.changePersonInfo(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // The editor text is read again when the reply arrives; any other code
                        // keeps the screen open with a failure toast.
                        if (response.getInt("code") == 200) {
                            acc.setName(modifyInfo_content.getText().toString());//更新账户
                            AccountManager.getInstance().updateAccount(acc);
                            finish();
                        } else {
                            ToastUtils.showShort("修改失败");
                        }
                    } catch (JSONException e) {
                        // A reply without an integer "code" is only logged, with no toast and no
                        // close.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The activity and account are looked up before the type check; the parameter key then
            // follows the type: name, mainBusiness or address.
            CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
            final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
            RequestParams params = new RequestParams();
            if (type.equals("C_Name")) {
                params.put("name", modifyInfo_content.getText().toString());
                c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("code") == 200) {
                                acc.setName(modifyInfo_content.getText().toString());//更新账户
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
            } else if (type.equals("C_MainBiz")) {
                // Same reply handling as the name branch, storing into mainBusiness.
                params.put("mainBusiness", modifyInfo_content.getText().toString());
                c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("code") == 200) {
                                acc.setMainBusiness(modifyInfo_content.getText().toString());//更新账户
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
            } else if (type.equals("C_Addr")) {
                // Same reply handling, storing into the address.
                params.put("address", modifyInfo_content.getText().toString());
                c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("code") == 200) {
                                acc.setAddress(modifyInfo_content.getText().toString());//更新账户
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

    public void ClearModifyInfoclick(View v) {
        // After clearing, save shows the empty warning unless the starting text was also empty, in
        // which case it just closes.
        modifyInfo_content.setText("");
    }
}
