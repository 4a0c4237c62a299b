/*
 * Edits the company fax number the same way as the other single-field editors. The field is loaded
 * from the current CAccount. Saving rejects blank input and closes at once when the text equals
 * the stored fax. Otherwise it sends "fax" through the CInfoActivity found on the task stack. A
 * 200 code in the JSON body updates the cached account via AccountManager and closes the screen.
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

public class ModifyFaxActivity extends BaseActivity {

	@ViewInject(id = R.id.modifyFax_content)
	private ContainsEmojiEditText modifyFax_content;

	@ViewInject(id = R.id.modifyFax_saveBtn, click = "modifyFaxSaveClick")
	private Button modifyFax_saveBtn;

	/**
	 * The clear icon is wired by the method name in the click attribute.
	 */
	@ViewInject(id = R.id.clear_modifyFax_content, click = "clearModifyFaxclick")
	private ImageView clear_modifyFax_content;
	private HeaderBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_fax_c);
		setFinishAnim(TRANSLATION_LEFT);
		CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// A null fax starts the field empty, so a later save compares against null and any
		// non-blank text counts as a change.
		modifyFax_content.setText(acc.getFax() == null ? "" : acc.getFax());
		initBar();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("企业传真");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void modifyFaxSaveClick(View v) {
		// The trim applies only to this emptiness test. The value compared and sent is the raw
		// text.
		if (modifyFax_content.getText().toString().trim().length() == 0) {
			ToastUtils.showShort("不能为空");
			return;
		}
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		if (modifyFax_content.getText().toString().equals(acc.getFax())) {
			finish();
			return;
		}

		// changeCompanyInfo belongs to the CInfoActivity instance, so this screen relies on it
		// still being open underneath.
		CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
		RequestParams params = new RequestParams();
		params.put("fax", modifyFax_content.getText().toString());
		c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The server's own "code" field decides success, not the HTTP status, which is
					// passed up unused.
					if (response.getInt("code") == 200) {
						acc.setFax(modifyFax_content.getText().toString());
						AccountManager.getInstance().updateAccount(acc);
						finish();
					} else
						ToastUtils.showShort("修改失败");
				} catch (JSONException e) {
					// A malformed body is only logged, leaving the screen open with the old value.
					e.printStackTrace();
				}
			}
		});
	}

	public void clearModifyFaxclick(View v) {
		modifyFax_content.setText("");
	}
}
