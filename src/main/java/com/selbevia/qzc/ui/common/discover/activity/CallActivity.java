/*
 * Shows the on-site service categories as a two-level picker and opens CompanyListActivity for the
 * category the user ends on. onCreate sets up the bar, click listeners, area and adapters, then
 * calls getCategory. getCategory's success callback fills categorys and calls initList, which
 * fills the left list and shows the first category's sons on the right. Left clicks swap which
 * sons the right list shows, and leaf clicks open the company list. The shared fields secGroup and
 * selArea are read by every click path. When the company list returns RESULT_OK, this page closes
 * itself.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.selbevia.qzc.ui.common.discover.adapter.TextBorderAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找商家列表页面
 */
public class CallActivity extends BaseActivity
{
	/**
	 * Item clicks on this list are routed by method name to leftItemClick.
	 */
	@ViewInject(id = R.id.left_lv, itemClick = "leftItemClick")
	private ListView left_lv;
	// 找商家右边父列表
	@ViewInject(id = R.id.right_lv)
	private ExpandableListView right_lv;

	/**
	 * Request code for every CompanyListActivity launch; onActivityResult only reacts to results
	 * carrying it.
	 */
	private static int REQUESTTOCL = 17;

	/**
	 * Filled only by getCategory's success callback, so it stays null until the server answers
	 * with code 200.
	 */
	private List<CCategory> categorys; // 分类的父列表

	private CategoryService categoryService = new CategoryServiceImpl();
	private AdspromotionService adService = new AdspromotionServiceImpl();
	private List<Adspromotion> hotGorys;

	private TextBorderAdapter adapter = null; // 找商家左边父列表适配器
	private CategoryAdapter categoryAdapter; // 找商家右边父列表适配器
	
	private ArrayList<BgString> strs = null;

