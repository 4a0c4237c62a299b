/*
 * Edits the company introduction of the current CAccount. initView prefills the input from the
 * stored intro, or shows a hint when it is empty. change rejects blank text and closes without a
 * request when the text is unchanged. Otherwise it sends only the "intro" field through
 * changeCompanyInfo of the CInfoActivity found in the task manager. A 200 reply stores the new
 * intro in the account manager before closing; any other code shows a failure toast.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

public class ChangeIntroActivity extends BaseActivity {
	@ViewInject(id = R.id.save, click = "change")
	private Button save;
	private HeaderBar bar;

	@ViewInject(id = R.id.input)
	private ContainsEmojiEditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeintro_c);
		initBar();
		initView();
		setFinishAnim(TRANSLATION_LEFT);
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("企业介绍");
		bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), "返回");
		this.setHeaderBar(bar.getBar());
	}

	private void initView() {
		CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		// getIntro() is called on directly, so the current account and its intro must be non-null
		// here; only an exact empty string gets the hint.
		if (acc.getIntro().equals("")) {
			// 若是企业介绍为空，则给出提示语
			input.setHint("请输入内容");
		} else {
			input.setText(acc.getIntro());
		}
	}

	public void change(View view) {
		// 修改信息
		final String intro = input.getText().toString();
		if (intro.trim().length() == 0) {
			ToastUtils.showShort("不能为空");
			return;
		}
		final CAccount acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		if (intro.equals(acc.getIntro())) {
			finish();
			return;
		}
		// Requires CInfoActivity to still be registered with the task manager, because the request
		// goes out through it rather than through a service in this class.
		CInfoActivity c = (CInfoActivity) ActivityTaskManager.getInstance().getActivity(CInfoActivity.class);
		RequestParams params = new RequestParams();
		params.put("intro", intro);
		c.changeCompanyInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						// Updates the same account object read above and persists it, so screens
						// reading the account manager see the new intro.
						acc.setIntro(intro);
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
