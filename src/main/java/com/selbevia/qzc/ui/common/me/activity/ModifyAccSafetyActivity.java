/*
 * Shows the signed-in account's phone number on a security settings screen, with links to phone
 * rebinding and password change. The account is read again in onResume rather than in onCreate, so
 * coming back from a rebinding shows the updated number. If there is no current account, the text
 * keeps whatever it last showed.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyAccSafetyActivity extends BaseActivity {
	private Account acc;

	@ViewInject(id = R.id.c_CurrentTel)
	private TextView currentTel;
	@ViewInject(click = "bindPhoneClick", id = R.id.c_BindPhone)
	private LinearLayout bindPhone;
	@ViewInject(click = "chgPswClick", id = R.id.c_ChgPsw)
	private TextView chgPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFinishAnim(TRANSLATION_LEFT);
		
		setContentView(R.layout.activity_modify_accsafety);
		initBar();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("设置");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				null);
		setHeaderBar(bar.getBar());
	}

	public void bindPhoneClick(View v) {
		Intent intent = new Intent(this, VerifyPhoneActivity.class);
		// The type extra "C" is passed unchanged to VerifyPhoneActivity.
		intent.putExtra("type", "C");
		startActivityRightTranslation(intent);
	}

	public void chgPswClick(View v) {
		Intent intent = new Intent(this, ModifyPswActivity.class);
		startActivityRightTranslation(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AccountManager.getInstance().getCurrentAccount() != null) {
			acc = AccountManager.getInstance().getCurrentAccount();
			initView();
		}
	}

	private void initView() {
		// The account string is shown as the current phone number; ModifyBindPhoneActivity writes
		// the new mobile into that same field.
		currentTel.setText(acc.getAcc());
	}
}
