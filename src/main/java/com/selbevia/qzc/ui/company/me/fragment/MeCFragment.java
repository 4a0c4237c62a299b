/*
 * Shows the "Me" tab for a company account: the avatar, name and number of the current account,
 * plus four rows that open other screens. Views are injected from the inflated layout in
 * onCreateView, and the header is set in onActivityCreated. Every onResume re-reads the current
 * account into acc and refills the views, so edits made on other screens appear when the user
 * returns. The click handlers use that cached acc. The info row first fetches the company's image
 * lists and stores them in the account before it opens the info screen.
 */
package com.selbevia.qzc.ui.company.me.fragment;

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
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.CDetails;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.me.activity.HistoryActivity;
import com.selbevia.qzc.ui.company.me.activity.CInfoActivity;
import com.selbevia.qzc.ui.company.me.activity.CSetActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业用户界面
 */
@SuppressLint("InflateParams")
public class MeCFragment extends BaseFragment
{
	/**
	 * These fields are filled by FinalActivity.initInjectedView; each click attribute names the
	 * public method run when that view is tapped.
	 */
	@ViewInject(id = R.id.me_qiyeAvatar)
	private ImageView				me_qiyeAvatar;

	@ViewInject(id = R.id.me_qiyeName)
	private TextView				me_qiyeName;

	@ViewInject(id = R.id.me_qiyeQianNum)
	private TextView				me_qiyeQianNum;

	@ViewInject(click = "goInfoClick", id = R.id.me_goCInfo)
	private LinearLayout			goCInfo;

	@ViewInject(click = "goSetClick", id = R.id.me_goCSet)
	private LinearLayout			me_goCSet;

	@ViewInject(click = "goHistory", id = R.id.history)
	private LinearLayout			history;

	@ViewInject(click = "goHomeClick", id = R.id.goHome)
	private LinearLayout			goHome;

	private HeaderBar 				bar;
	
	private CAccount 				acc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout must be inflated before injection, because the injector looks up every id
		// inside rootView.
		rootView = inflater.inflate(R.layout.fragment_me_c, null);
		FinalActivity.initInjectedView(this, rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initBar();
	}
	
	public void onResume()
	{
		super.onResume();
		
		// With no current account, acc keeps its earlier value, which is null on the first resume,
		// and the views are not refreshed.
		if (AccountManager.getInstance().getCurrentAccount() != null)
		{
			acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
			
			initView();
		}
	}
	
	private void initBar()
	{
		bar = new HeaderBar(getActivity());
		bar.setTitle("我");
		setHeaderBar(bar.getBar());
	}
	
	private void initView()
	{
		// An empty picture string gets the default avatar as a background; otherwise the picture
		// is loaded as a rounded image.
		if(acc.getPic().equals(""))
		{
			// 没有头像用默认
			me_qiyeAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_avatar));
		}
		else
		{
			// 设置用户头像
			ImageUtils.getInstance().displayFilletImage(me_qiyeAvatar, acc.getPic());
		}
		
		me_qiyeName.setText(acc.getName());
		
		me_qiyeQianNum.setText("仟城号:" + acc.getUid());
	}
	
	public void goInfoClick(View v)
	{
		final RoleService roleService = new RoleServiceImpl();
		RequestParams params = new RequestParams();
		// The request asks for the current account's own details, using its own uid as toUid.
		params.put("toUid", AccountManager.getInstance().getCurrentAccount().getUid());
		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler()
		{
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					// Only code 200 acts; any other code leaves the info screen unopened.
					if (response.getInt("code") == 200)
					{
						// The company object inside info is parsed as CDetails, but only its two
						// image lists are copied onto acc; the other account fields stay as they
						// were.
						CDetails cDetails = JSON.parseObject(response.getJSONObject("info").getString("company"), CDetails.class);
						acc.setQuanImgs(cDetails.getQuanImgs());
						acc.setAlbumImgs(cDetails.getAlbumImgs());
						// The account is stored before the info screen starts, so the stored
						// account already holds the new lists when that screen opens.
						AccountManager.getInstance().updateAccount(acc);
						
						// The response arrives after a network round trip, and by then the
						// fragment may be detached, with getActivity returning null.
						if (getActivity() != null)
						{
							Intent intent = new Intent(getActivity(), CInfoActivity.class);
							startActivityRightTranslation(intent);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	public void goSetClick(View v)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), CSetActivity.class);
		startActivityRightTranslation(intent);
	}
	
	public void goHistory(View v)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), HistoryActivity.class);
		startActivityRightTranslation(intent);
	}
	
	public void goHomeClick(View v)
	{
		Intent in = new Intent(getActivity(), HomeActivity1.class);
		// The uid is passed as a String, and type "C" marks the profile as a company one.
		in.putExtra("toUid", "" + acc.getUid());
		in.putExtra("type", "C");
		in.putExtra("name", acc.getName());
		startActivityRightTranslation(in);
	}
}
