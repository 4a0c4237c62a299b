/*
 * Shows the history screen with a back button in the header, and opens the collection screen,
 * sliding in from the right, when the collection view is tapped.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class HistoryActivity extends BaseActivity {
	/**
	 * The click attribute names goCollection, so that method has to stay public and take a single
	 * View parameter.
	 */
	@ViewInject(click = "goCollection", id = R.id.collection)
	private TextView collection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_p);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
	}

	public void goCollection(View v) {
		Intent in = new Intent(this, CollectionActivity.class);
		startActivityRightTranslation(in);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("历史");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());
	}

}
