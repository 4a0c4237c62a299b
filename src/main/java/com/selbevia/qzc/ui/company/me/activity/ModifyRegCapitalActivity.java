/*
 * Edits the registered capital of a company account. Unlike the other editors it uses a plain
 * EditText. The value is kept and sent as a string under "regCapital", with no numeric parsing
 * here. Saving follows the shared order: reject blank text, close if unchanged, otherwise send the
 * update through CInfoActivity. On code 200 the value is written back into the CAccount and
 * persisted.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyRegCapitalActivity extends BaseActivity {

	@ViewInject(id = R.id.modifyRegCapital_content)
	private EditText modifyRegCapital_content;

	/**
	 * The click attribute holds the handler name as a string. Renaming the method without updating
	 * it leaves the button inert.
	 */
	@ViewInject(id = R.id.modifyRegCapital_saveBtn, click = "modifyRegCapitalSaveClick")
	private Button modifyRegCapital_saveBtn;

	@ViewInject(id = R.id.clear_modifyRegCapital_content, click = "clearModifyRegCapitalclick")
	private ImageView clear_modifyRegCapital_content;
	private HeaderBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_regcapital_c);
		setFinishAnim(TRANSLATION_LEFT);
		CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// getRegCapital returns text, so whatever the server stored appears verbatim. A null value
		// starts empty.
		modifyRegCapital_content.setText(acc.getRegCapital() == null ? "" : acc.getRegCapital());
		initBar();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("注册资本");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void modifyRegCapitalSaveClick(View v) {
		// Only emptiness is checked. Text such as "abc" passes and is sent as typed.
		if (modifyRegCapital_content.getText().toString().trim().length() == 0) {
			ToastUtils.showShort("不能为空");
			return;
		}
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// An exact string match with the stored value ends the screen without any request. "100"
		// and "100.0" count as different.
		if (modifyRegCapital_content.getText().toString().equals(acc.getRegCapital())) {
			finish();
			return;
		}
		// The request runs through CInfoActivity's changeCompanyInfo, so that screen must still be
		// on the task stack.
		CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
		RequestParams params = new RequestParams();
		params.put("regCapital", modifyRegCapital_content.getText().toString());
		c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						// The field is re-read at response time, and the stored account changes
						// only after a 200 code.
						acc.setRegCapital(modifyRegCapital_content.getText().toString());
						AccountManager.getInstance().updateAccount(acc);
						finish();
					} else
						ToastUtils.showShort("修改失败");
				} catch (JSONException e) {
					// A response without an integer "code" is logged and the screen stays as it
					// was.
					e.printStackTrace();
				}
			}
		});

	}

	public void clearModifyRegCapitalclick(View v) {
		modifyRegCapital_content.setText("");
	}

}
