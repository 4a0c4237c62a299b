/*
 * Edits company ownership and company type together with radio buttons and saves both in one
 * request. onResume loads the current account into acc and checks the radios to match it. save,
 * wired to the header's confirm button, reads the radios back into numeric codes and posts them
 * through CInfoActivity.changeCompanyInfo. Only a response with code 200 updates and saves the
 * account and closes the screen.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyCTypeActivity extends BaseActivity {
    private CAccount acc;
    @ViewInject(id = R.id.privatelyOwned)
    private RadioButton privatelyOwned;
    @ViewInject(id = R.id.stateOwned)
    private RadioButton stateOwned;
    @ViewInject(id = R.id.llc)
    private RadioButton llc;
    @ViewInject(id = R.id.incorporatedC)
    private RadioButton incorporatedC;
    @ViewInject(id = R.id.individual)
    private RadioButton individual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_type_c);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
        showLog(acc.getCompanyType() + "");
        initView();
    }

    /**
     * Ownership has only two buttons: code 2 checks stateOwned, and any other code, 1 or 3
     * included, checks privatelyOwned. Type codes 1 and 2 select llc and incorporatedC; any other
     * code selects individual, so an unset 0 shows as individual.
     */
    private void initView() {
        if (acc.getCompanyOwner() == 2) {//集体
            stateOwned.setChecked(true);
        } else {
            privatelyOwned.setChecked(true);
        }
        if (acc.getCompanyType() == 1) {//有限责任公司
            llc.setChecked(true);
        } else if (acc.getCompanyType() == 2) {
            incorporatedC.setChecked(true);
        } else {
            individual.setChecked(true);
        }
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("企业属性");
        bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), "返回");
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        // The second element names the method the header button calls, here save(View).
        list.add(new Object[]{"确定", "save"});
        bar.setRightButton(this, list);
        setHeaderBar(bar.getBar());
    }

    /**
     * Reverses initView: privatelyOwned gives owner 1, anything else 2; individual gives type 3,
     * llc gives 1, otherwise 2. Example: a stored owner of 3 shows as private, and saving without
     * changes sends 1.
     */
    @SuppressWarnings("unused")
    public void save(View v) {
        final int owned;
        if (this.privatelyOwned.isChecked()) {
            owned = 1;
        } else {
            owned = 2;
        }
        final int type;
        if (this.individual.isChecked()) {
            type = 3;
        } else if (this.llc.isChecked()) {
            type = 1;
        } else {
            type = 2;
        }
        CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
        RequestParams params = new RequestParams();
        params.put("companyOwner", owned);
        params.put("companyType", type);
        c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Any other code leaves the screen open with no message, and acc changes only
                    // after success.
                    if (response.getInt("code") == 200) {
                        acc.setCompanyOwner(owned);
                        acc.setCompanyType(type);
                        AccountManager.getInstance().updateAccount(acc);
                        finish();
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
