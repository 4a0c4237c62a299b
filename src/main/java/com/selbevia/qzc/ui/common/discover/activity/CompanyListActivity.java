/*
 * Shows a paged list of companies from the role service, filtered by area, category, tags, a
 * discount flag, a keyword and an address-book flag. onCreate reads the intent extras, builds the
 * header and filter bars for category or keyword mode, then loads page 1. The area and discount
 * popups, and the filter screen answering through onActivityResult, change the shared filter
 * fields and call refreshData, which restarts at page 1. Pulling up sets isLoadMore and appends
 * the next page. Tapping a row opens a discount detail or company info screen, chosen by that
 * row's sale flag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.bean.Category;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.CompanyItemAdapter;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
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
 * 公司查询列表界面(可查周边公司,分类下查公司等)
 */
public class CompanyListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the filter screen. onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static int REQUESTFILTER = 80;
	private String title = "";
	/**
	 * -1 means no area, and loadCData then leaves areaId out. It is set from selArea in initData
	 * and again whenever a popup area is picked.
	 */
	private int areaId = -1;
	private AreaWindow areaWindow;// 区域筛选窗口
	/**
	 * Category from the intent. Its id goes into both the attribute query and the list query.
	 */
	private CCategory cateGory;

	@ViewInject(click = "selectArea", id = R.id.selectArea)
	private LinearLayout selectArea;// 城区选择

	@ViewInject(click = "selectArea", id = R.id.rel_selcity)
	private RelativeLayout rel_selcity;// 城区选择

	@ViewInject(id = R.id.ll_double)
	private LinearLayout ll_double;// 城区选择
	
	@ViewInject(click = "selectScreen", id = R.id.selectScreen)
	private LinearLayout selectScreen;// 优惠筛选

	@ViewInject(id = R.id.txt_area)
	private TextView txt_area;// 当前选中的区域

	@ViewInject(id = R.id.txt_area1)
	private TextView txt_area1;// 当前选中的区域
	
	@ViewInject(id = R.id.txt_discount)
	private TextView txt_discount;// 当前选中的优惠

	private ArrayList<Category> categorys;

	@ViewInject(id = R.id.lv_com)
	private PullToRefreshListView lv_com;// 公司信息

	private Area selArea;
	private Animation anim;

	private RoleService roleService = new RoleServiceImpl();// 用户信息service
	private CompanyItemAdapter companyItemAdapter = null;
	private List<NearbyC> comList = null;

	private SimpleWindow discountWindow;

	private CompanyService companyService = new CompanyServiceImpl();
	/**
	 * Next page to request, counting from 1. refreshData resets it, and each non-empty page
	 * advances it: the first load asks for page 1, gets 15 rows, and pageNum becomes 2.
	 */
	private int pageNum = 1;
	/**
	 * A page with fewer rows than this marks the list as having no more data.
	 */
	private int pageSize = 15;
	private boolean isCall = false;// 是否企业通讯录查询
	/**
	 * isSale comes from the intent or the filter screen; it picks the bar layout and is forwarded
	 * to the filter screen. isHasSale is the flag loadCData actually sends.
	 */
	private boolean isSale = false;// 是否有优惠
	private boolean isHasSale = false;// 是否有优惠
	private String tagCodes = "";// 标签
	private boolean isFilter = true;// 是否是分类查询
	private String keyword = "";// 关键字
	/**
	 * true for a pull-up append and false for a refresh that replaces the rows; set before each
	 * loadCData.
	 */
	private boolean isLoadMore = false;// 是否是上拉刷新
	private boolean fromCall = false;// 是否从企业通讯录过来
	/**
	 * Sent as "type" only in category mode, and this class never changes it.
	 */
	private int type = 1;// 搜索范围
	/**
	 * Stays null when the header gets no right button. Otherwise it is hidden until
	 * getChildCategory finds categories.
	 */
	private TextView filterButton;

	/**
	 * Together with dismissTime, records which popup closed last and when, so that popup's trigger
	 * is ignored for 200 ms.
	 */
	private int dismissMenu;
	private long dismissTime;

	/**
	 * getBundleData must run first, since every later step reads selArea, isFilter or isSale. With
	 * a discount flag in category mode only the single area bar shows. Without it, the double bar
	 * with the discount popup shows. Keyword mode hides both bars.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);
		getBundleData();
		loadArea();
		initBar();
		initData();
		if (isFilter) {
			initAreaWindow();
			getChildCategory();
			if (isSale) {
				// A discount request from the intent makes even the first query ask only for
				// discounted companies.
				isHasSale = true;
				rel_selcity.setVisibility(View.VISIBLE);
				ll_double.setVisibility(View.GONE);
			} else {
				ll_double.setVisibility(View.VISIBLE);
				rel_selcity.setVisibility(View.GONE);
				initScreenWindow();
			}
		} else {
			if (isSale) {
				isHasSale = true;
			}
			rel_selcity.setVisibility(View.GONE);
			ll_double.setVisibility(View.GONE);
		}

		// First load: pageNum is 1 and isLoadMore is false.
		loadCData();
		setListener();
	}

	private void initData() {
		anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate180);
		anim.setDuration(200);
		anim.setFillAfter(true);
		comList = new ArrayList<NearbyC>();
		// 公司列表
		lv_com.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_com.getRefreshableView().setCacheColorHint(0);
		lv_com.getRefreshableView().setFastScrollEnabled(false);
		// Only the end labels are set because the list runs in pull-from-end mode. The pull-down
		// callback still leads to refreshData.
		ILoadingLayout endLabels = lv_com.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(
				R.string.pull_to_refresh_pullup_label));
		// A province (level 2) or city (level 3) is renamed to cover the whole region, and the bar
		// shows a generic label; other levels show their own name. The text goes to txt_area in
		// the sale layout and to txt_area1 otherwise, matching the bar onCreate makes visible.
		if (selArea != null) {
			areaId = selArea.getId();
			if (isFilter) {
				if (selArea != null) {
					if (selArea.getLevel() == 2) {// 省
						selArea.setName("全省");
						if (isSale) {
							txt_area.setText("区域");
						} else {
							txt_area1.setText("区域");
						}
					} else if (selArea.getLevel() == 3) {// 城市
						selArea.setName("全城");
						if (isSale) {
							txt_area.setText("区域");
						} else {
							txt_area1.setText("区域");
						}
					} else {
						if (isSale) {
							txt_area.setText(selArea.getName());
						} else {
							txt_area1.setText(selArea.getName());
						}
					}
				}
			}
		}
		// The adapter is given comList itself, so loadCData changes that list in place and then
		// notifies the adapter.
		companyItemAdapter = new CompanyItemAdapter(this, comList);
		lv_com.setAdapter(companyItemAdapter);

	}

	private void setListener() {
		lv_com.setOnItemClickListener(this);
		lv_com.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isLoadMore = true;
				loadCData();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the list's header views. With one header, a tap at position 1 maps to
		// comList index 0.
		position = position - lv_com.getRefreshableView().getHeaderViewsCount();
		if (comList != null && position >= 0 && comList.size() > position) {
			NearbyC c = comList.get(position);
			Intent in = null;
			int isSale = c.getIsSale();
			// Rows whose sale flag is 1 open the discount detail by circle id. Every other row
			// opens company info by uid, passed as a string.
			if (isSale == 1) {
				in = new Intent(this, TehuiDetailsActivity.class);
				in.putExtra("circleId", comList.get(position).getCircleId());
			} else {
				in = new Intent(this, CInfoActivity.class);
				in.putExtra("uid", "" + c.getUid());
			}
			startActivityRightTranslation(in);
		}
	}

	/**
	 * 获取传入的数据
	 */
	private void getBundleData() {
		// Extras that are missing keep the field defaults. isSale falls back to its own current
		// value, false.
		if (getIntent().getSerializableExtra("selArea") != null) {
			selArea = (Area) getIntent().getSerializableExtra("selArea");// 选中的区域
		}
		if (getIntent().getSerializableExtra("CCategory") != null) {
			cateGory = (CCategory) getIntent().getSerializableExtra(
					"CCategory");// 选中的分类
		}
		if (getIntent().getStringExtra("keyword") != null) {
			keyword = getIntent().getStringExtra("keyword");// 关键字
		}
		isFilter = getIntent().getBooleanExtra("isFilter", true);// 是否是分类查询
		fromCall = getIntent().getBooleanExtra("fromCall", false);// 是否从企业通讯录过来
		this.isSale = getIntent().getBooleanExtra("isSale", isSale);// 是否有优惠
	}

	private void loadArea() {
		if (selArea != null) {
			// Runs before initAreaWindow hands selArea to AreaWindow.
			selArea.setSon(null);
		}
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		if (isFilter) {
			if (cateGory != null && cateGory.getName() != null) {
				bar.setTitle(cateGory.getName());
			}
		} else {
			bar.setTitle("搜索结果");
		}
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// The filter button is added in category mode or when opened from the address book.
		// HeaderBar is given the method name "showChildCategory", and the button starts hidden.
		if (fromCall || isFilter) {
			list.add(new Object[] { "筛选", "showChildCategory" });
			bar.setRightButton(this, list);
			if (bar.getRightLayout().getChildCount() > 0) {
				View v = bar.getRightLayout().getChildAt(0);
				if (v instanceof TextView) {
					filterButton = (TextView) v;
					filterButton.setVisibility(View.GONE);
				}
			}
		}
		setHeaderBar(bar.getBar());
	}

	/**
	 * Built only when an area was passed in; otherwise selectArea returns at once. A pick updates
	 * both area labels and reloads from page 1.
	 */
	private void initAreaWindow() {
		if (selArea != null) {
			areaWindow = new AreaWindow(selArea);
			areaWindow
					.SetOnSelectAreaLinstener(new AreaWindow.OnSelectAreaLinstener() {
						@Override
						public void onSelectArea(Area area) {
							if (area != null) {
								selArea = area;
								areaId = selArea.getId();// 选中的区域id
								txt_area.setText(area.getName());
								txt_area1.setText(area.getName());
								refreshData();
							}
						}
					});
			areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					((ImageView) selectArea.getChildAt(1)).clearAnimation();
					// Read by selectArea's 200 ms check.
					dismissMenu = selectArea.hashCode();
					dismissTime = System.currentTimeMillis();
				}
			});
		}
	}

	/**
	 * Option index 0 ("有优惠") turns on the discount filter, and any other option turns it off. Both
	 * then reload from page 1.
	 */
	private void initScreenWindow() {
		ArrayList<String> discountList = new ArrayList<String>();
		discountList.add("有优惠");
		discountList.add("不限");
		txt_discount.setText("优惠");
		discountWindow = new SimpleWindow(discountList);
		discountWindow
				.SetOnSelectScreenLinstener(new SimpleWindow.OnSelectScreenLinstener() {
					@Override
					public void onSelectItem(String item, int index) {
						((TextView) selectScreen.getChildAt(0)).setText(item);
						if (index == 0) {
							isHasSale = true;
						} else{
							isHasSale = false;
						}
						refreshData();
					}
				});
		discountWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ImageView) selectScreen.getChildAt(1)).clearAnimation();
				dismissMenu = selectScreen.hashCode();
				dismissTime = System.currentTimeMillis();
			}
		});
	}

	/**
	 * Resets paging so the next response replaces comList instead of appending to it.
	 */
	private void refreshData() {
		isLoadMore = false;
		pageNum = 1;
		loadCData();
	}

	public void selectArea(View v) {
		if (areaWindow == null) {
			return;
		}
		// 同一菜单刚关闭后200ms内不再弹出
		if (System.currentTimeMillis() - dismissTime < 200&&dismissMenu==selectArea.hashCode()) {
			return;
		}
		areaWindow.show(v);
		((ImageView) selectArea.getChildAt(1)).startAnimation(anim);
	}

	public void selectScreen(View v) {
		if (discountWindow != null) {
			if (System.currentTimeMillis() - dismissTime < 200&&dismissMenu==selectScreen.hashCode()) {
				return;
			}
			discountWindow.show(v);
			((ImageView) selectScreen.getChildAt(1)).startAnimation(anim);
		}
	}

	/**
	 * Asks the company service for the category's attributes, sending delCall to mirror fromCall.
	 * On code 200 with a non-null info it stores the parsed list and shows the filter button only
	 * if that list is non-empty. Any other code leaves the button as initBar set it.
	 */
	private void getChildCategory() {

		RequestParams params = new RequestParams();
		if (cateGory != null) {
			params.put("categoryIds", cateGory.getCategoryId());
		}
		if (fromCall) {
			params.put("delCall", true);
		} else {
			params.put("delCall", false);
		}
		params.put("isHide", true);// 去除隐藏
		companyService.getAttr(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						if (!response.isNull("info")) {
							categorys = (ArrayList<Category>) JSON.parseArray(
									response.getString("info"), Category.class);
							if (categorys == null || categorys.size() == 0) {
								filterButton.setVisibility(View.GONE);
							} else {
								filterButton.setVisibility(View.VISIBLE);
							}
						} else {
							filterButton.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens category search, marks this screen's result OK, then closes it.
	 */
	private void goSearch(View v) {
		Intent intent = new Intent(this, CategorySearchActivity.class);
		startActivity(intent);
		this.setResult(RESULT_OK);
		finish();
	}

	// 显示筛选页面
	private void showChildCategory(View v) {
		Intent intent = new Intent(this, CategoryFilterActivity.class);
		if (categorys != null && categorys.size() > 0) {
			intent.putExtra("category", categorys.get(0));
		}
		if (cateGory != null) {
			intent.putExtra("categoryIds", "" + cateGory.getCategoryId());
		}
		// Keeps a null tagCodes from going into the extra.
		if (tagCodes == null) {
			tagCodes = "";
		}
		intent.putExtra("tagCodes", tagCodes);
		intent.putExtra("isCall", isCall);
		intent.putExtra("isSale", isSale);
		startActivityForResult(intent, REQUESTFILTER);
	}

	/**
	 * Builds the query from the shared filter fields; isRange is always sent. Each field is added
	 * only when set: areaId not -1, a category id not -1, non-empty tags.
	 */
	private void loadCData() {
		RequestParams params = new RequestParams();
		params.put("isRange", true);// 周边公司
		if (areaId != -1) {
			params.put("areaId", areaId);// 区域
		}
		if (cateGory != null && cateGory.getCategoryId() != -1) {
			params.put("categoryIds", cateGory.getCategoryId());
		}
		if (tagCodes != null && !tagCodes.equals("")) {
			params.put("tagCodes", tagCodes);
		}
		// Category mode sends the search range type, and keyword mode sends the keyword instead.
		if (isFilter) {
			params.put("type", type);
		} else if (keyword != null && !keyword.equals("")) {
			params.put("keyword", keyword);
		}
		if (isHasSale) {
			params.put("isSale", true);// 是否查询有优惠的公司
		}
		// Address-book results are asked for if the screen came from the address book or the
		// filter screen chose it.
		if (fromCall || isCall) {
			params.put("isCall", true);// 是否查询企业通讯录
		}
		params.put("pageNum", pageNum);// 分页
		params.put("pageSize", pageSize);
		roleService.getCompanyList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						if (!response.isNull("info")) {
							List<NearbyC> comListTemp = JSON.parseArray(
									response.getString("info"), NearbyC.class);
							// A non-empty page is appended or replaces the rows, and pageNum
							// advances. Only a full page, for example 15 of 15, keeps pull-up
							// loading enabled.
							if (comListTemp != null && comListTemp.size() > 0) {
								if (isLoadMore) {
									comList.addAll(comListTemp);
								} else {
									comList.clear();
									comList.addAll(comListTemp);
								}
								pageNum++;
								if (comListTemp.size() >= pageSize) {
									lv_com.setNoMoreData(false);
								} else {
									lv_com.setNoMoreData(true);
								}
							} else {
								// An empty page stops further loading. On a refresh it also clears
								// the old rows so stale results are not shown.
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
						// Only a code-200 response notifies the adapter. Other codes, JSON errors
						// and HTTP failures just end the pull.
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
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(false);
			}
		});
	}

	/**
	 * 停止刷新
	 */
	public void stopPulling(boolean isSuccess) {
		if (isSuccess) {
			lv_com.onRefreshSuccessComplete();
		} else {
			lv_com.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// tagCodes is kept when the result has none, while isCall and isSale default to false.
		// isHasSale copies isSale, so the next query follows the filter screen's choice.
		if (requestCode == REQUESTFILTER && resultCode == RESULT_OK) {
			if (data != null) {
				if (data.getStringExtra("tagCodes") != null) {
					tagCodes = data.getStringExtra("tagCodes");// 选中的标签
				}
				isCall = data.getBooleanExtra("isCall", false);// 是否企业通讯录添加
				isSale = data.getBooleanExtra("isSale", false);// 是否优惠添加
				isHasSale = isSale;
				refreshData();
			}
		}
	}
}
