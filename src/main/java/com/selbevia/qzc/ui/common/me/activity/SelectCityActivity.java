/*
 * Lets the user pick a city inside a province that an earlier screen passed in, and saves that
 * city on the server and then in the local account. onCreate loads the current account and fills
 * the list from the province's child areas. A tap on a row calls selectItem, which sends the
 * change through RoleService. Only a successful reply updates the cached account and closes both
 * the province and city pickers.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectCityAdapter;
import com.selbevia.qzc.ui.person.me.activity.ModifyPRegionActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {

	@ViewInject(id=R.id.city_Lv, itemClick="selectItem")
	private ListView city_Lv;
	/**
	 * Built only when the province has a child list; otherwise the list stays empty.
	 */
	private SelectCityAdapter adapter;
	/**
	 * The province passed in the intent; it is set by getArea, and selectItem reads its name from
	 * here.
	 */
	private Area area; 
	private HeaderBar bar;
	private PAccount acc;
	private RoleService roleService = new RoleServiceImpl();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		setFinishAnim(TRANSLATION_LEFT);		
		
		acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
		
		initBar();
		
		if (getArea() != null) {
			adapter = new SelectCityAdapter(SelectCityActivity.this, getArea());
			city_Lv.setAdapter(adapter);
		}
		
	}
	
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("地区");
		bar.setBackButton(SelectCityActivity.this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	/**
	 * Each call reads the "area_province" extra again, stores it in area and returns its child
	 * cities, so row positions index straight into this list.
	 */
	private ArrayList<Area> getArea() {
		
		area = (Area) getIntent().getSerializableExtra("area_province");
		return area.getSon();
		
		
	}

	/**
	 * Bound by the itemClick attribute on city_Lv, so position is the tapped row of the adapter
	 * built from getArea().
	 */
	public void selectItem(AdapterView<?> parent, View view, final int position, long id) {
		

		final String pName = area.getName();
		final double cLat = getArea().get(position).getLat();
		final double cLng = getArea().get(position).getLng();
		final String cName = getArea().get(position).getName();
		//接口
		RequestParams params = new RequestParams();
		params.put("uid", acc.getUid());
		params.put("provinceName", pName);
		params.put("cityName", cName);
		params.put("lat", cLat);
		params.put("lng", cLng);
		params.put("token",acc.getToken());
		// The local account is changed only inside onSuccess, so a failed request leaves the
		// cached province, city and coordinates as they were.
		roleService.changePersonInfo(params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Intent in = new Intent(SelectCityActivity.this,ModifyPRegionActivity.class);
				startActivityRightTranslation(in);
				
				acc.setProvinceName(pName);
				acc.setCityName(cName);
				acc.setLat(cLat);
				acc.setLng(cLng);
				AccountManager.getInstance().updateAccount(acc);
				
				// Both picker screens are removed only after the region screen has been started,
				// so the user lands on that screen.
				ActivityTaskManager.getInstance().removeActivity(SelectProvinceActivity.class);
				ActivityTaskManager.getInstance().removeActivity(SelectCityActivity.class);
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the user stays on this list and can tap another city.
				Toast.makeText(SelectCityActivity.this, "修改地区失败", Toast.LENGTH_LONG).show();
			}
		});

	}

}
