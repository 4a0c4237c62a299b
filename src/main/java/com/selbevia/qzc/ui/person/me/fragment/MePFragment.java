/*
 * Shows the personal account's avatar, name and id on the "me" tab and opens the profile,
 * settings, history and friend-circle screens. The afinal injector binds the views and their click
 * handlers from the field annotations, finding each handler by the method name in its click
 * attribute. The account is read again from AccountManager on every onResume, so edits made in the
 * opened screens show on return, and acc stays null while no one is logged in.
 */
package com.selbevia.qzc.ui.person.me.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.me.activity.HistoryActivity;
import com.selbevia.qzc.ui.person.me.activity.PInfoActivity;
import com.selbevia.qzc.ui.person.me.activity.PSetActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("InflateParams")
public class MePFragment extends BaseFragment {

	private HeaderBar bar;
	@ViewInject(id = R.id.me_pAvatar)
	private ImageView me_pAvatar;
	@ViewInject(id = R.id.me_pName)
	private TextView me_pName;
	@ViewInject(id = R.id.me_pQianNum)
	private TextView me_pQianNum;
	@ViewInject(id = R.id.me_goPInfo, click = "goPInfoClick")
	private LinearLayout goPInfo;
	@ViewInject(id = R.id.me_goPSet, click = "goPSetClick")
	private LinearLayout me_goPSet;
	
	@ViewInject(id = R.id.history, click = "goHistory")
	private LinearLayout history;

	@ViewInject(id = R.id.goHome, click = "goHomeClick")
	private LinearLayout goHome;
	/**
	 * Null until onResume finds a logged-in account. The fragment assumes that account is a
	 * personal one, since the cast in onResume fails for any other Account subtype.
	 */
	private PAccount acc;
	private ImageUtils imgUtils = ImageUtils.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_me_p, null);

		// Must run after inflation. It fills the @ViewInject fields and wires their click methods
		// by reflection, so renaming goPInfoClick or the other handlers, or changing their (View)
		// signature, stops the taps from working.
		FinalActivity.initInjectedView(this, rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initBar();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (AccountManager.getInstance().getCurrentAccount() != null) {
			acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
			initView();
		}
	}

	private void initBar() {
		bar = new HeaderBar(getActivity());

		bar.setTitle("我");
		// The bar is built from the host activity and handed to the base class through
		// setHeaderBar.
		setHeaderBar(bar.getBar());
	}

	private void initView() {
		// An empty picture URL shows the bundled default avatar; any other value is loaded as a
		// rounded image through ImageUtils.
		if (acc.getPic().equals("")) {
			me_pAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_avatar));
		} else {
			imgUtils.displayFilletImage(me_pAvatar, acc.getPic());
		}
		me_pName.setText(acc.getName());
		me_pQianNum.setText("仟座城:" + acc.getUid());
	}

	/**
	 * 个人信息
	 * 
	 * @param v
	 */
	public void goPInfoClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PInfoActivity.class);
		startActivityRightTranslation(intent);
	}

	/**
	 * 个人设置
	 * 
	 * @param v
	 */
	public void goPSetClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PSetActivity.class);
		startActivityRightTranslation(intent);
	}

	public void goHistory(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HistoryActivity.class);
		startActivityRightTranslation(intent);
	}

	// 朋友圈
	public void goHomeClick(View v) {
		// With no logged-in account, onResume leaves acc null, so the tap is ignored.
		if (acc == null) {
			return;
		}
		Intent in = new Intent(getActivity(), HomeActivity1.class);
		// The uid is sent as a string, and type "P" marks the owner as a personal account.
		in.putExtra("toUid", acc.getUid() + "");
		in.putExtra("type", "P");
		in.putExtra("name", acc.getName());
		startActivityRightTranslation(in);
	}
}
