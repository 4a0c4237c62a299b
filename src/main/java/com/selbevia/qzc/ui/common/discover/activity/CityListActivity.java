/*
 * Lists the cities under a province that the caller passes as "proArea", with the province itself
 * added as the first row, and returns the tapped area to the caller. onCreate reads the province
 * before getList uses its id, and getList runs before initData because the adapter is built with
 * cityList. If no province is passed, pid stays -1 and no list is built.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.CityListAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 城市列表 Activity
 *
 */
public class CityListActivity extends BaseActivity {

	@ViewInject(id = R.id.lv_list, itemClick = "itemClick")
	private ListView lv_list;

	private CityListAdapter cityListAdapter;
	private ArrayList<Area> cityList = null;

	private Area proArea;
	/**
	 * -1 means no province was given; getList then leaves cityList null.
	 */
	private int pid = -1;
	private String cityTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		initBar();
		getBundleData();
		getList();
		initData();
	}

	private void initData() {
		cityListAdapter = new CityListAdapter(this, cityList);
		lv_list.setAdapter(cityListAdapter);
		cityListAdapter.notifyDataSetChanged();
	}

	private void getBundleData() {
		if (getIntent().getSerializableExtra("proArea") != null) {
			proArea = (Area) getIntent().getSerializableExtra("proArea");
			pid = proArea.getId();
			cityTag = proArea.getName();
		}
	}

	/**
	 * Ignores taps while the list is empty. Row 0 is the province, and its name is set back to
	 * cityTag before it is returned. The chosen area goes back as "selArea" with RESULT_OK, and
	 * the screen closes.
	 */
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (cityList == null || cityList.size() == 0) {
			return;
		}

		if (position == 0) {
			cityList.get(0).setName(cityTag);
		}

		cityList.get(position).getLevel();
		cityList.get(position).getName();
		Intent intent = new Intent();
		intent.putExtra("selArea", cityList.get(position));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this,
				this.getResources().getDrawable(R.drawable.back), "");
		bar.setTitle("城市选择");
		setHeaderBar(bar.getBar());
	}

	/**
	 * An empty list is used when the lookup returns null. The province gets the whole-province
	 * alias and is put at index 0, so it always comes before its cities.
	 */
	private void getList() {
		if (pid != -1) {

			cityList = (ArrayList<Area>) AreaManager.getInstance()
					.getAreaListByPid(pid);

			if (cityList == null) {
				cityList = new ArrayList<Area>();
			}
			proArea.setAlias("全省");
			cityList.add(0, proArea);
		}
	}
}
