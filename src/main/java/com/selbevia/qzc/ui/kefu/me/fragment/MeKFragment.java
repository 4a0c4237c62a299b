/*
 * Shows the signed-in customer-service account's avatar, name and number on the "me" tab, and
 * routes taps to the profile, history, company data, company home page and settings screens.
 * onResume reloads the current account each time, so changes to the stored account appear whenever
 * the tab returns to the foreground. Row clicks are bound by method name through afinal's
 * ViewInject, so each handler must stay public and take a single View. Two taps fetch data first:
 * the profile tap refreshes and saves the account before opening its screen, and the home tap
 * looks up the company's group entry to choose the page to open.
 */
package com.selbevia.qzc.ui.kefu.me.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.bean.KDetails;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.me.activity.HistoryActivity;
import com.selbevia.qzc.ui.kefu.me.activity.CInfoActivity;
import com.selbevia.qzc.ui.kefu.me.activity.KInfoActivity;
import com.selbevia.qzc.ui.kefu.me.activity.KSetActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服个人中心
 * 
 */
@SuppressLint("InflateParams")
public class MeKFragment extends BaseFragment {

	private HeaderBar bar;

	@ViewInject(id = R.id.me_kefuAvatar)
	private ImageView me_kefuAvatar;
	@ViewInject(id = R.id.me_kefuName)
	private TextView me_kefuName;
	@ViewInject(id = R.id.me_kefuQianNum)
	private TextView me_kefuQianNum;
	/**
	 * The click attribute names the handler method that afinal wires to this row when
	 * initInjectedView runs; renaming the method without changing this string unbinds the tap.
	 */
	@ViewInject(click = "goKInfo", id = R.id.me_goKInfo)
	private LinearLayout goKInfo;// 转发到-我的资料
	@ViewInject(click = "goHistory", id = R.id.history)
	private LinearLayout history;// 转发到-我的历史
	@ViewInject(click = "goCHomeClick", id = R.id.goHome)
	private LinearLayout goHome;// 转发到-主页
	@ViewInject(click = "goCData", id = R.id.goCData)
	private LinearLayout goCData;// 转发到-企业数据
	@ViewInject(click = "goKSet", id = R.id.me_goKSet)
	private LinearLayout me_goKSet;// 转发到-服务支持

	/**
	 * Current account cast to KAccount and reloaded in every onResume; it stays null when no one
	 * is signed in, and the labels are then left unfilled.
	 */
	private KAccount acc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_me_k, null);
		// Fills the ViewInject fields from rootView and attaches the click handlers; it must run
		// before any of those fields is used.
		FinalActivity.initInjectedView(this, rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the signed-in account is a KAccount; any other Account subtype throws
		// ClassCastException here.
		acc = (KAccount) AccountManager.getInstance().getCurrentAccount();
		if (acc != null) {
			initView();
		}
	}

	private void initView() {
		// An empty picture path shows the bundled default avatar; any other path is handed to
		// ImageUtils.displayFilletImage.
		if (acc.getPic().equals("")) {
			me_kefuAvatar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_avatar));
		} else {
			ImageUtils.getInstance().displayFilletImage(me_kefuAvatar,
					acc.getPic());
		}
		me_kefuName.setText(acc.getName());
		// The label is 仟城号: followed by the uid, e.g. uid 1024 gives 仟城号:1024.
		me_kefuQianNum.setText("仟城号:" + acc.getUid());
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bar = new HeaderBar(getActivity());
		bar.setTitle("我");
		setHeaderBar(bar.getBar());
	}

	// 获取服务器-我的数据
	public void goKInfo(View v) {
		RoleService roleService = new RoleServiceImpl();
		RequestParams params = new RequestParams();
		// Asks for the current account's own details, with type office selecting the office
		// record.
		params.put("toUid", AccountManager.getInstance().getCurrentAccount().getUid());
		params.put("type", "office");
		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any other code, or a missing code key (a JSONException, caught below),
					// leaves the account untouched and opens nothing.
					if (response.getInt("code") == 200) {
						// The office entry inside info is read as a JSON string and mapped onto
						// KDetails by fastjson.
						KDetails kDetails = JSON
								.parseObject(
										response.getJSONObject("info").getString(
												"office"), KDetails.class);
						acc.setPic(kDetails.getPic());
						acc.setName(kDetails.getName());
						// A null deptId keeps the stored value; otherwise the string is parsed,
						// e.g. "12" becomes 12.
						acc.setDeptId((kDetails.getDeptId() == null) ? acc.getDeptId() : Integer.valueOf(kDetails.getDeptId()));
						acc.setDeptName(kDetails.getDeptName());
						acc.setJob(kDetails.getJob());
						// Saved before navigating, so the stored account already holds the new
						// values when KInfoActivity starts.
						AccountManager.getInstance().updateAccount(acc);
						// 跳转到我的数据
						Intent intent = new Intent(getActivity(),
								KInfoActivity.class);
						startActivityRightTranslation(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 企业数据-在我的页面被点击
	public void goCData(View v) {
		Intent intent = new Intent(getActivity(), CInfoActivity.class);
		// linkId is sent as a string extra under toUid, e.g. linkId 7 becomes "7".
		intent.putExtra("toUid", "" + acc.getLinkId());
		startActivityRightTranslation(intent);
	}

	// 客服-服务支持-在我的页面被点击
	public void goKSet(View v) {
		Intent intent = new Intent(getActivity(), KSetActivity.class);
		startActivityRightTranslation(intent);
	}

	// 客服个人-历史记录-在我的页面被点击
	public void goHistory(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HistoryActivity.class);
		startActivityRightTranslation(intent);
	}

	// 点击主页
	public void goCHomeClick(View v) {
		RoleService roleService = new RoleServiceImpl();
		// Looks up company group info for the linked company id; the second argument is passed as
		// null.
		roleService.getUserGroupInfo("" + acc.getLinkId(), null, "company",
				new ServiceCallBack<List<UserGroupInfo>>() {
					@Override
					public void onSuccess(List<UserGroupInfo> obj) {
						// An empty list opens nothing; when there are several entries, only the
						// first is used.
						if (obj.size() > 0) {
							UserGroupInfo userInfo = obj.get(0);
							Intent in = new Intent(getActivity(),
									HomeActivity1.class);
							in.putExtra("toUid", "" + userInfo.getUid());
							// The extras carry the first entry's uid as a string, its name, and
							// the type flag C.
							in.putExtra("type", "C");
							in.putExtra("name", userInfo.getName());
							startActivityRightTranslation(in);
						}
					}

					@Override
					public void onFailure(String message) {

					}
				});

	}
}
