/*
 * Edits the company's service hotline number, stored in the account's tel field. onCreate shows
 * the current CAccount value. The save handler first looks up CInfoActivity, then rejects blank
 * text and closes if the number is unchanged. Otherwise it posts "tel" through
 * CInfoActivity.changeCompanyInfo. Only a 200 code in the reply updates the cached account and
 * finishes the screen.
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

public class ModifyTelActivity extends BaseActivity {

	@ViewInject(id = R.id.modifyTel_content)
	private EditText modifyTel_content;

	/**
	 * The button is bound to modifyTelSaveClick by name, so the string and the method must match.
	 */
	@ViewInject(id = R.id.modifyTel_saveBtn, click = "modifyTelSaveClick")
	private Button modifyTel_saveBtn;

	@ViewInject(id = R.id.clear_modifyTel_content, click = "clearModifyTelclick")
	private ImageView clear_modifyTel_content;
	private HeaderBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_tel_c);
		setFinishAnim(TRANSLATION_LEFT);
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// The cast requires a company account. A null tel starts the field empty.
		modifyTel_content.setText(acc.getTel() == null ? "" : acc.getTel());
		initBar();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("客服热线");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void modifyTelSaveClick(View v) {
		// The lookup runs before validation, but c is used only on the path that sends a request.
		CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
		// No phone format is checked here, only that the text is not blank. Spaces around digits
		// are sent as typed.
		if (modifyTel_content.getText().toString().trim().length() == 0) {
			ToastUtils.showShort("不能为空");
			return;
		}
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// Saving an unchanged number closes the screen without contacting the server.
		if (modifyTel_content.getText().toString().equals(acc.getTel())) {
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("tel", modifyTel_content.getText().toString());
		c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						// The value is taken from the field when the reply arrives, then persisted
						// through updateAccount.
						acc.setTel(modifyTel_content.getText().toString());
						AccountManager.getInstance().updateAccount(acc);
						finish();
					} else
						ToastUtils.showShort("修改失败");
				} catch (JSONException e) {
					// Any parse failure is only printed, so the user stays on this screen with no
					// message.
					e.printStackTrace();
				}
			}
		});
	}

	public void clearModifyTelclick(View v) {
		modifyTel_content.setText("");
	}

}
