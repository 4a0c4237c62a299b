/*
 * Shows the message and extras strings from the launching intent, plus the stored JPush
 * registration ID, as one line of text.
 */
package com.selbevia.qzc.jpush;

import android.os.Bundle;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class JpushTestActivity extends BaseActivity {
	@ViewInject(id = R.id.txt_jpush)
	private TextView txt_jpush;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_test);
		// Called after setContentView so the layout is in place before txt_jpush is written.
		getBundleData();
	}

	private void getBundleData() {
		// Each part is added only when it is present. For example, message "hi" with no extras
		// gives "message:hi", and a stored ID then appends " registrationID:" followed by that ID.
		StringBuilder showMsg = new StringBuilder();
		if (null != this.getIntent().getStringExtra("message")) {
			showMsg.append("message" + ":"
					+ this.getIntent().getStringExtra("message"));
		}
		if (null != this.getIntent().getStringExtra("extras")) {
			showMsg.append(" " + "extras" + ":"
					+ this.getIntent().getStringExtra("extras"));
		}

		if (null!=Envs.registrationID) {
			showMsg.append(" " + "registrationID" + ":"
					+ Envs.registrationID);
		}

		txt_jpush.setText(showMsg.toString());
	}
}
