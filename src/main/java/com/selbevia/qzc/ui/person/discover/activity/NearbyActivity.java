/*
 * Shows two "nearby" lists on one screen: people in plv and merchants in the clv inside the
 * company layout, switched by the header tabs, which call personal and merchant by name. Each list
 * has its own filter: sexFilter is set from an action sheet for people, and isSale from a popup
 * window for merchants. Any filter change, and any pull-up on a list, calls loadPData or loadCData
 * again. On code 200 the response replaces that whole list and the pull indicator is stopped.
 * Tapping a row opens a detail screen, chosen by the row's data.
 */
package com.selbevia.qzc.ui.person.discover.activity;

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
import com.amap.api.location.AMapLocation;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.bean.NearbyP;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.HotSearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.adapter.NearbyCAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.NearbyPAdapter;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.LocationManager;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.AreaWindow;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.SimpleWindow;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/**
 * Implements OnDismissListener for the person filter sheet, so closing it removes the backdrop.
 * Implements OnItemClickListener for the merchant list.
 */
public class NearbyActivity extends BaseActivity implements
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener{
	/**
	 * 0 means all, so no sex parameter is sent. 1 means men and 2 means women, as set by seeBoy
	 * and seeGirl.
	 */
	private int sexFilter = 0;
	private HeaderBar bar;
	private RoleService roleService = new RoleServiceImpl();
	@ViewInject(click="selectScreen",id=R.id.selectScreen)
	private LinearLayout selectScreen;
	@ViewInject(id=R.id.company)
	private LinearLayout company;
	@ViewInject(id=R.id.plv)
	private PullToRefreshListView plv;
	@ViewInject(id=R.id.clv,itemClick="selectC")
	private PullToRefreshListView clv;
	/**
	 * These lists are handed to the adapters when the adapters are built, so loads change them in
	 * place with clear and addAll and never replace them.
	 */
	private ArrayList<NearbyP> pDatas = new ArrayList<NearbyP>();
	private ArrayList<NearbyC> cDatas = new ArrayList<NearbyC>();
	private NearbyPAdapter pAdapter;
	private NearbyCAdapter cAdapter;
	private ActionSheet screenSheet;
	private AreaWindow areaWindow;
	private SimpleWindow screenWindow;
	/**
	 * Rotates the screen arrow 180 degrees. It is built after the first loads are started, but is
	 * only used by selectScreen, which runs on a later click.
	 */
	private Animation anim;
	private int areaId=-1;//区域ID
    private boolean isSale= false;//true:促销;false:不限
    private int cPageNum = 0;//商家列表页码
    private int cPageSize = 15;// 商家请求每页条目数
    private int pPageSize = 15;// 个人请求每页条目数
    private boolean cIsLoadMore = false;//是否刷新或加载更多商家数据。 true:刷新或加载更多；false:不为刷新或加载更多
    private int pPageNum = 0;//个人页码
    private boolean pIsLoadMore = false;//是否刷新或加载更多个人数据。 true:刷新或加载更多；false:不为刷新或加载更多
	/**
	 * The sheet and window are built before any load starts, because filter callbacks reuse the
	 * same fields. Both lists are requested at once, so both tabs have data before the first
	 * switch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_p);
		initBar();
		initList();
		setLintener();
		initScreenSheet();
		initScreenWindow();
		areaId = AreaManager.getInstance().getCurrentArea().getId();
		loadPData();
		loadCData();
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
	}

	/**
	 * 设置Lintener
	 */
	private void setLintener(){
		//设置上拉更多监听器
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			// The person request has no page parameter, so a pull-up reloads the full list and
			// replaces it.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				HttpUtil.setNextNoShowLoading(false);
				pIsLoadMore = true;
				loadPData();
			}
		});
		
		//设置上拉更多监听器
		clv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				HttpUtil.setNextNoShowLoading(false);
				cIsLoadMore = true;
				loadCData();
			}
		});
	}
	
	/**
	 * 初始化ListView
	 */
	@SuppressWarnings("deprecation")
	private void initList() {
		// Only pull from the end is enabled, so the empty pull-down callbacks in setLintener never
		// do any work.
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		plv.getRefreshableView().setCacheColorHint(0);
		plv.getRefreshableView().setFastScrollEnabled(false);
		plv.setTimeTag(getClass().getSimpleName());
		ILoadingLayout endLabels = plv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
		// pOnItemClickListener is a field initializer, so it is already set when onCreate reaches
		// this line.
		plv.setOnItemClickListener(pOnItemClickListener);
		
		clv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		clv.getRefreshableView().setCacheColorHint(0);
		clv.getRefreshableView().setFastScrollEnabled(false);
		clv.setTimeTag(getClass().getSimpleName());
		endLabels = clv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
		
		clv.setOnItemClickListener(this);
	}
	
	private void initScreenWindow(){
		ArrayList<String> str = new ArrayList<String>();;
		str.add("有优惠");
		str.add("不限");
		// The window's row order decides the filter: index 0, "有优惠", means promotions only. Any
		// other row means no limit.
		screenWindow = new SimpleWindow(str);
		screenWindow.SetOnSelectScreenLinstener(new SimpleWindow.OnSelectScreenLinstener() {
			
			@Override
			public void onSelectItem(String item, int selIndex) {
				((TextView)selectScreen.getChildAt(0)).setText(item);
				if (str.indexOf(item)==0) {
					isSale = true;
				}else{
					isSale = false;
				}
				// A filter change is a fresh load, not a load-more, so the reset list replaces the
				// old merchants.
				cIsLoadMore = false;
				loadCData();
			}
		});
		//设置关闭监听事件
		screenWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ImageView)selectScreen.getChildAt(1)).clearAnimation();
				// Records which anchor closed the window and when, so selectScreen can ignore the
				// same tap that dismissed it.
				dismissMenu = selectScreen.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}
	
	/**
	 * 初始化screenSheet
	 */
	private void initScreenSheet(){
		ArrayList<String[]> list = new ArrayList<String[]>();
		// Each pair is a label and a name. The first row has a null name; the others match the
		// seeGirl, seeBoy and seeAll methods below.
		list.add(new String[]{"请选择:",null});
		list.add(new String[]{"只看女士","seeGirl"});
		list.add(new String[]{"只看男士","seeBoy"});
		list.add(new String[]{"查看全部","seeAll"});
		screenSheet= ActionSheet.createPromptActionSheet(this, list);
		//设置关闭监听事件
		screenSheet.setOnDismissListener(this);
	}
	
	private int dismissMenu;
	private long dismissTime;
	public void selectScreen(View v) {
		// The window opens unless this same anchor dismissed it less than 200 ms ago. Example: a
		// dismiss at 1000 ms and a tap at 1150 ms gives 150 < 200, so nothing opens, and the tap
		// only closes. The first tap passes because dismissTime starts at 0.
		if ((System.currentTimeMillis() - dismissTime) >= 200 || dismissMenu != selectScreen.hashCode()){
			screenWindow.show(v);
			((ImageView)selectScreen.getChildAt(1)).startAnimation(anim);
		}
	}
	/**
	 * 只看女士
	 */
	public void seeGirl(){
		sexFilter = 2;
		// Dismissing the sheet triggers onDismiss, which closes the backdrop opened by screen.
		screenSheet.dismiss();
		loadPData();
	}
	
	/**
	 * 只看男士
	 */
	public void seeBoy(){
		sexFilter = 1;
		screenSheet.dismiss();
		loadPData();
	}
	
	/**
	 * 查看全部
	 */
	public void seeAll(){
		sexFilter = 0;
		screenSheet.dismiss();
		loadPData();
	}
	/**
	 * 加载附近的个人信息
	 */
	public void loadPData() {
		RequestParams params = new RequestParams();
		params.put("isVisible", true);
		// With sexFilter 0 the key is left out, not sent as 0.
		if(sexFilter != 0){
			params.put("sex", sexFilter);
		}
		AMapLocation location = LocationManager.getInstance().location;
		// If no location fix has arrived yet, the coordinates are left out and the request is
		// still sent.
		if(location != null){
			params.put("currentlng", location.getLongitude());
			params.put("currentlat", location.getLatitude());
		}
		roleService.getPersonListNearBy(params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode ,org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only code 200 updates the list and stops the pull. A missing or null info
					// field gives an empty list, which clears the rows already shown.
					if (response.getInt("code") == 200) {
						List<NearbyP> datas = new ArrayList<NearbyP>();
						if (!response.isNull("info")) {
							datas = JSON.parseArray(response.getString("info"),
									NearbyP.class);
						}
						pDatas.clear();
						pDatas.addAll(datas);
						// The adapter is created on the first successful load. Later loads only
						// notify it, since it holds the same pDatas instance.
						if (pAdapter == null) {
							pAdapter = new NearbyPAdapter(NearbyActivity.this, pDatas);
							plv.setAdapter(pAdapter);
						}else{
							pAdapter.notifyDataSetChanged();
						}
						// Each success marks the list as having no more data, since every response
						// is treated as the complete list.
						plv.setNoMoreData(true);
						stopPulling(plv, true);
					}
				} catch (JSONException e) {
					// A malformed body, such as code or info of the wrong type, ends the pull as
					// unsuccessful.
					stopPulling(plv, false);
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(plv, false);
			}
		});
	}
	
	/**
	 * 加载附近的商家信息
	 */
	private void loadCData() {
		RequestParams params = new RequestParams();
		// Sends "1" for promotions only and "0" for no limit, following isSale from the screen
		// window.
		params.put("isPromotion", isSale?"1":"0");
		roleService.getCompanyListNearBy(params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode ,org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						List<NearbyC> datas = new ArrayList<NearbyC>();
						if (!response.isNull("info")) {
							datas = JSON.parseArray(response.getString("info"),
									NearbyC.class);
						}
						cDatas.clear();
						cDatas.addAll(datas);
						if (cAdapter == null) {
							cAdapter = new NearbyCAdapter(NearbyActivity.this, cDatas);
							clv.setAdapter(cAdapter);
						}else{
							cAdapter.notifyDataSetChanged();
						}
						clv.setNoMoreData(true);
						stopPulling(clv, true);
					}
				} catch (JSONException e) {
					stopPulling(clv, false);
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(clv, false);
			}
		});
	}
	

	/**
	 * 停止刷新动画
	 * @param lv
	 * @param isSuccess
	 */
	public void stopPulling(PullToRefreshListView lv, boolean isSuccess) {
		// A success ends the pull through onRefreshSuccessComplete, and any other outcome through
		// onRefreshComplete.
		if (isSuccess) {
			lv.onRefreshSuccessComplete();
		}else{
			lv.onRefreshComplete();
		}
	}

	@Override
	public void onDismiss() {//listpanel关闭监听，关闭遮罩
		UIManager.getInstance().closeBackdrop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is one higher than the cDatas index, so position 1 maps to element
		// 0.
		NearbyC data = cDatas.get(position - 1);
		// A circleId of 0 opens the merchant info screen with its uid as a string. Any other value
		// opens the discount details screen for that circle.
		if (data.getCircleId() == 0) {
			Intent in = new Intent(this, CInfoActivity.class);
			in.putExtra("uid", cDatas.get(position - 1).getUid() + "");
			startActivityRightTranslation(in);
		} else {
			Intent in = new Intent(this, TehuiDetailsActivity.class);
			in.putExtra("circleId", data.getCircleId());
			startActivity(in);
		}
	}
	
	private void initBar(){
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),"发现");
		// The last two arguments name the tab handlers below, personal and merchant.
		bar.setTab(this, "个人", "商家", "personal","merchant");
		setHeaderBar(bar.getBar());
	}
	
	/**
	 * Shows the person list and puts the "筛选" button, bound to screen, on the right of the bar.
	 */
	public void personal(View view){
		company.setVisibility(View.GONE);
		plv.setVisibility(View.VISIBLE);
		ArrayList<Object[]> rightList = new ArrayList<Object[]>();
		rightList.add(new Object[]{"筛选", "screen"});
		bar.setRightButton(this, rightList);
	}
	/**
	 * 显示筛选sheet
	 * @param v
	 */
	public void screen(View v){
		// The backdrop is shown first, and the dismiss listener set in initScreenSheet closes it
		// again.
		UIManager.getInstance().showBackdrop(this, true);
		screenSheet.show(v);
	}
	
	
	/**
	 * Shows the merchant section and replaces the right button with a search icon bound to search.
	 */
	public void merchant(View view){
		plv.setVisibility(View.GONE);
		company.setVisibility(View.VISIBLE);
		ArrayList<Object[]> rightList = new ArrayList<Object[]>();
		rightList.add(new Object[]{getResources().getDrawable(R.drawable.search), "search"});
		bar.setRightButton(this, rightList);
	}
	
	/**
	 * 搜索按钮监听器
	 * @param view
	 */
	public void search(View view){
		Intent in = new Intent(this, HotSearchActivity.class);
		// Passes the current area object, so the search screen starts in the same area.
		in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
		startActivityRightTranslation(in);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * itemClick监听事件
	 */
	private AdapterView.OnItemClickListener pOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent in = new Intent(NearbyActivity.this, PInfoActivity.class);
			// As with merchants, the position is one above the pDatas index, and the uid is sent
			// as a string.
			in.putExtra("uid", pDatas.get(position - 1).getUid() + "");
			startActivityRightTranslation(in);
		}
	};
	
}
