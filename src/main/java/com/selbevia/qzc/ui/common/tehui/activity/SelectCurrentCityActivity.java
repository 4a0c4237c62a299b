/*
 * Lets the user pick a city and hands it back to the calling screen. onCreate loads the city list
 * into the adapter, wires the side bar, and asks LocationManager for a location so that the city
 * found there fills the adapter's current-city row. Because of that row, list positions and data
 * indices differ by one. A tap finishes the activity with result 200 and the chosen Area in the
 * "selectCity" extra.
 */
package com.selbevia.qzc.ui.common.tehui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.tehui.adapter.SelectCurrentCityAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.LocationManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.SideBar;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectCurrentCityActivity extends BaseActivity {

	@ViewInject(id = R.id.lv, itemClick = "selectCity")
	private ListView lv;
	@ViewInject(id = R.id.sideBar)
	private SideBar sideBar;

	private AreaManager areaManager = AreaManager.getInstance();
	private SelectCurrentCityAdapter adapter;
	private List<Area> citys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_current_city);

		initBar();
		// The cities must be loaded before initList, because the adapter is built from citys.
		getCitys();
		initList();
		setListener();
		// The current-city row starts empty and is only filled once a location yields a matching
		// area.
		adapter.setCurrentCity(null);
		// The cached location is read before the request. If one already exists, initLocation
		// fills the row at once, and the callback fills it again when a new location arrives.
		AMapLocation location = LocationManager.getInstance().location;
		LocationManager.getInstance().getLocation(new LocationManager.LocationCallBack() {
			public Area selArea;

			@Override
			public void onLocationChanged(AMapLocation location) {
				initLocation();
			}

			@Override
			public void onFail() {
				ToastUtils.showShort("定位失败");
			}

		}, true);
		if (location != null) {
			initLocation();
		}
	}

	private void initLocation() {
		AMapLocation location = LocationManager.getInstance().location;

		String cityName = location.getCity();
		// With no city name, the row keeps whatever it held. Otherwise the first area matching the
		// name becomes the current city.
		if (cityName == null || cityName.equals("")) {
			return;
		}
		List<Area> areaList = AreaManager.getInstance().getAreaListByAreaName(cityName);
		if (areaList != null && areaList.size() > 0) {
			adapter.setCurrentCity(areaList.get(0));
		}
	}

	private void setListener() {
		// 点击侧边栏点击字母搜索列表
		sideBar.setOnLetterTouchedChangeListener(new SideBar.onLetterTouchedChangeListener() {

			@Override
			public void onTouchedLetterChange(String letterTouched) {
				int position = adapter.getPositionForSection(letterTouched);
				if (position != -1) {
					// The +1 skips the current-city row at position 0. The same offset is undone
					// in selectCity.
					lv.setSelection(position + 1);
				}
			}

		});
	}

	private void initList() {
		adapter = new SelectCurrentCityAdapter(this, citys);
		lv.setAdapter(adapter);
	}

	public void selectCity(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent();
		// Row 0 returns the adapter's current city, which is null if no location matched. Any
		// other row maps to data index position - 1, so tapping position 3 returns
		// getDatas().get(2).
		if (position == 0) {
			in.putExtra("selectCity", adapter.getCurrentCity());
		} else {
			in.putExtra("selectCity", (Serializable) adapter.getDatas().get(position - 1));
		}
		setResult(200, in);
		finish();
	}

	private void getCitys() {
		citys = areaManager.getLevelList(3);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, null, "取消");
		bar.setTitle("选择城市");
		setHeaderBar(bar.getBar());
	}
}
