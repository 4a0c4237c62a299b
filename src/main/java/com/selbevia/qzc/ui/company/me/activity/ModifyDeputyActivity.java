/*
 * Lets a company account edit the deputy field of its profile. onCreate fills the text box from
 * the current CAccount held by AccountManager. The save handler checks the text, closes without a
 * request when nothing changed, and otherwise asks the open CInfoActivity to send a one-field
 * update. Only a response whose code is 200 writes the new value into the account and stores it
 * through updateAccount before the screen closes.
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

public class ModifyDeputyActivity extends BaseActivity {

	@ViewInject(id = R.id.modifyDeputy_content)
	private ContainsEmojiEditText modifyDeputy_content;

	/**
	 * The click attribute names the handler method as a string, so renaming modifyDeputySaveClick
	 * means changing it here too.
	 */
	@ViewInject(id = R.id.modifyDeputy_saveBtn, click = "modifyDeputySaveClick")
	private Button modifyDeputy_saveBtn;

	@ViewInject(id = R.id.clear_modifyDeputy_content, click = "clearModifyDeputyclick")
	private ImageView clear_modifyDeputy_content;

	private HeaderBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_deputy_c);
		setFinishAnim(TRANSLATION_LEFT);
		CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// The cast above requires the signed-in account to be a CAccount. A null deputy starts the
		// field empty.
		modifyDeputy_content.setText(acc.getDeputy() == null ? "" : acc.getDeputy());
		initBar();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("企业法人");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void modifyDeputySaveClick(View v) {
		// Whitespace-only input is rejected, but the untrimmed text is what gets compared and
		// sent. So " abc" counts as a change from a stored "abc".
		if (modifyDeputy_content.getText().toString().trim().length() == 0) {
			ToastUtils.showShort("不能为空");
			return;
		}
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		if (modifyDeputy_content.getText().toString().equals(acc.getDeputy())) {
			finish();
			return;
		}
		
		// The update goes through the CInfoActivity instance on the task stack, so this screen
		// must be opened from it.
		CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
		RequestParams params = new RequestParams();
		params.put("deputy", modifyDeputy_content.getText().toString());
		c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						// The text is read again when the response arrives. The local account
						// changes only after the server accepts the value.
						acc.setDeputy(modifyDeputy_content.getText().toString());
						AccountManager.getInstance().updateAccount(acc);
						finish();
					} else
						ToastUtils.showShort("修改失败");
				} catch (JSONException e) {
					// A missing or non-integer "code" leaves the screen open and shows no toast.
					e.printStackTrace();
				}
			}
		});
	}

	public void clearModifyDeputyclick(View v) {
		modifyDeputy_content.setText("");
	}

}
