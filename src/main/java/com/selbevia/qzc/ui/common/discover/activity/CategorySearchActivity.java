/*
 * Shows a two-pane category browser with a left list of top-level categories and a right pane that
 * holds either promoted "hot" entries or an expandable list of subcategories, all filtered by a
 * selected area. onCreate reads the sale flag, builds the header, resolves and persists the area,
 * attaches the adapters, then starts two asynchronous requests: one for promotions and one for the
 * category tree. The category response gets a synthetic first entry, so left-list position 0
 * always means the hot pane and every later position maps to a real category. Picking a new area
 * in ProvinceListActivity repeats both requests.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Adspromotion;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.BgString;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.service.adspromotion.AdspromotionService;
import com.selbevia.qzc.service.adspromotion.AdspromotionServiceImpl;
import com.selbevia.qzc.service.category.CategoryService;
import com.selbevia.qzc.service.category.CategoryServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.CategoryAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.HotGoryAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.TextBorderAdapter;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.SPUtils;
import com.selbevia.qzc.util.SafeHintUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state: categorys, strs and the left adapter stay index-aligned, and secGroup holds the
 * subcategories of the last chosen left entry, which the right pane's click listeners read.
 */
public class CategorySearchActivity extends BaseActivity {

	private CategoryService categoryService = new CategoryServiceImpl();
	private AdspromotionService adService = new AdspromotionServiceImpl();

	@ViewInject(id = R.id.left_lv, itemClick = "leftItemClick")
	private ListView left_lv;

	@ViewInject(id = R.id.right_lv)
	private ExpandableListView right_lv;

	@ViewInject(id = R.id.right_hotlv, itemClick = "rightHotItemClick")
	private ListView right_hotlv;

	private TextBorderAdapter adapter = null;
	private CategoryAdapter categoryAdapter;
	private HotGoryAdapter hotGoryAdapter;

	private TextView areaTxt;

	private ArrayList<BgString> strs = null;
	private List<CCategory> categorys;
	private List<Adspromotion> hotGorys;

	private ArrayList<CCategory> secGroup;
	private Area selArea;

	private boolean isSale = false;

	private int type = 5;
	private int pageNum = 1;
	private int pageSize = 10;

	/**
	 * The order matters: isSale must be read before getCategory uses it, initBar must set areaTxt
	 * before initLocation writes to it, selArea must exist before either request sends areaId, and
	 * the adapters must exist before the responses call setData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_search);
		getBundleData();
		initBar();
		setListener();
		initLocation();
		initData();
		getAdspromotion();
		getCategory();
		SafeHintUtil.getInstance(this).showSafeHint(SafeHintUtil.QZC_FENLEISOUSUO);

	}

	private void getBundleData() {
		isSale = getIntent().getBooleanExtra("isSale", false);
	}

	private void setListener() {
		// A group with no children opens the company list for that group directly; returning false
		// still lets the list expand or collapse the group as usual.
		right_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				ArrayList<CCategory> child = null;
				if (secGroup != null) {
					child = secGroup.get(groupPosition).getSon();
				}
				if (child == null || child.size() == 0) {
					Intent intent = new Intent();
					intent.setClass(CategorySearchActivity.this,
							CompanyListActivity.class);
					if (selArea != null) {
						intent.putExtra("selArea", selArea);
					}
					intent.putExtra("isSale", isSale);
					intent.putExtra("CCategory", secGroup.get(groupPosition));
					startActivity(intent);
				}
				return false;
			}
		});

		// Opens the company list for the tapped subcategory, passing the area if one is set and
		// the sale flag.
		right_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				CCategory child = null;
				if (secGroup != null) {
					if (secGroup.get(groupPosition).getSon() != null) {
						child = secGroup.get(groupPosition).getSon()
								.get(childPosition);
					}
				}
				if (child != null) {
					Intent intent = new Intent();
					intent.setClass(CategorySearchActivity.this,
							CompanyListActivity.class);
					if (selArea != null) {
						intent.putExtra("selArea", selArea);
					}
					intent.putExtra("isSale", isSale);
					intent.putExtra("CCategory", child);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	/**
	 * Uses the current area if there is one; otherwise falls back to the first level-1 area and
	 * renames it to the nationwide label. The result is stored with an empty child list under
	 * search_area_key, which moreClick reads later.
	 */
	private void initLocation() {
		Area search_area = AreaManager.getInstance().getCurrentArea();
		if (search_area == null) {
			selArea = AreaManager.getInstance().getCurrentArea();
			if (selArea == null) {
				List<Area> areaList = AreaManager.getInstance().getLevelList(1);
				if (areaList != null && areaList.size() > 0) {
					selArea = areaList.get(0);
					selArea.setName("全国");
				}
			}
		} else {
			selArea = search_area;
		}
		if (selArea != null) {
			selArea.setSon(new ArrayList<>());
		}
		// Runs even when selArea is null, so the stored value follows the resolved result.
		SPUtils.putObject(QzcApplication.appContext, "search_area_key", selArea);
		if (areaTxt != null && selArea != null) {
			areaTxt.setText(selArea.getShortname());
		}
	}

