/*
 * Lists nearby merchants from RoleService in a pull-to-refresh list, with a popup filter that
 * switches between merchants with promotions and all merchants. onCreate builds the header bar,
 * the list and the filter popup, then loads once. Each filter choice reloads the whole list with
 * the matching isPromotion flag, and a pull from the bottom reloads it the same way. Each load
 * replaces the contents of cDatas and redraws the adapter built on it, and tapping a row opens
 * either the merchant's info screen or a promotion's detail screen.
 */
package com.selbevia.qzc.ui.company.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.HotSearchActivity;
import com.selbevia.qzc.ui.common.discover.adapter.NearbyCAdapter;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.widget.AreaWindow;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.SimpleWindow;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RoleService roleService;
	@ViewInject(id = R.id.clv, itemClick = "selectC")
	private PullToRefreshListView clv;
	private NearbyCAdapter cAdapter;
	private ArrayList<NearbyC> cDatas=new ArrayList<NearbyC>();
	private AreaWindow areaWindow;
	@ViewInject(click = "selectScreen", id = R.id.selectScreen)
	private LinearLayout selectScreen;
	private SimpleWindow screenWindow;
	private int sexFilter = 0;  
	private HeaderBar bar;  
	private int areaId = -1;  
	private boolean isSale=false;
	private int cPageNum = 0;  
	private int cPageSize = 15;  
	private boolean cIsLoadMore = false;
	private Animation anim;
	/**
	 * dismissTime and dismissMenu record when and from which button the filter popup last closed;
	 * selectScreen uses them to ignore a tap that arrives right after the close.
	 */
	private long dismissTime;
	private int dismissMenu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nearby_c);

		roleService = new RoleServiceImpl();

		initBar();
		initList();
		setLintener();
		initScreenWindow();
		areaId = AreaManager.getInstance().getCurrentArea().getId();
		loadCData();
		
		// Loaded after the first request is sent; it rotates the arrow 180 degrees over 200 ms,
		// and fillAfter keeps it turned until the popup's dismiss listener clears it.
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
	}
	
	private void setLintener() {
		clv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the bottom sends the same request as the first load, so it replaces
				// rather than extends the list.
				HttpUtil.setNextNoShowLoading(false);
				cIsLoadMore = true;
				loadCData();
			}
		});

	}
	
	private void initList() {
		// Only pulling up from the end of the list is enabled.
		clv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		clv.getRefreshableView().setCacheColorHint(0);
		clv.getRefreshableView().setFastScrollEnabled(false);
		clv.setTimeTag(this.getClass().getSimpleName());
		ILoadingLayout endLabels = clv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));

		// Routes row taps to onItemClick below.
		clv.setOnItemClickListener(this);
		
	}
	
	private void initScreenWindow() {
		final ArrayList<String> str = new ArrayList<String>();
		str.add("有优惠");
		str.add("不限");
		screenWindow = new SimpleWindow(str);
		screenWindow.SetOnSelectScreenLinstener(new SimpleWindow.OnSelectScreenLinstener() {
			
			@Override
			public void onSelectItem(String item, int screenId) {
				((TextView)selectScreen.getChildAt(0)).setText(item);
				// Choosing the first entry, the promotions filter, sets isSale, and any other
				// entry clears it. The label child of selectScreen shows the choice, and the list
				// is reloaded from scratch.
				if (str.indexOf(item) == 0) {
					isSale = true;
				}else {
					isSale=false;
				}
				cIsLoadMore = false;
				loadCData();
			}
		});
		
		screenWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				((ImageView)selectScreen.getChildAt(1)).clearAnimation();
				// Stamps the close so that a tap on selectScreen that itself dismissed the popup
				// does not reopen it.
				dismissMenu = selectScreen.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}
	
	public void selectScreen(View v) {
		// Reopens the popup unless it closed under 200 ms ago from this same button. If it closed
		// at 1000 ms and the tap comes at 1150 ms, then 150 < 200 and the tap is dropped; a tap at
		// 1300 ms opens it and starts the arrow rotation.
		if (!(System.currentTimeMillis() - dismissTime < 200 && dismissMenu == selectScreen.hashCode())) {
			screenWindow.show(v);
			((ImageView)selectScreen.getChildAt(1)).startAnimation(anim);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
		// The clicked position is shifted down by one before indexing cDatas. A circleId of 0
		// opens the merchant's info screen by uid; any other value opens that promotion's detail
		// screen by circleId.
		NearbyC data = cDatas.get(position - 1);
		if (data.getCircleId() == 0) {
			Intent in = new Intent(this, CInfoActivity.class);
			in.putExtra("uid", ""+cDatas.get(position - 1).getUid());
			startActivityRightTranslation(in);
		}else {
			Intent in = new Intent(this, TehuiDetailsActivity.class);
			in.putExtra("circleId", data.getCircleId());
			startActivity(in);
		}
	}
	
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "发现");
		bar.setTitle("附近的商家");
		ArrayList<Object[]> rightList = new ArrayList<Object[]>();
		rightList.add(new Object[] { getResources().getDrawable(R.drawable.search), "search" });
		bar.setRightButton(this, rightList);
		setHeaderBar(bar.getBar());
	}
	
	public void search(View view) {
		Intent in = new Intent(this, HotSearchActivity.class);
		in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
		startActivityRightTranslation(in);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void loadCData() {
		RequestParams params = new RequestParams();
		//isPromotion:否是促销 0:不促销    1:促销
		params.put("isPromotion", isSale ? "1" : "0");
		
		roleService.getCompanyListNearBy(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						List<NearbyC> datas = new ArrayList<NearbyC>();
						// A null or missing info is treated as an empty result, which clears the
						// list.
						if (!response.isNull("info")) {
							datas = JSON.parseArray(response.getString("info"), NearbyC.class);
						}
						cDatas.clear();
						cDatas.addAll(datas);
						// The adapter is created and attached on the first successful load; later
						// loads only notify it.
						if (cAdapter == null) {
							cAdapter = new NearbyCAdapter(NearbyActivity.this, cDatas);
							clv.setAdapter(cAdapter);
						} else {
							cAdapter.notifyDataSetChanged();
						}
						// Every successful load marks the list as having no more data and ends the
						// pull as a success; a JSON error or a failed request ends it without
						// success.
						clv.setNoMoreData(true);
						stopPulling(true);
					}
				} catch (JSONException e) {
					stopPulling(false);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(false);
			}
		});
	}
	
	public void stopPulling(boolean isSuccess) {
		if (isSuccess) {
			clv.onRefreshSuccessComplete();
		} else {
			clv.onRefreshComplete();
		}
	}
	

}
