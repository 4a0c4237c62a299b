/*
 * Shows a paged, pull-to-refresh list of entries for one category, passed in the "categoryIds" and
 * "CCategory" extras and filtered by an area chosen from a popup. getData loads every page.
 * Pulling down or choosing an area reloads page 1 and replaces the list; pulling up asks for the
 * next page and appends it. pageNum changes only when a response succeeds, and a page shorter than
 * pageSize marks the end of the data. Tapping a row opens GInfoActivity for that entry's uid.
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
import com.selbevia.qzc.widget.AreaWindow;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilitiesListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GListAdapter adapter;
	@ViewInject(id = R.id.lv)
	private PullToRefreshListView lv;
	/**
	 * The last page loaded successfully; 0 before the first load.
	 */
	private int pageNum = 0;
	/**
	 * Also the end-of-data threshold: a page with fewer than 15 items turns off further pull-up
	 * loads.
	 */
	private int pageSize = 15;
	private RoleService roleService = new RoleServiceImpl();
	/**
	 * Replaced in onCreate by the current area's id before the first request, and later by the
	 * area picked in the popup.
	 */
	private int areaId = -1;
	private int screenId = 0;
	private boolean isLoadMore;

	@ViewInject(id = R.id.selectArea, click = "selectArea")
	private LinearLayout selectArea;
	/**
	 * dismissTime and dismissMenu record when the area popup closed and from which anchor, so
	 * selectArea can ignore a tap that comes right after.
	 */
	private long dismissTime;
	private int dismissMenu;
	private CCategory cate;
	private AreaWindow areaWindow;
	private int categoryIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facilitieslist);
		// getInt returns 0 when the extra is missing, and getData then leaves categoryIds out of
		// the request.
		categoryIds = getIntent().getExtras().getInt("categoryIds");
		cate = (CCategory) getIntent().getExtras().get("CCategory");
		initBar();
		initAreaWindow();
		initList();
		setListener();
		// Set before getData, so the first request is filtered by the current area.
		areaId = AreaManager.getInstance().getCurrentArea().getId();
		getData();
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
	}


	public void selectArea(View v) {
		// A tap within 200 ms of the popup closing from this anchor is ignored, so the touch that
		// closed the popup does not reopen it at once.
		if (System.currentTimeMillis() - dismissTime < 200
				&& dismissMenu == selectArea.hashCode()) {
			return;
		}
		areaWindow.show(v);
		((ImageView) selectArea.getChildAt(1)).startAnimation(anim);
	}

	/**
	 * 初始化选择城区弹窗
	 */
	private void initAreaWindow() {
		// The popup starts at the current area. Choosing an area updates the label, resets the
		// paging state and reloads from page 1.
		areaWindow = new AreaWindow(AreaManager.getInstance().getCurrentArea());
		areaWindow.SetOnSelectAreaLinstener(new AreaWindow.OnSelectAreaLinstener() {
			@Override
			public void onSelectArea(Area area) {
				((TextView) selectArea.getChildAt(0)).setText(area.getName());
				areaId = area.getId();
				lv.setNoMoreData(false);
				isLoadMore = false;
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

	/**
	 * 获取当前落的所有城区和全城
	 * 
	 * @return
	 */
	private ArrayList<Area> getSelectArea() {
		// Builds the area choices: first a "全城" entry that carries the current area's id and has
		// no children, then the current area's sub-areas.
		ArrayList<Area> areas = new ArrayList<Area>();
		Area area = new Area();
		area.setName("全城");
		area.setId(AreaManager.getInstance().getCurrentArea().getId());
		area.setSon(new ArrayList<Area>());
		areas.add(area);
		areas.addAll(AreaManager.getInstance().getCurrentArea().getSon());
		return areas;
	}

	private void initList() {
		// Mode BOTH enables both pull-down refresh and pull-up load-more, which the listener from
		// setListener handles.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getRefreshableView().setDividerHeight(0);
		lv.getRefreshableView().setCacheColorHint(0);
		lv.getRefreshableView().setFastScrollEnabled(false);
		lv.setTimeTag(getClass().getSimpleName());
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(
				R.string.pull_to_refresh_pullup_label));
		lv.setOnItemClickListener(this);
		adapter = new GListAdapter(this, null);
		lv.setAdapter(adapter);
	}

	private void setListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				HttpUtil.setNextNoShowLoading(false);
				// Pull-down clears the end-of-data flag, so paging can go on after a refresh.
				lv.setNoMoreData(false);
				isLoadMore = false;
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
		params.put("type", 3);
		params.put("pageSize", pageSize);
		// 0 means no category filter.
		if(categoryIds!=0){
			params.put("categoryIds", categoryIds);
		}
		// Example: after two successful pages pageNum is 2, so a pull-up requests page 3 and a
		// refresh requests page 1.
		if (isLoadMore) {
			params.put("pageNum", pageNum + 1);
		} else {
			params.put("pageNum", 1);
		}
		roleService.getCompanyList(
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 200) {
								if (!response.isNull("info")) {
									List<NearbyC> list = JSON.parseArray(
											response.getString("info"),
											NearbyC.class);
									// pageNum changes only here, after a 200 reply with data, so a
									// failed load-more asks for the same page next time.
									if (isLoadMore) {
										pageNum++;
										adapter.addAll(list);
									} else {
										pageNum = 1;
										adapter.replaceAll(list);
									}
									// Example: with pageSize 15, a page of 9 items ends paging. A
									// full page of 15 leaves pull-up on, and the next page may
									// come back empty.
									if (list.size() < pageSize) {
										lv.setNoMoreData(true);
									}
								} else {
									// A null info also ends paging, and the rows already shown
									// stay.
									lv.setNoMoreData(true);
								}
								// Every path ends the pull indicator: the success completion only
								// for a 200 code, the plain completion for other codes, parse
								// errors and HTTP failures.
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
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						stopPulling(false);
					}
				});
	}

	/**
	 * 刷新完毕
	 */
	public void stopPulling(boolean isSuccess) {
		// Picks between the list's success completion and its plain completion.
		if (isSuccess) {
			lv.onRefreshSuccessComplete();
		} else {
			lv.onRefreshComplete();
		}
	}

	private Animation anim;

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		bar.setTitle(cate.getName());
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { getResources().getDrawable(R.drawable.search_w), "search" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	/**
	 * Opens search for the current area; it is reached through the "search" entry that initBar
	 * gives the header's right button.
	 */
	public void search(View view) {
		Intent in = new Intent(this, HotSearchActivity.class);
		in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
		startActivityRightTranslation(in);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent in = new Intent(this, GInfoActivity.class);
		// position counts the list's leading header row, so one is subtracted to get the adapter
		// index.
		in.putExtra("uid", adapter.getItem(position-1).getUid());
		startActivityRightTranslation(in);
	}

}
