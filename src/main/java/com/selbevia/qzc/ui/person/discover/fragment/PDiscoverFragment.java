/*
 * Builds the discover tab, with afinal injection binding the layout's views and each annotation's
 * click name to a public handler method. Most handlers simply start a target activity. Contacts
 * and the friend circle open only when AccountManager reports a server login. A point view is
 * shown or hidden from the hasFriendInfo argument. The header bar is created once the activity
 * exists, and the current account is reloaded on every resume.
 */
package com.selbevia.qzc.ui.person.discover.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.discover.activity.CallActivity;
import com.selbevia.qzc.ui.common.discover.activity.CategorySearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.FacilitiesActivity;
import com.selbevia.qzc.ui.common.discover.activity.GActivity;
import com.selbevia.qzc.ui.common.discover.activity.LivingPaymentActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.FriendCircleActivity;
import com.selbevia.qzc.ui.person.discover.activity.NearbyActivity;
import com.selbevia.qzc.ui.person.discover.activity.PContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint({ "InflateParams" })
public class PDiscoverFragment extends BaseFragment {

	@ViewInject(id = R.id.txt_discover_point)
	private TextView txt_discover_point;

	// Each click string names the handler method on this fragment, so renaming a handler requires
	// changing the matching string.
	@ViewInject(click = "xzjg", id = R.id.xzjg)
	private LinearLayout xzjg;

	@ViewInject(click = "facilitiesClick", id = R.id.facilities)
	private LinearLayout facilities;

	@ViewInject(click = "searchClick", id = R.id.ll_search)
	private LinearLayout ll_search;
	
	@ViewInject(click = "nearbyClick", id = R.id.nearby)
	private LinearLayout nearby;
	
	
	
	@ViewInject(click = "contactsClick", id = R.id.contactsTv)
	private LinearLayout contactsTv;

	@ViewInject(click = "fcClick", id = R.id.ll_dcfc)
	private LinearLayout ll_dcfc;
	
	@ViewInject(click = "livingPayClick", id = R.id.ll_livingpayment)
	private LinearLayout ll_livingpayment;
	@ViewInject(click = "CallClick", id = R.id.ll_call)
	private LinearLayout ll_call;

	private Account acc;
	/** HeaderBar对象 */
	private HeaderBar bar;
	
	
	private boolean hasFriendInfo = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_discover_p, null);
		FinalActivity.initInjectedView(this, rootView);
		// getArguments must be non-null, so the fragment has to be created with an arguments
		// bundle; a missing key defaults to false.
		hasFriendInfo = getArguments().getBoolean("hasFriendInfo",false);
		// This must run after initInjectedView, because it touches txt_discover_point, which stays
		// null until injection.
		updateFriendCircleUI(hasFriendInfo);
		return rootView;
	}
	public void nearbyClick(View v){
		Intent in = new Intent(getActivity(), NearbyActivity.class);
		startActivity(in);
	}
	public void searchClick(View v){
		Intent in = new Intent(getActivity(), CategorySearchActivity.class);
		startActivity(in);
	}
	public void CallClick(View v){
		Intent in = new Intent(getActivity(), CallActivity.class);
		startActivity(in);
	}
	public void livingPayClick(View v){
		Intent in = new Intent(getActivity(), LivingPaymentActivity.class);
		startActivity(in);
	}

	// 加载完成
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bar = new HeaderBar(getActivity());
		bar.setTitle("发现");
		setHeaderBar(bar.getBar());
	}

	// 获取当前账号
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume so that acc reflects an account change made while the fragment
		// was in the background.
		acc = AccountManager.getInstance().getCurrentAccount();
	}

	// 点击联系人
	public void contactsClick(View v) {
		// Nothing happens here when isServerLogin returns false.
		if (AccountManager.getInstance().isServerLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), PContactsActivity.class);
			startActivity(intent);
		}
	}
	
	//点击朋友圈
	public void fcClick(View v) {
		if (AccountManager.getInstance().isServerLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
			startActivity(intent);
		}
	}
	
	public void xzjg(View v) {
		Intent intent = new Intent(getActivity(), GActivity.class);
		startActivity(intent);
	}
	public void facilitiesClick(View v) {
		Intent intent = new Intent(getActivity(), FacilitiesActivity.class);
		startActivity(intent);
	}

	/** 选择城市 */
	public void selectCity(View v) {
		// Only writes a log line.
		showLog("选择地区啊");
	}
	
	// Synchronized on the fragment instance; a hidden point view is GONE rather than INVISIBLE, so
	// it takes no layout space.
	public synchronized void updateFriendCircleUI(boolean isShow){
		if (isShow) {
			txt_discover_point.setVisibility(View.VISIBLE);
		}else
		{
			txt_discover_point.setVisibility(View.GONE);
		}
	}

}
