/*
 * Lets the user choose a point on a map, with an address text, and returns it to the caller. The
 * start point comes from the "latlng"/"addres" extras, which are reverse-geocoded, or else from a
 * device location fix. Map taps reverse-geocode the tapped point. Typing requests input tips, and
 * picking a tip moves the marker either straight to its coordinates or through a forward geocode
 * run on a worker thread and handed back through h. Each move goes through setMarker. When
 * "getBitmap" is set, setMarker also triggers a map screenshot, and selectPoint will not return
 * until that bitmap exists.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectOptionAdapter;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.LocationManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 1、定位，用户可以选择当前的位置或其他地点
 * 2、搜索地点
 */
public class SelectMapPointActivity extends BaseActivity implements TextWatcher, 
	Inputtips.InputtipsListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener,
	AdapterView.OnItemClickListener, LocationManager.LocationCallBack {

	@ViewInject(id = R.id.mapView)
	private MapView mapView;
	@ViewInject(id = R.id.seach)
	private AutoCompleteTextView seach;
	/**
	 * Only the latlng and addres fields describe the chosen point; setMarker always draws from
	 * them.
	 */
	private AMap map;
	private LatLng latlng;
	private String addres;
	private GeocodeSearch geocoderSearch;
	/**
	 * Set only in onLocationChanged, so when the screen opens with a passed-in point this stays
	 * null in tip and geocode queries.
	 */
	private String city;
	/**
	 * Holds the last successful tip list in the same order as the dropdown, so onItemClick can
	 * index it by position.
	 */
	private List<Tip> tipLIst;
	private Bitmap bitmap;
	private boolean getBitmap;

	/**
	 * Created on the UI thread, so it runs the result of the worker-thread geocode in onItemClick
	 * there, where the map can be changed; msg.obj must be a List<GeocodeAddress>.
	 */
	Handler h = new Handler() {

		@SuppressWarnings("unchecked")
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);

			List<GeocodeAddress> address = (List<GeocodeAddress>) msg.obj;
			showLog("address.size()" + address.size());
			if (address.size() > 0) {
				LatLonPoint point = address.get(0).getLatLonPoint();
				showLog("point" + point);
				showLog("point" + address.get(0).getFormatAddress());
				showLog("point" + address.get(0).getDistrict());
				
				latlng = new LatLng(point.getLatitude(), point.getLongitude());
				
				map.clear();
				
				setMarker();
			}
		};

	};

	/**
	 * Posted 500 ms after a marker is placed in getBitmap mode, so the screenshot is taken after
	 * the camera move and marker draw.
	 */
	Handler getMapScreenShot = new Handler() {
		public void dispatchMessage(Message msg) {
			map.getMapScreenShot(listener);
		};
	};

	/**
	 * The one-argument callback only closes the loading view, and the two-argument one only stores
	 * the bitmap that selectPoint needs.
	 */
	AMap.OnMapScreenShotListener listener = new AMap.OnMapScreenShotListener() {
		@Override
		public void onMapScreenShot(Bitmap bit) {

			closeLading();

		}

		@Override
		public void onMapScreenShot(Bitmap bit, int i) {

			bitmap = bit;

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_map_point);
		showLoading();

		initMapView(savedInstanceState);

		initAddres();

		setFinishAnim(TRANSLATION_LEFT);

		getBitmap = getIntent().getBooleanExtra("getBitmap", false);

		initBar();

		initSerch();

	}

	private void initAddres() {
		// 地址不为空
		if (getIntent().getExtras() != null && getIntent().getExtras().get("latlng") != null) {
			// Here onMapClick sets latlng and starts the reverse geocode that fills the marker
			// title, but addres from the extra is shown until that reply comes in.
			latlng = (LatLng) getIntent().getExtras().get("latlng");
			addres = (String) getIntent().getExtras().get("addres");
			onMapClick(latlng);
		} else
			LocationManager.getInstance().getLocation(this, true);
	}

	private void initSerch() {
		seach.addTextChangedListener(this);
		seach.setOnItemClickListener(this);
	}

	private void initMapView(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		map.setOnMapClickListener(this);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	private void initBar() {

		HeaderBar bar = new HeaderBar(this);
		setHeaderBar(bar.getBar());
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");

		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { "确定", "selectPoint" });
		bar.setRightButton(this,list);

	}

	/**
	 * Result code 0 carries latlng, addres and, if a screenshot exists, the saved image path as
	 * "bitmapPath". In getBitmap mode with no bitmap yet, the tap does nothing.
	 */
	public void selectPoint(View v) {

		Intent in = new Intent();
		in.putExtra("latlng", latlng);
		in.putExtra("addres", addres);
		if(!getBitmap || bitmap != null){
			if (bitmap != null)
				in.putExtra("bitmapPath", ImageUtils.saveImageToGallery(this, bitmap));
			setResult(0, in);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Tip tip = tipLIst.get(position);
		// Keeps the district text after its first "市" and appends the tip name; if "市" is absent,
		// indexOf gives -1, so substring starts at 0 and the whole district is kept.
		addres = tip.getDistrict().substring(tip.getDistrict().indexOf("市") + 1, tip.getDistrict().length())
				+ tip.getName();
		LatLonPoint point = tip.getPoint();

		if (point != null) {

			latlng = new LatLng(point.getLatitude(), point.getLongitude());
			map.clear();
			setMarker();

		} else {

			// getFromLocationName blocks, so it runs on a new thread; an AMapException is only
			// printed, leaving the marker where it was.
			final GeocodeQuery query = new GeocodeQuery(addres, city);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						showLog("搜索" + addres);
						List<GeocodeAddress> address = geocoderSearch.getFromLocationName(query);
						Message msg = new Message();
						msg.obj = address;
						h.sendMessage(msg);
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		city = location.getCity();
		showLog(JSON.toJSONString(location));
		// A fix only fills latlng and addres when no point is chosen yet; otherwise the marker is
		// redrawn at the existing point.
		if(latlng == null)
		{
			latlng = new LatLng(location.getLatitude(), location.getLongitude());
			addres = location.getDistrict() + location.getPoiName();
		}
		setMarker();				
	}
	
	private void setMarker(){
		
		// Zoom 18, then a draggable marker with hue 210 whose info window shows addres.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));

		map.clear();

		MarkerOptions option = new MarkerOptions();
		option.title(addres);
		option.icon(BitmapDescriptorFactory.defaultMarker(210));
		option.draggable(true);
		option.position(latlng);
		map.addMarker(option).showInfoWindow();

		if (getBitmap)
			getMapScreenShot.sendEmptyMessageDelayed(0, 500);

		// In getBitmap mode the loading view is closed by the screenshot listener instead.
		if (!getBitmap)
			closeLading();		

		
	}

	@Override
	public void onFail() {
		closeLading();
		ToastUtils.showShort("定位失败");
	}

	/**
	 * 屏幕截图
	 */
	public Bitmap myShot(Activity activity) {

		View view = activity.getWindow().getDecorView();
		view.buildDrawingCache();

		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);

		int statusBarHeights = rect.top;

		Display display = activity.getWindowManager().getDefaultDisplay();
		int widths = display.getWidth();
		int heights = display.getHeight();

		view.setDrawingCacheEnabled(true);

		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);

		view.destroyDrawingCache();

		return bmp;
	}

	@Override
	public void onMapClick(LatLng arg0) {

		latlng = arg0;
		// Reverse geocode within 200 m using AMap coordinates; the result arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(arg0.latitude, arg0.longitude), 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// 1000 is the AMap success code. Any other code leaves addres unchanged, and the marker is
		// set at latlng either way.
		if (rCode == 1000) {

			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {

				RegeocodeAddress addres = result.getRegeocodeAddress();

				String str = addres.getFormatAddress();

				// Drops everything up to and including the first "市", so the title starts below
				// city level; if "市" is missing, the full address is kept.
				this.addres = str.substring(str.indexOf("市") + 1, str.length());

				showLog(JSON.toJSONString(addres));

			}

		}

		setMarker();

	}

	/**
	 * Same handling as h for an asynchronous forward geocode: only the first match moves the
	 * marker, and an empty or failed result changes nothing.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

		if (rCode == 1000) {

			List<GeocodeAddress> address = result.getGeocodeAddressList();
			showLog("address.size()" + address.size());
			if (address.size() > 0) {
				LatLonPoint point = address.get(0).getLatLonPoint();
				showLog("point" + point);
				latlng = new LatLng(point.getLatitude(), point.getLongitude());

				map.clear();
				setMarker();
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String newText = s.toString().trim();

		// Blank input sends no request, so the previous suggestions stay.
		if (newText.length() == 0) {
			return;
		}

		// Each non-blank keystroke sends a new asynchronous tip request scoped to city.
		InputtipsQuery inputquery = new InputtipsQuery(newText, city);
		Inputtips inputTips = new Inputtips(this, inputquery);
		inputTips.setInputtipsListener(this);
		inputTips.requestInputtipsAsyn();

	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {

		if (rCode == 1000) {
			tipLIst = tipList;
			// The names are built in tipList order so that dropdown positions match tipLIst
			// indexes.
			ArrayList<String> listStr = new ArrayList<String>();
			for (int i = 0; i < tipList.size(); i++) {
				listStr.add(tipList.get(i).getName());
			}

			SelectOptionAdapter adapter = new SelectOptionAdapter(this, listStr);
			seach.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * MapView needs each lifecycle call forwarded to it, and onCreate is forwarded in initMapView.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