	private void initData() {
		adapter = new TextBorderAdapter(this);
		hotGoryAdapter = new HotGoryAdapter(this);
		right_hotlv.setAdapter(hotGoryAdapter);
		categoryAdapter = new CategoryAdapter(this);
		right_lv.setAdapter(categoryAdapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this,
				this.getResources().getDrawable(R.drawable.back), "");
		bar.setTitle("分类搜索");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// Both entries call getAddress; the first, with text "", becomes the TextView that is
		// picked up below as areaTxt and later shows the area's short name.
		list.add(new Object[] { "", "getAddress" });
		list.add(new Object[] {
				this.getResources().getDrawable(R.drawable.arrow_b_w),
				"getAddress" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
		if (bar.getRightLayout().getChildCount() > 0) {
			View v = bar.getRightLayout().getChildAt(0);
			if (v instanceof TextView) {
				areaTxt = (TextView) v;
			}
		}
	}

	/**
	 * Opens the province picker; its result comes back in onActivityResult under requestCityCode.
	 */
	private void getAddress(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ProvinceListActivity.class);
		startActivityForResult(intent, ProvinceListActivity.requestCityCode);
	}

	/**
	 * Asks for a three-level category tree. Accounts of type "G" send type 2 and all others send
	 * type 1; in sale mode isSale is sent and delZero is true, otherwise delZero is false.
	 */
	private void getCategory() {
		RequestParams params = new RequestParams();
		String type = AccountManager.getInstance().getType();
		if (type != null && type.equals("G")) {
			params.put("type", 2);
		} else {
			params.put("type", 1);
		}
		params.put("level", "3");
		params.put("delConf", true);
		if (isSale) {
			params.put("isSale", isSale);
			params.put("delZero", true);
		} else {
			params.put("delZero", false);
		}
		if (selArea != null) {
			params.put("areaId", selArea.getId());
		}

		categoryService.getList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only a body code of 200 is used; other codes leave the earlier list on
					// screen.
					if (response.getInt("code") == 200) {
						categorys = JSON.parseArray(response.getString("info"),
								CCategory.class);
						CCategory cate = new CCategory();
						cate.setName("热门企业/商家");
						// The synthetic "hot" entry is put at index 0, which moves each server
						// category up one index to match the left-list positions.
						categorys.add(0, cate);
						initList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Marks only the tapped row as selected. Row 0 switches to the hot pane; any other row loads
	 * that category's children into the right pane and, if it has none, opens the company list for
	 * the category itself.
	 */
	public void leftItemClick(AdapterView<?> parent, View view, int position,
							  long id) {
		if (strs != null && strs.size() > position) {
			for (int i = 0; i < strs.size(); i++) {
				strs.get(i).setSelect(false);
			}
			strs.get(position).setSelect(true);
			adapter.notifyDataSetChanged();
		}
		if (position == 0) {
			showListView(true);
		} else {
			showListView(false);
			secGroup = categorys.get(position).getSon();
			categoryAdapter.setData(secGroup);
			if (secGroup == null || secGroup.size() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, CompanyListActivity.class);
				if (selArea != null) {
					intent.putExtra("selArea", selArea);
				}
				intent.putExtra("isSale", isSale);
				intent.putExtra("CCategory", categorys.get(position));
				startActivity(intent);
			}
		}
	}

	public void rightItemClick(AdapterView<?> parent, View view, int position,
							   long id) {

	}

	/**
	 * In sale mode it opens the sale detail page by circleId; otherwise it opens the info page
	 * with the uid as a string.
	 */
	public void rightHotItemClick(AdapterView<?> parent, View view,
								  int position, long id) {
		if (hotGorys != null && hotGorys.size() > 0) {
			Intent in ;
			if (isSale) {
				in = new Intent(this, TehuiDetailsActivity.class);
				in.putExtra("circleId", hotGorys.get(position).getCircleId());
			} else {
				in = new Intent(this, CInfoActivity.class);
				in.putExtra("uid", hotGorys.get(position).getUid() + "");
			}
			startActivityRightTranslation(in);
		}
	}

	/**
	 * Prefers the area saved under search_area_key and falls back to the in-memory selArea.
	 */
	public void moreClick(View v) {
		Intent intent = new Intent(this, HotSearchActivity.class);
		Area search_area = SPUtils.getObject(QzcApplication.appContext,
				"search_area_key", Area.class);
		if (search_area != null) {
			intent.putExtra("selArea", search_area);
		} else {
			intent.putExtra("selArea", selArea);
		}
		intent.putExtra("isSale", isSale);
		startActivity(intent);
	}

	/**
	 * Always asks for promotion type 5, the first page, ten items, optionally filtered by area.
	 */
	private void getAdspromotion() {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		if (selArea != null) {
			params.put("areaId", selArea.getId());
		}

		adService.getAdsMsgList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						hotGorys = JSON.parseArray(response.getString("info"),
								Adspromotion.class);
						hotGoryAdapter.setData(hotGorys);
						// A successful response switches the right pane back to the hot list, even
						// if a category pane was showing.
						showListView(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Exactly one of the two right-hand lists is visible at a time.
	 */
	private void showListView(boolean isShowHot) {
		if (isShowHot) {
			right_hotlv.setVisibility(View.VISIBLE);
			right_lv.setVisibility(View.GONE);
		} else {
			right_hotlv.setVisibility(View.GONE);
			right_lv.setVisibility(View.VISIBLE);
		}
	}

	@ViewInject(id = R.id.ll_search_more, click = "moreClick")
	private LinearLayout ll_search_more;

	/**
	 * Builds one label per category in the same order, so a left-list position indexes categorys
	 * directly; row 0 starts selected to match the hot pane shown first.
	 */
	private void initList() {
		strs = new ArrayList<BgString>();
		for (int i = 0; i < categorys.size(); i++) {
			CCategory category = categorys.get(i);
			BgString bgString = new BgString();
			bgString.setContent(category.getName());
			if (i == 0) {
				bgString.setSelect(true);
			}
			strs.add(bgString);
		}
		adapter.setData(strs);
		left_lv.setAdapter(adapter);
	}

	/**
	 * Both lists are reloaded only when the returned area differs from the current one by id, for
	 * example going from area 5 to 12. The label and saved area are updated whenever a short name
	 * comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ProvinceListActivity.requestCityCode
				&& resultCode == Activity.RESULT_OK) {

			if (data != null
					&& data.getSerializableExtra("selArea") != null) {
				Area selAreaTemp = (Area) data
						.getSerializableExtra("selArea");

				if (selAreaTemp != null
						&& (selArea == null || selAreaTemp.getId() != selArea.getId())) {
					selArea = selAreaTemp;
					getAdspromotion();
					getCategory();
				}
				if (areaTxt != null && selAreaTemp.getShortname() != null) {
					areaTxt.setText(selAreaTemp.getShortname());
					selAreaTemp.setSon(new ArrayList<>());
					SPUtils.putObject(QzcApplication.appContext,
							"search_area_key", selAreaTemp);
				}
			}
		}
	}

}
