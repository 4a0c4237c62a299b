/*
 * Changes the password once all three fields are filled and the two new entries match. The request
 * sends the current account's id and token along with the old and new passwords. On code 200,
 * every stored account is logged out, and the user is sent through MainActivity.logOut, or
 * MainActivity is started fresh when the task manager has no instance of it.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPswActivity extends BaseActivity {
	@ViewInject(id = R.id.oldPsw)
	private EditText oldPsw;
	@ViewInject(id = R.id.newPsw_one)
	private EditText newPsw_one;
	@ViewInject(id = R.id.newPsw_two)
	private EditText newPsw_two;
	@ViewInject(click = "changePswBtnClick", id = R.id.changePswBtn)
	private Button changePswBtn;

	private AccountService accountService;

	/**
	 * Read once in onCreate; it has to be non-null when the button builds the request.
	 */
	private Account acc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_psw);
		
		setFinishAnim(TRANSLATION_LEFT);
		
		accountService = new AccountServiceImpl();
		acc = AccountManager.getInstance().getCurrentAccount();
		initBar();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("修改密码");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());
	}

	public void changePswBtnClick(View v) {
		String ps1 = newPsw_one.getText().toString();
		String ps2 = newPsw_two.getText().toString();
		String oldPs = oldPsw.getText().toString();
		// A field of only spaces counts as empty, but the comparison below and the values sent use
		// the untrimmed text.
		if (ps1.trim().length() == 0 || ps2.trim().length() == 0
				|| oldPs.trim().length() == 0) {
			ToastUtils.showShort("请填写完整");
		} else if (!ps1.equals(ps2)) {
			ToastUtils.showShort("两次密码输入不一致");
		} else {
			RequestParams params = new RequestParams();
			params.put("accId", acc.getAccId());
			params.put("accToken", acc.getAccToken());
			params.put("oldPassword", oldPsw.getText().toString());
			// The second entry is the one sent; the check above ensures it equals the first.
			params.put("newPassword", newPsw_two.getText().toString());

			accountService.changePassword(params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if (response.getInt("code") == 200) {
									// Stored accounts are cleared before MainActivity.logOut runs.
									// A gov account has no MainActivity open: it is started, as
									// GSetActivity.logout does.
									AccountManager.getInstance().logoutAll();
									MainActivity mainActiviy = (MainActivity) ActivityTaskManager
											.getInstance().getActivity(
													MainActivity.class);
									// A null from the lookup takes this branch; return skips
									// logOut because there is no instance to call it on.
									if (mainActiviy == null) {
										startActivity(new Intent(ModifyPswActivity.this, MainActivity.class));
										ActivityTaskManager.getInstance().closeOtherAllActivity(MainActivity.class);
										return;
									}
									// Any code other than 200 leaves the account signed in and
									// shows no message.
									mainActiviy.logOut();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
	}
}
