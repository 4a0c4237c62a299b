/*
 * Builds a discovery screen for this app's staff account, in which each row opens another
 * activity. The rows are bound to click handlers by the afinal ViewInject annotation, and the
 * contacts and friend-circle rows first pass an AccountManager login check. onCreateView inflates
 * the layout and injects the views before it reads the hasFriendInfo argument, so the indicator
 * view exists when updateFriendCircleUI toggles it. onActivityCreated then installs the header
 * bar, and onResume refreshes the cached account. getUserSinglePushMsg can drive the same
 * indicator from a server push record whose friend-circle flag must equal "1".
 */
package com.selbevia.qzc.ui.kefu.discover.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.discover.activity.CallActivity;
import com.selbevia.qzc.ui.common.discover.activity.CategorySearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.FacilitiesActivity;
import com.selbevia.qzc.ui.common.discover.activity.GActivity;
import com.selbevia.qzc.ui.common.discover.activity.LivingPaymentActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.FriendCircleActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.KContactsActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.NearbyActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <p>
 * 文件描述：给客服看的:发现页
 * </p>
 * 
 * 
 */
@SuppressLint("InflateParams")
public class KDiscoverFragment extends BaseFragment {
	private Account acc;

	/**
	 * Indicator shown or hidden by updateFriendCircleUI; it is non-null only after
	 * initInjectedView has run in onCreateView.
	 */
	@ViewInject(id = R.id.txt_discover_point)
	private TextView txt_discover_point;
	/**
	 * The click attribute names a public method taking a View that afinal binds by name, so the
	 * string must match the handler's name exactly.
	 */
	@ViewInject(click = "fcClick", id = R.id.ll_dcfc)
	private LinearLayout ll_dcfc;
	@ViewInject(click = "nearbyClick", id = R.id.nearby)
	private LinearLayout nearby;
	@ViewInject(click = "livingPayClick", id = R.id.ll_livingpayment)
	private LinearLayout ll_livingpayment;
	@ViewInject(click = "CallClick", id = R.id.ll_call)
	private LinearLayout ll_call;
	@ViewInject(click = "contactsClick", id = R.id.contactsTv)
	private LinearLayout contactsTv;
	@ViewInject(click = "searchClick", id = R.id.ll_search)
	private LinearLayout ll_search;

	@ViewInject(click = "facilitiesClick", id = R.id.facilities)
	private LinearLayout facilities;

	@ViewInject(click = "xzjg", id = R.id.xzjg)
	private LinearLayout xzjg;

	private HeaderBar bar;
	
	/**
	 * Seeded from the fragment argument in onCreateView; the push callback updates the view
	 * directly and does not change this field.
	 */
	private boolean hasFriendInfo = false;
	
	private RoleService roleService = new RoleServiceImpl();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, which is why the class suppresses the InflateParams lint
		// warning; the root's layout params are not resolved against the container.
		rootView = inflater.inflate(R.layout.fragment_discover_k, null);
		// Injection must run before updateFriendCircleUI below, otherwise txt_discover_point would
		// still be null when its visibility is set.
		FinalActivity.initInjectedView(this, rootView);
		// Defaults to false when the arguments bundle has no hasFriendInfo key.
		hasFriendInfo = getArguments().getBoolean("hasFriendInfo",false);
		updateFriendCircleUI(hasFriendInfo);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because getActivity is available once the host activity exists; the bar's
		// view is handed to BaseFragment through setHeaderBar.
		bar = new HeaderBar(getActivity());
		bar.setTitle("发现");
		setHeaderBar(bar.getBar());
	}

	/**
	 * Plain navigation with no login check, as in searchClick, nearbyClick, CallClick,
	 * livingPayClick and facilitiesClick.
	 */
	public void xzjg(View v) {
		Intent intent = new Intent(getActivity(), GActivity.class);
		startActivity(intent);
	}

	public void searchClick(View v) {
		Intent in = new Intent(getActivity(), CategorySearchActivity.class);
		startActivity(in);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so an account switched elsewhere is picked up when the user
		// returns to this screen.
		acc = AccountManager.getInstance().getCurrentAccount();
	}

	public void contactsClick(View v) {
		// The contacts screen starts only when isServerLogin returns true for this activity;
		// otherwise this method starts nothing.
		if (AccountManager.getInstance().isServerLogin(getActivity())) {

			Intent intent = new Intent(getActivity(), KContactsActivity.class);
			startActivity(intent);
		}
	}

	public void nearbyClick(View v) {
		Intent in = new Intent(getActivity(), NearbyActivity.class);
		startActivity(in);

	}

	public void CallClick(View v) {
		Intent in = new Intent(getActivity(), CallActivity.class);
		startActivity(in);
	}

	// 生活缴费
	public void livingPayClick(View v) {
		Intent in = new Intent(getActivity(), LivingPaymentActivity.class);
		startActivity(in);
	}

	// 朋友圈
	public void fcClick(View v) {
		// Same login gate as contactsClick: the friend circle opens only when isServerLogin
		// passes.
		if (AccountManager.getInstance().isServerLogin(getActivity())) {
			Intent intent = new Intent(getActivity(),
					FriendCircleActivity.class);
			startActivity(intent);
		}
	}

	public void facilitiesClick(View v) {

		Intent intent = new Intent(getActivity(),
				FacilitiesActivity.class);
		startActivity(intent);

	}
	/**
	 * 获取系统推送信息
	 */
	private void getUserSinglePushMsg() {
		// Uses the no-argument isServerLogin overload, unlike the click handlers; when it returns
		// false no request is sent.
		if(AccountManager.getInstance().isServerLogin()){
			
			RequestParams params = new RequestParams();
			// The callback is typed to PushInfo, so onSuccess receives an already parsed object,
			// which is null-checked before use.
			roleService.getUserSinglePushMsg(params, new FastJsonCallBack<PushInfo>(){

				@Override
				public void onSuccess(PushInfo pushInfo) {
					super.onSuccess(pushInfo);
					if(pushInfo !=null){
						String msgId = pushInfo.getFriendCircleMsg();
						// Only the exact string "1" shows the indicator; for example "1" gives
						// VISIBLE, while "2" or null gives GONE. A null pushInfo leaves the
						// indicator unchanged.
						if(msgId != null && msgId.equals("1")){
							updateFriendCircleUI(true);
						}else{
							updateFriendCircleUI(false);
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * Called from onCreateView, from the push callback and from outside the fragment. It needs the
	 * injected view, so it must not run before onCreateView. GONE removes the indicator from
	 * layout entirely.
	 */
	public void updateFriendCircleUI(boolean hasFriendInfo){
		if (hasFriendInfo) {
			txt_discover_point.setVisibility(View.VISIBLE);
		} else {
			txt_discover_point.setVisibility(View.GONE);
		}
	}
}
