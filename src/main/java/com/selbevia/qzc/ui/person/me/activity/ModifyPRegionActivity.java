/*
 * Shows the personal account's province and city and opens SelectProvinceActivity when the row is
 * tapped. The account is fetched once in onCreate, and the text is rebuilt in onResume.
 */
package com.selbevia.qzc.ui.person.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectProvinceActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyPRegionActivity extends BaseActivity {
	private HeaderBar bar;
	@ViewInject(click = "click", id = R.id.modifyPRegion)
	private LinearLayout modifyPRegion;
	@ViewInject(id = R.id.modifyPRegion_content)
	private TextView modifyPRegion_content;
	private PAccount acc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_region_p);
		setFinishAnim(TRANSLATION_LEFT);
		acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
		initBar();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate redraws the text from acc each time this screen
		// comes back to the front, including after returning from the province picker.
		initView();
	}

	private void initView() {
		// A null or empty province name shows the placeholder; otherwise province and city are
		// joined by two spaces.
		if (acc.getProvinceName() == null || acc.getProvinceName().equals("")) {
			modifyPRegion_content.setText("请选择");
		} else {
			modifyPRegion_content.setText(acc.getProvinceName() + "  "
					+ acc.getCityName());
		}
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("地区");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());

	}

	/**
	 * Wired to the row by the ViewInject click attribute on modifyPRegion.
	 */
	public void click(View v) {
		Intent intent = new Intent(this, SelectProvinceActivity.class);
		startActivityRightTranslation(intent);
	}

}
