/*
 * Lists nearby companies in a pull-to-refresh list, with a popup filter for promotions. onCreate
 * sets up the header, the list, the pull listener and the popup, reads the current area, and then
 * loads data. Each load sends only the isPromotion flag and replaces the whole list with the
 * reply, after which the list is marked as having no more data. Tapping a row opens a company
 * detail screen, or a promotion detail screen when the entry carries a circle id. The popup's
 * dismiss listener records when it closed, so a tap on the filter button right after a dismissal
 * does not reopen it at once.
 */
package com.selbevia.qzc.ui.kefu.discover.activity;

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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 附近商圈
 */
public class NearbyActivity extends BaseActivity implements
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	private int sexFilter = 0;
	private HeaderBar bar;

	private RoleService roleService = new RoleServiceImpl();

	private AreaWindow areaWindow;

	@ViewInject(id = R.id.company)
	private LinearLayout company;


	private Animation anim;
	
	
	private ArrayList<NearbyP> pDatas = new ArrayList<NearbyP>();
	private ArrayList<NearbyC> cDatas = new ArrayList<NearbyC>();

	
	private NearbyCAdapter cAdapter;
	private NearbyPAdapter pAdapter;
	
	@ViewInject(click = "selectScreen", id = R.id.selectScreen)
	private LinearLayout selectScreen;
	@ViewInject(id = R.id.clv, itemClick = "selectC")
	private PullToRefreshListView clv;
	
	private int areaId = -1;
	
	private boolean isSale = false;
	
	private int cPageNum = 0;
	private int cPageSize = 15;
	
	
	private int dismissMenu;
	private long dismissTime;
	
	private SimpleWindow screenWindow;
	
	private boolean cIsLoadMore = false;

	// 个人列表点击，跳转个人详情
	private AdapterView.OnItemClickListener pOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent in = new Intent(NearbyActivity.this, PInfoActivity.class);
			in.putExtra("uid", pDatas.get(position - 1).getUid() + "");
			startActivityRightTranslation(in);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_k);
		initBar();
		initList();
		setLintener();
		initScreenWindow();
		areaId = AreaManager.getInstance().getCurrentArea().getId();
		loadCData();
		// The arrow rotation keeps its end state, so the popup's dismiss handler must clear it to
		// turn the arrow back.
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
	}
	private void initList() {
		// Only pulling up from the end is enabled, which reaches onPullUpToRefresh; the pull-down
		// handler is empty.
		clv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		clv.getRefreshableView().setCacheColorHint(0);
		clv.getRefreshableView().setFastScrollEnabled(false);
		clv.setTimeTag(getClass().getSimpleName());
		ILoadingLayout endLabels = clv.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
		
		clv.setOnItemClickListener(this);
	}

	private void initScreenWindow(){
		final ArrayList<String> screenItems = new ArrayList<String>();
		screenItems.add("有优惠");
		screenItems.add("不限");
		screenWindow = new SimpleWindow(screenItems);
		screenWindow.SetOnSelectScreenLinstener(new SimpleWindow.OnSelectScreenLinstener() {

			@Override
			public void onSelectItem(String item, int selIndex) {
				((TextView)selectScreen.getChildAt(0)).setText(item);
				// Index 0 is the promotions-only option. Choosing either option resets load-more
				// and reloads the list from scratch.
				if (screenItems.indexOf(item)==0) {
					isSale = true;
				}else{
					isSale = false;
				}
				cIsLoadMore = false;
				loadCData();
			}
		});
		screenWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				((ImageView)selectScreen.getChildAt(1)).clearAnimation();
				// Recording which button and when lets selectScreen ignore a tap that comes within
				// 200 ms of this dismissal.
				dismissMenu = selectScreen.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}
	PullToRefreshBase.OnRefreshListener2<ListView> clv_refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			HttpUtil.setNextNoShowLoading(false);
			cIsLoadMore = true;
			loadCData();
		}
	};
	private void setLintener() {
		clv.setOnRefreshListener(clv_refreshListener);
	}


	public void selectScreen(View v) {
		// Opens the popup unless this same button's popup closed less than 200 ms ago; e.g. closed
		// at t and tapped at t+150 ms, the tap is ignored, so the touch that closed the popup does
		// not reopen it.
		if (System.currentTimeMillis()-dismissTime>=200 || dismissMenu!=selectScreen.hashCode()) {
			screenWindow.show(v);
			((ImageView)selectScreen.getChildAt(1)).startAnimation(anim);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one higher than the data index, so position 1 maps to cDatas index
		// 0.
		NearbyC data = cDatas.get(position-1);
		// A circle id of 0 opens the company's details by uid. Any other value opens that
		// promotion's details, started without the right-slide transition.
		if (data.getCircleId()==0) {
			Intent in = new Intent(this,CInfoActivity.class);
			in.putExtra("uid", cDatas.get(position - 1).getUid() + "");
			startActivityRightTranslation(in);
		}else{
			Intent in = new Intent(this,TehuiDetailsActivity.class);
			in.putExtra("circleId", data.getCircleId());
			startActivity(in);
		}
	}

	// --------------------------头部---------------------------
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"发现");
		bar.setTitle("附近商家");
		setHeaderBar(bar.getBar());
	}

	@Override
	public void onDismiss() {
		// Closes the backdrop that screen() opened.
		UIManager.getInstance().closeBackdrop();
	}

	public void screen(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		screenSheet.show(v);
	}

	private ActionSheet screenSheet;


	/**
	 * Reveals the company container and puts a search button in the header bar whose click calls
	 * search().
	 */
	public void merchant(View view) {
		company.setVisibility(View.VISIBLE);
		ArrayList<Object[]> rightList = new ArrayList<Object[]>();
		rightList.add(new Object[] {
				getResources().getDrawable(R.drawable.search),
				"search" });
		bar.setRightButton(this, rightList);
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

	/**
	 * On code 200 the reply replaces the contents of cDatas in place. The adapter created on the
	 * first success therefore keeps the same list, and later loads only need notifyDataSetChanged.
	 * A null info empties the list.
	 */
	private void loadCData() {
		RequestParams params = new RequestParams();
		params.put("isPromotion", isSale?"1":"0");
		roleService.getCompanyListNearBy(params, new JsonHttpResponseHandler(){
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
					if (response.getInt("code")==200) {
						List<NearbyC> datas = new ArrayList<NearbyC>();
						if (!response.isNull("info")) {
							datas = JSON.parseArray(response.getString("info"), NearbyC.class);
						}
						cDatas.clear();
						cDatas.addAll(datas);
						if (cAdapter==null) {
							cAdapter = new NearbyCAdapter(NearbyActivity.this, cDatas);
							clv.setAdapter(cAdapter);
						}else{
							cAdapter.notifyDataSetChanged();
						}
						// A successful load marks the list as complete, so pulling up shows no
						// further pages.
						clv.setNoMoreData(true);
						stopPulling(clv, true);
					}
				} catch (JSONException e) {
					// A malformed reply here, or a failed request below, ends the pull with the
					// non-success call so the loading indicator stops.
					stopPulling(clv, false);
					e.printStackTrace();
				}
            }
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(clv, false);
			}
		});
	}

	/**
	 * Success and failure end the pull through different calls on the list.
	 */
	public void stopPulling(PullToRefreshListView lv, boolean isSuccess) {
		if (isSuccess) {
			lv.onRefreshSuccessComplete();
		} else {
			lv.onRefreshComplete();
		}
	}
}
