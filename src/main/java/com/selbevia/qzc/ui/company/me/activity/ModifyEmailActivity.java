/*
 * Lets a company account edit its email and save it. The field starts from the current CAccount
 * from AccountManager. On save the text is checked, an unchanged value just closes the screen, and
 * a changed value is sent as the single "email" parameter through CInfoActivity.changeCompanyInfo.
 * The account is updated and persisted only when the response carries code 200.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyEmailActivity extends BaseActivity {

	@ViewInject(id = R.id.modifyEmail_content)
	private ContainsEmojiEditText modifyEmail_content;

	/**
	 * The handler is bound by method name through the click attribute, so both names must stay in
	 * step.
	 */
	@ViewInject(id = R.id.modifyEmail_saveBtn, click = "modifyEmailSaveClick")
	private Button modifyEmail_saveBtn;

	@ViewInject(id = R.id.clear_modifyEmail_content, click = "clearModifyEmailclick")
	private ImageView clear_modifyEmail_content;
	private HeaderBar bar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_email_c);
		setFinishAnim(TRANSLATION_LEFT);
		CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// A null email shows as an empty field instead of being passed to setText.
		modifyEmail_content.setText(acc.getEmail() == null ? "" :acc.getEmail());
		initBar();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("企业邮箱");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void modifyEmailSaveClick(View v) {
		// A blank or spaces-only entry is refused. Leading or trailing spaces in real input are
		// kept and sent.
		if (modifyEmail_content.getText().toString().trim().length() == 0) {
			ToastUtils.showShort("不能为空");
			return;
		}
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// Comparing with the stored email avoids a network call when the user saves without
		// editing.
		if (modifyEmail_content.getText().toString().equals(acc.getEmail())) {
			finish();
			return;
		}

		// The request depends on CInfoActivity still being on the task stack, since it supplies
		// changeCompanyInfo.
		CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
		RequestParams params = new RequestParams();
		params.put("email", modifyEmail_content.getText().toString());
		c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						// Any non-200 code leaves the account untouched and the screen open so the
						// user can retry.
						acc.setEmail(modifyEmail_content.getText().toString());
						AccountManager.getInstance().updateAccount(acc);
						finish();
					} else
						ToastUtils.showShort("修改失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void clearModifyEmailclick(View v) {
		modifyEmail_content.setText("");
	}
}
