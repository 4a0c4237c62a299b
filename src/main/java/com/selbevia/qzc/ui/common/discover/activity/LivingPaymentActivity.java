/*
 * Shows a paged, pull-to-refresh list of companies that can be filtered by area and by a pay-fee
 * category. onCreate builds the header, views and two popup menus, then fills the category menu
 * from the pay-fee list held in Constant.payFees (fetching it if absent) and requests page 1.
 * Picking an area or category updates areaId or attrIds and calls refreshData, which resets paging
 * and replaces the list; pulling up sets isLoadMore so getData appends the next page. Both popups'
 * dismiss listeners record which bar closed and when, so selectArea and selectCategroy can ignore
 * the tap that closed it.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.selbevia.qzc.Constant;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.bean.PayFees;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.conf.ConfService;
import com.selbevia.qzc.service.conf.ConfServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.CompanyItemAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.PreferenceManager;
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

/**
 * 生活缴费
 */
public class LivingPaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.img_arrow_area)
	private ImageView img_arrow_area;
	@ViewInject(id = R.id.img_arrow_cate)
	private ImageView img_arrow_cate;

	private CompanyItemAdapter companyItemAdapter = null;
	private Animation anim;
	@ViewInject(id = R.id.lv_com)
	private PullToRefreshListView lv_com;

	private ArrayList<NearbyC> cDatas = new ArrayList<>();
	@ViewInject(id = R.id.categroyll, click = "selectCategroy")
	private LinearLayout categroyll;
	/**
	 * 最近关闭的菜单及关闭时间
	 */
	private int dismissMenu;
	/**
	 * dismissMenu holds the hashCode of the bar whose popup closed last and dismissTime when it
	 * closed; a tap on that same bar within 200 ms is ignored.
	 */
	private long dismissTime;
	/**
	 * 分类
	 */
	private SimpleWindow categroyWindow;
	@ViewInject(id = R.id.txt_category)
	private TextView txt_category;
	private ArrayList<String> categroyList = null;
	/**
	 * 搜索条件
	 */
	private String attrIds = "";
	/**
	 * 地区
	 */
	@ViewInject(id = R.id.areall, click = "selectArea")
	private LinearLayout areall;
	private AreaWindow areaWindow;
	/**
	 * -1 means no area filter, so getData leaves out the areaId parameter.
	 */
	private int areaId = -1;
	/**
	 * 页码，每页数量
	 */
	private int pageNum = 1;
	/**
	 * pageNum is the next page to ask for: getData advances it only after a non-empty page, and
	 * refreshData puts it back to 1.
	 */
	private int pageSize = 15;
	private int type = 1;// 获取公司类型

	private RoleService roleService = new RoleServiceImpl();

	/**
	 * 公司列表
	 */
	private List<NearbyC> comList = null;

	private ConfService confService = new ConfServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_living_payment);
		initBar();
		// initData must come before getPayFees and getData, since they use categroyWindow, comList
		// and the adapter that it creates.
		initData();
		setListener();
		getPayFees();
		getData();
	}

	private void setListener() {
		lv_com.setOnItemClickListener(this);
		lv_com.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 全部刷新
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉分页加载
				isLoadMore = true;
				// pageNum is not reset here, so the next page is requested, and isLoadMore makes
				// the success handler append rather than replace.
				getData();
			}
		});
	}

	private void initData() {
		areaId = AreaManager.getInstance().getCurrentArea().getId();// 初始化设置的区域ID
		// One Animation instance serves both arrow icons; fillAfter keeps an arrow rotated until
		// the dismiss listener clears it.
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
		initAreaWindow();
		initCategoryWindow();

		comList = new ArrayList<NearbyC>();
		lv_com.setMode(PullToRefreshBase.Mode.BOTH);
		lv_com.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		lv_com.getRefreshableView().setFastScrollEnabled(false);
		lv_com.setTimeTag(getClass().getSimpleName());

		// Only the pull-up labels are changed, giving the bottom loader its own pull text.
		ILoadingLayout endLabels = lv_com.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));

		companyItemAdapter = new CompanyItemAdapter(this, comList, true);
		lv_com.setAdapter(companyItemAdapter);
	}

	public void selectArea(View v) {
		// 防止刚关闭又弹出
		if (System.currentTimeMillis() - dismissTime < 200 && dismissMenu == areall.hashCode()) {
			return;
		}
		areaWindow.show(v);
		((ImageView) areall.getChildAt(1)).startAnimation(anim);
	}

	public void selectCategroy(View v) {
		if (categroyWindow == null) {
			return;
		}
		// 防止刚关闭又弹出
		if (System.currentTimeMillis() - dismissTime < 200 && dismissMenu == categroyll.hashCode()) {
			return;
		}
		categroyWindow.show(v);
		((ImageView) categroyll.getChildAt(1)).startAnimation(anim);
	}

	/**
	 * Caps configuration fetches at 3 attempts for the life of this activity.
	 */
	private int confPostCount = 0;

	private void getPayFees() {
		// Cached fee categories fill the menu with their values; onSelectItem treats index 0 as
		// "all" and maps index n to payFees.get(n - 1).
		if (Constant.payFees != null) {
			ArrayList<String> vals = new ArrayList<String>();
			for (PayFees payfee : Constant.payFees) {
				vals.add(payfee.getVal());
			}
			categroyWindow.setData(vals);
		} else {
			// A fetch runs only while Constant.Gov is still null; if a response sets Gov but
			// leaves payFees null, no further fetch is made, and onFailure makes no retry.
			if (Constant.Gov == null && confPostCount != 3) {
				confPostCount++;
				HttpUtil.setNextNoShowLoading(false);
				new ConfServiceImpl().getConf(new ServiceCallBack<Object[]>() {

					@Override
					public void onSuccess(Object[] obj) {
						// The four configuration parts are kept in static Constant fields shared
						// app-wide; a null warning is stored as "" both there and in preferences.
						Constant.Gov = (ArrayList) obj[0];
						Constant.publicBuilds = (ArrayList) obj[1];
						Constant.payFees = (ArrayList) obj[2];
						Constant.warning = (String) obj[3];
						if (Constant.warning == null) {
							Constant.warning = "";
						}
						PreferenceManager.getInstance().setPreferencesforString(Envs.warning, Constant.warning);
						// Re-entering now finds payFees set and fills the category menu.
						getPayFees();
					}

					@Override
					public void onFailure(String message) {
					}
				});
			}
		}
	}

	private void getData() {
		showLoading();
		HttpUtil.setNextNoShowLoading(false);
		RequestParams params = new RequestParams();
		params.put("isRange", true);
		params.put("type", type);
		if (areaId != -1) {
			params.put("areaId", areaId);
		}
		if (attrIds != null && !attrIds.equals("")) {
			params.put("tagCodes", attrIds);
		}
		// Only the first fee entry's pid is sent as categoryIds.
		if (Constant.payFees != null && Constant.payFees.size() > 0) {
			params.put("categoryIds", Constant.payFees.get(0).getPid());
		}
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);

		roleService.getCompanyList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLading();
				try {
					// A code other than 200 stops the pull without touching the list or pageNum.
					if (response.getInt("code") == 200) {
						if (!response.isNull("info")) {
							List<NearbyC> comListTemp = JSON.parseArray(response.getString("info"), NearbyC.class);
							if (comListTemp != null && comListTemp.size() > 0) {
								// Load-more appends; a refresh replaces the whole list.
								if (isLoadMore) {
									comList.addAll(comListTemp);
								} else {
									comList.clear();
									comList.addAll(comListTemp);
								}

								// With pageSize 15, a first page of 15 items sets pageNum to 2 and
								// leaves more data; a second page of 7 sets pageNum to 3 and marks
								// no more data.
								pageNum++;
								if (comListTemp.size() >= pageSize) {
									lv_com.setNoMoreData(false);
								} else {
									lv_com.setNoMoreData(true);
								}
							} else {
								// An empty page keeps the current items on load-more but empties
								// the list on refresh.
								if (isLoadMore) {
									lv_com.setNoMoreData(true);
								} else {
									comList.clear();
									lv_com.setNoMoreData(true);
								}
							}
						} else {
							if (isLoadMore) {
								lv_com.setNoMoreData(true);
							} else {
								comList.clear();
								lv_com.setNoMoreData(true);
							}
						}
						// The adapter is notified only on a code 200 response.
						stopPulling(true);
						companyItemAdapter.notifyDataSetChanged();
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
				closeLading();
				stopPulling(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Loading is closed here as well as in onSuccess and onFailure, so it closes once
				// the request ends on either path.
				closeLading();
			}
		});
	}

	/**
	 * 结束刷新
	 * 
	 * @param isSucceed
	 */
	public void stopPulling(boolean isSucceed) {
		if (isSucceed) {
			lv_com.onRefreshSuccessComplete();
		} else {
			lv_com.onRefreshComplete();
		}
	}

	private boolean isLoadMore = false; // 是否是加载更多

	private void refreshData() {
		isLoadMore = false;
		pageNum = 1;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows of the pull-to-refresh list shift positions, so they are subtracted to index
		// comList.
		position = position - lv_com.getRefreshableView().getHeaderViewsCount();
		if (comList != null && comList.size() > position) {
			Intent in = new Intent(this, CInfoActivity.class);
			// The uid goes to CInfoActivity as a String extra.
			in.putExtra("uid", "" + comList.get(position).getUid());
			startActivityRightTranslation(in);
		}
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		bar.setTitle("生活缴费");
		setHeaderBar(bar.getBar());
	}

	private void initAreaWindow() {

		// The area popup starts from the same current area used to set areaId in initData.
		areaWindow = new AreaWindow(AreaManager.getInstance().getCurrentArea());
		areaWindow.SetOnSelectAreaLinstener(new AreaWindow.OnSelectAreaLinstener() {
			@Override
			public void onSelectArea(Area area) {
				((TextView) areall.getChildAt(0)).setText(area.getName());
				// The area's id goes into every later request until another area is chosen.
				areaId = area.getId();
				// 刷新列表
				refreshData();
			}
		});
		areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ImageView) areall.getChildAt(1)).clearAnimation();
				// Paired with dismissTime so selectArea can ignore the tap that closed this popup.
				dismissMenu = areall.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}

	private void initCategoryWindow() {

		categroyList = new ArrayList<String>();
		categroyList.add("全部");

		// The label reads "筛选" until an item is picked, after which onSelectItem shows the chosen
		// text.
		txt_category.setText("筛选");// 默认显示筛选
		categroyWindow = new SimpleWindow(categroyList);
		categroyWindow.SetOnSelectScreenLinstener(new SimpleWindow.OnSelectScreenLinstener() {

			@Override
			public void onSelectItem(String item, int index) {
				((TextView) categroyll.getChildAt(0)).setText(item);
				// Index 0 clears the tag filter; any other index becomes "pid:id", for example pid
				// 5 and id 12 give "5:12", sent as tagCodes.
				if (index == 0) {
					attrIds = "";
				} else {
					PayFees payfee = Constant.payFees.get(index - 1);
					attrIds = payfee.getPid() + ":" + payfee.getId();
				}
				// 刷新列表
				refreshData();
			}
		});
		categroyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ImageView) categroyll.getChildAt(1)).clearAnimation();
				dismissMenu = categroyll.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}

}