	/**
	 * Sons of the selected left category; group and child clicks index into it, so it must always
	 * be the same list given to categoryAdapter.
	 */
	private ArrayList<CCategory> secGroup;
	private int pageSize = 15;
	private int pageNum = 1;
	/**
	 * 已经选择的地区
	 */
	private Area selArea;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);

		initBar();
		setListener();
		// The area must be resolved before getCategory, which sends its id as areaId; initData
		// must also run first because the response callback fills both adapters.
		initLocation();
		initData();
		getCategory();
	}

	/**
	 * 监听
	 */
	private void setListener()
	{
		// 跳转到列表页面
		right_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				ArrayList<CCategory> child = null;
				if (secGroup != null)
				{
					child = secGroup.get(groupPosition).getSon();
				}
				// A group with no sons is a leaf, so tapping it opens the company list at once;
				// groups with sons fall through and only expand.
				if (child == null || child.size() == 0)
				{
					Intent intent = new Intent();
					intent.setClass(CallActivity.this, CompanyListActivity.class);

					if (selArea != null)
					{
						intent.putExtra("selArea", selArea);
					}
					intent.putExtra("CCategory", secGroup.get(groupPosition));
					intent.putExtra("fromCall", true);
					intent.putExtra("isFilter", true);
					startActivityForResult(intent, REQUESTTOCL);
				}
				// Returning false leaves the usual expand and collapse of the group to
				// ExpandableListView, even after a launch.
				return false;
			}
		});
		right_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				CCategory child = null;
				// The child is only looked up when the group has a son list, so a tap on a group
				// without one opens nothing.
				if (secGroup != null && secGroup.get(groupPosition).getSon() != null)
					child = secGroup.get(groupPosition).getSon().get(childPosition);
				
				if (child != null)
				{
					Intent intent = new Intent();
					intent.setClass(CallActivity.this, CompanyListActivity.class);
					intent.putExtra("fromCall", true);
					intent.putExtra("isFilter", true);
					if (selArea != null)
					{
						intent.putExtra("selArea", selArea);
					}
					intent.putExtra("CCategory", child);
					startActivityForResult(intent, REQUESTTOCL);
				}
				return false;
			}
		});
	}

	/**
	 * 加载地区信息
	 */
	private void initLocation()
	{
		// 读取当前区域的缓存
		selArea = AreaManager.getInstance().getCurrentArea();
		// With no cached current area, the first level-1 area is used after being renamed "全国"; if
		// that list is empty, selArea stays null and no area extra or areaId is sent.
		if (selArea == null)
		{
			List<Area> areaList = AreaManager.getInstance().getLevelList(1);
			if (areaList != null && areaList.size() > 0)
			{
				selArea = areaList.get(0);
				selArea.setName("全国");
			}
		}
	}

	

	/**
	 * 初始化 adapter
	 */
	private void initData()
	{
		adapter = new TextBorderAdapter(this);
		categoryAdapter = new CategoryAdapter(this);
		right_lv.setAdapter(categoryAdapter);
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar()
	{
		// 标题栏
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		bar.setTitle("上门服务");
		setHeaderBar(bar.getBar());
	}

	/**
	 * 获取所有分类
	 */
	private void getCategory()
	{
		RequestParams params = new RequestParams();
		String type = AccountManager.getInstance().getType();
		// An account type of "G" requests type 2; any other value, or null, requests type 1.
		if (type != null && type.equals("G"))
		{
			params.put("type", 2);// 商家
		}
		else
		{
			params.put("type", 1);// 客户
		}
		params.put("level", "3");// 取3级
		if (selArea != null)
		{
			params.put("areaId", selArea.getId());
		}
		params.put("isCall", true);// 上门服务

		params.put("delConf", true);
		categoryService.getList(params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					// Only code 200 replaces categorys and rebuilds both lists; other codes leave
					// the UI as it is, and malformed JSON is only printed.
					if (response.getInt("code") == 200)
					{
						categorys = JSON.parseArray(response.getString("info"), CCategory.class);
						initList();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 找商家左边父栏目列表点击
	 */
	public void leftItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clears every highlight and sets only the tapped row, so at most one left item shows as
		// selected.
		if (strs != null && strs.size() > position)
		{
			for (int i = 0; i < strs.size(); i++)
			{
				strs.get(i).setSelect(false);
			}
			strs.get(position).setSelect(true);
			adapter.notifyDataSetChanged();
		}
		// 显示右边父列表兄弟列表
		secGroup = categorys.get(position).getSon();
		categoryAdapter.setData(secGroup);

		// A category with no sons opens the company list directly, with that category itself as
		// the filter.
		if (secGroup == null || secGroup.size() == 0)// 说明已经不分级了
		{
			Intent intent = new Intent();
			intent.setClass(this, CompanyListActivity.class);

			if (selArea != null)
			{
				intent.putExtra("selArea", selArea);
			}
			intent.putExtra("CCategory", categorys.get(position));
			intent.putExtra("fromCall", true);
			intent.putExtra("isFilter", true);

			startActivityForResult(intent, REQUESTTOCL);
		}
	}

	/**
	 * 找商家右边父栏目列表点击
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void rightItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	/**
	 * 热门商家点击
	 * 
	 * @param position
	 */
	public void rightHotItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Opens the detail page for the tapped entry, passing its uid as a string.
		if (hotGorys != null && hotGorys.size() > 0)
		{
			Intent in = new Intent(this, CInfoActivity.class);
			in.putExtra("uid", "" + hotGorys.get(position).getUid());
			startActivityRightTranslation(in);
		}
	}

	

	/**
	 * 获取到分类后初始化UI
	 */
	private void initList()
	{
		strs = new ArrayList<BgString>();
		// Builds one BgString per category in the same order, selecting the first, so the left
		// highlight matches the right list shown below.
		for (int i = 0; i < categorys.size(); i++)
		{
			CCategory category = categorys.get(i);
			BgString bgString = new BgString();
			bgString.setContent(category.getName());
			if (i == 0)
			{
				bgString.setSelect(true);
			}
			strs.add(bgString);
		}
		adapter.setData(strs);
		left_lv.setAdapter(adapter);

		// 右边父列表，如果第一个分类(左边父列表第一个)的下面还有兄弟节点就显示出来
		if (categorys.size() > 0)
		{
			// Shows the first category's sons by default, matching the highlighted first row.
			secGroup = categorys.get(0).getSon();
			categoryAdapter.setData(secGroup);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A company list that returns RESULT_OK closes this page too; other results leave it open.
		if (requestCode == REQUESTTOCL && resultCode == RESULT_OK)
		{
			finish();
		}
	}

}
