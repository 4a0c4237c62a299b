/*
 * Shows the company-side discover screen, a set of entry rows that each open another screen when
 * tapped. FinalActivity.initInjectedView binds each annotated field to its view in the inflated
 * layout and wires each click attribute to the public method with that name. A red dot beside the
 * friend-circle row is shown or hidden from the "hasFriendInfo" argument at creation, and
 * getUserSinglePushMsg can set it again from a server query. The contacts and friend-circle rows
 * open only when AccountManager reports a server login.
 */
package com.selbevia.qzc.ui.company.discover.fragment;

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
import com.selbevia.qzc.ui.company.discover.activity.CContactsActivity;
import com.selbevia.qzc.ui.company.discover.activity.NearbyActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 企业发现
 *
 */
@SuppressLint("InflateParams")
public class CDiscoverFragment extends BaseFragment {

    /**
     * Red-dot marker for the friend-circle row. Only updateFriendCircleUI changes its visibility.
     */
    @ViewInject(id = R.id.txt_discover_point)
    private TextView txt_discover_point;

    /**
     * The click string must match a public method name in this class exactly, so renaming a
     * handler without changing its string leaves the row unresponsive.
     */
    @ViewInject(click="searchClick",id = R.id.ll_search)
    private LinearLayout ll_search;//搜索

    @ViewInject(click="fcClick",id = R.id.ll_dcfc)
    private LinearLayout ll_dcfc;//朋友圈

    @ViewInject(click="livingPayClick",id = R.id.ll_livingpayment)
    private LinearLayout ll_livingpayment;//生活缴费
    @ViewInject(click = "CallClick", id = R.id.ll_call)
    private LinearLayout ll_call;

    @ViewInject(click="contactsClick",id = R.id.contactsTv)
    private LinearLayout contactsTv;//联系人

    @ViewInject(click="xzjg",id = R.id.xzjg)
    private LinearLayout xzjg;

    @ViewInject(click="facilitiesClick",id = R.id.facilities)
    private LinearLayout facilities;//设施

    @ViewInject(click="nearbyClick",id = R.id.nearby)
    private LinearLayout nearby;//附近

    /**
     * Starts from the fragment arguments in onCreateView.
     */
    private boolean hasFriendInfo = false;
    private HeaderBar bar;
    
    private RoleService roleService = new RoleServiceImpl();
    
    private Account acc;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root element's layout parameters from XML are not
        // applied, which is the lint warning the class-level SuppressLint silences.
        rootView = inflater.inflate(R.layout.fragment_discover_c, null);
        // Must run before updateFriendCircleUI, because txt_discover_point stays null until
        // injection binds it.
        FinalActivity.initInjectedView(this, rootView);
        
        // The fragment must be created with an arguments bundle; a missing key falls back to
        // false, which hides the dot.
        hasFriendInfo = this.getArguments().getBoolean("hasFriendInfo",false);
        updateFriendCircleUI(hasFriendInfo);

        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is built here and handed to BaseFragment through setHeaderBar.
        bar = new HeaderBar(getActivity());
        bar.setTitle("发现");
        setHeaderBar(bar.getBar());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Reloaded on every resume, so an account change made on another screen is seen when the
        // user returns.
        acc = AccountManager.getInstance().getCurrentAccount();
    }
    
    //联系人
    public void contactsClick(View v) {
    	// If there is no server login, no screen is started here.
    	if(AccountManager.getInstance().isServerLogin(getActivity())) {
			Intent intent = new Intent(getActivity(),CContactsActivity.class);
			startActivity(intent);
    	}
    }
    
    //搜索
    public void searchClick(View v) {
    	Intent in = new Intent(getActivity(),CategorySearchActivity.class);
    	startActivity(in);
    }

    //附近
    public void nearbyClick(View v) {
        Intent in = new Intent(getActivity(),NearbyActivity.class);
        startActivity(in);
    }
    
    //电话本
    public void CallClick(View v) {
    	Intent in = new Intent(getActivity(),CallActivity.class);
    	startActivity(in);
    }

    //生活缴费
    public void livingPayClick(View v) {
    	Intent in = new Intent(getActivity(),LivingPaymentActivity.class);
        startActivity(in);
    }


    public void fcClick(View v) {
    	// Same login gate as contacts: the friend circle opens only for a logged-in user.
    	if(AccountManager.getInstance().isServerLogin(getActivity())) {
    		Intent intent = new Intent(getActivity(),FriendCircleActivity.class);
    		startActivity(intent);
    	}
    }

    public void xzjg(View v) {
    	Intent intent = new Intent(getActivity(), GActivity.class);
		startActivity(intent);
    }
    
    //设施
    public void facilitiesClick(View v) {
    	Intent intent = new Intent(getActivity(), FacilitiesActivity.class);
		startActivity(intent);
    }
    //发现消息红点提醒
    private void getUserSinglePushMsg(){
    	// Uses the overload without a context, unlike the click handlers, and sends an empty
    	// parameter set.
    	if(AccountManager.getInstance().isServerLogin()){
    		RequestParams params = new RequestParams();
    		roleService.getUserSinglePushMsg(params, new FastJsonCallBack<PushInfo>() {
    			@Override
    			public void onSuccess( PushInfo pushInfo) {
    				super.onSuccess(pushInfo);
    				if(pushInfo!= null){
    					String msgId=pushInfo.getFriendCircleMsg();
    					// Only the exact string "1" shows the dot; for example, "0", any other
    					// value or null hides it. A null pushInfo leaves the dot unchanged.
    					if(msgId != null && msgId.equals("1")){
    						updateFriendCircleUI(true);
    					}else{
    						updateFriendCircleUI(false);
    					}
    				}
    			};
    		});
    	}
    }
    
  //根据是否有朋友圈消息,显示或隐藏红点
    public void updateFriendCircleUI(boolean hasFriendInfo){
    	if(hasFriendInfo){
    		txt_discover_point.setVisibility(View.VISIBLE);
    	}else{
    		// GONE also removes the dot's layout space, not just its drawing.
    		txt_discover_point.setVisibility(View.GONE);
    	}
    }
}
