/*
 * Shows a paged, pull-to-refresh list of entries fetched through getCompanyList, filtered by area
 * and by an optional category taken from the launching intent. A popup offers "全部" plus the
 * current area's child areas, and picking one resets paging and reloads. Pulling down reloads page
 * 1 and replaces the list. Pulling up requests the page after pageNum and appends it, and pageNum
 * advances only when that response succeeds. Tapping a row opens GInfoActivity with the row's uid,
 * and the header search button opens HotSearchActivity with the current area.
 */
package com.selbevia.qzc.ui.common.discover.activity;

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
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.GListAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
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

public class GListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(id = R.id.lv)
	private PullToRefreshListView lv;

	@ViewInject(id = R.id.selectArea, click = "selectArea")
	private LinearLayout selectArea;

	private ArrayList<Area> areas;
	private GListAdapter adapter;
	private SimpleWindow areaWindow;
	/**
	 * Last page loaded successfully; it stays 0 until the first response. A load-more request asks
	 * for pageNum + 1.
	 */
	private int pageNum = 0;
	private int pageSize = 15;
	/**
	 * Set before each getData call and read again in its response, to choose between appending the
	 * next page and replacing with page 1.
	 */
	private boolean isLoadMore;
	private RoleService roleService = new RoleServiceImpl();
	/**
	 * Placeholder until onCreate sets it from the current area, before the first request.
	 */
	private int areaId =-1;
	/**
	 * Zero means no category filter, and getData then omits the categoryIds parameter.
	 */
	private int categoryIds = 0;
	private Animation anim;
	private CCategory cate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glist);
		
		// Bundle.getInt returns 0 when the key is absent, which turns the category filter off.
		// cate is read before initBar, which uses its name as the title.
		categoryIds = getIntent().getExtras().getInt("categoryIds");
		cate = (CCategory) getIntent().getExtras().get("CCategory");
		initBar();
		initAreaWindow();
		initList();
		setListener();
		// Set after initAreaWindow but before getData, so the first request uses the parent area,
		// the same id that "全部" selects.
		areaId = AreaManager.getInstance().getCurrentArea().getId();
		getData();
		
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
	}

	/**
	 * The time of the last popup dismissal and the view it belonged to; selectArea reads them to
	 * ignore a reopening tap.
	 */
	private long dismissTime;
	private int dismissMenu;

	public void selectArea(View v) {
		// Ignore the click that just dismissed the popup
		if (System.currentTimeMillis() - dismissTime >= 200 || dismissMenu != selectArea.hashCode()) {
			// Example: a tap on the header while the popup is open dismisses it at time t. The
			// same tap then reaches here at t + 50 ms, and dismissMenu equals
			// selectArea.hashCode(), so the popup stays closed.
			areaWindow.show(v);
			((ImageView) selectArea.getChildAt(1)).startAnimation(anim);
		}
	}

	private void initAreaWindow() {
		// Popup indices are these indices plus one, because "全部" takes index 0.
		areas = AreaManager.getInstance().getCurrentArea().getSon();
		ArrayList<String> areaStrs = new ArrayList<String>();
		areaStrs.add("全部");
		for (Area area : areas) {
			areaStrs.add(area.getName());
		}
		areaWindow = new SimpleWindow(areaStrs);
		areaWindow.SetOnSelectScreenLinstener(new SimpleWindow.OnSelectScreenLinstener() {

			@Override
			public void onSelectItem(String name, int selIndex) {
				((TextView) selectArea.getChildAt(0)).setText(name);
				
				// Example: with children [A, B], selIndex 2 maps to areas.get(1), which is B.
				// Index 0 goes back to the parent area's id.
				if(selIndex==0){
					areaId = AreaManager.getInstance().getCurrentArea().getId();
				}else{
					areaId = areas.get(selIndex-1).getId();
				}
				
				// Paging is reset so the response replaces the list and pull-up works again.
				isLoadMore=false;
				lv.setNoMoreData(false);
				getData();
			}
		});
		areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ImageView) selectArea.getChildAt(1)).clearAnimation();
				dismissMenu = selectArea.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}

	private void initList() {
		// BOTH enables pull-down refresh and pull-up load-more.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getRefreshableView().setDividerHeight(0);
		lv.getRefreshableView().setCacheColorHint(0);
		lv.getRefreshableView().setFastScrollEnabled(false);
		lv.setTimeTag(this.getClass().getSimpleName());
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
		lv.setOnItemClickListener(this);
		// Starts with no data; the first getData response fills it.
		adapter = new GListAdapter(this, null);
		lv.setAdapter(adapter);
	}

	private void setListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				HttpUtil.setNextNoShowLoading(false);
				isLoadMore = false;
				// Clears the end-of-data flag so pull-up can load again after a refresh.
				lv.setNoMoreData(false);
				getData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				HttpUtil.setNextNoShowLoading(false);
				isLoadMore = true;
				getData();
			}
		});
	}
	
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("areaId", areaId);
		params.put("type", 2);
		params.put("pageSize", pageSize);
		if(categoryIds!=0){
			params.put("categoryIds", categoryIds);
		}
		if (isLoadMore) {
			// Example: after pages 1 and 2 have loaded, pageNum is 2, so load-more asks for page
			// 3. A refresh always asks for page 1.
			params.put("pageNum", pageNum + 1);
		} else {
			params.put("pageNum", 1);
		}
		roleService.getCompanyList(params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				List<NearbyC> list = null;
				try {
					if (response.getInt("code") == 200) {
						if (!response.isNull("info")) {
							list = JSON.parseArray(response.getString("info"),NearbyC.class);
							if (isLoadMore) {
								// Advanced only after success, so a failed load-more retries the
								// same page next time.
								pageNum++;
								adapter.addAll(list);
								
							} else {
								pageNum = 1;
								adapter.replaceAll(list);
							}
							// A short page marks the end. Example: 9 rows with pageSize 15
							// disables load-more. A full page of 15 leaves it on.
							if (list.size() < pageSize) {
								lv.setNoMoreData(true);
							}
						}else{
							// A null info field also ends paging, and the rows already shown stay
							// as they are.
							lv.setNoMoreData(true);
						}
						// Code 200 ends the pull as a success even when info was null. Other
						// codes, JSON errors and HTTP failures end it plainly.
						stopPulling(true);
					} else {
						stopPulling(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopPulling(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(false);
			}
		});
	}

	/**
	 * Ends the pull animation, using the widget's success variant only for a 200 response.
	 */
	public void stopPulling(boolean isSuccess) {
		if (isSuccess) {
			lv.onRefreshSuccessComplete();
		} else {
			lv.onRefreshComplete();
		}
	}
	
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this,getResources().getDrawable(R.drawable.back), "返回");
		bar.setTitle(cate.getName());
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// The pair is the icon and a method name, and "search" matches search(View) below.
		list.add(new Object[] { getResources().getDrawable(R.drawable.search_w), "search" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}
	
	public void search(View view) {
		Intent in = new Intent(this, HotSearchActivity.class);
		in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
		startActivityRightTranslation(in);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(this, GInfoActivity.class);
		// List positions are one ahead of adapter indices, so position 1 opens item 0.
		in.putExtra("uid", adapter.getItem(position-1).getUid());
		startActivityRightTranslation(in);
	}
}
