/*
 * Shows a single location on a map together with the address reverse-geocoded from it. onCreate
 * reads latitude, longitude and an address label from string intent extras and creates the map and
 * geocoder. It then starts an asynchronous reverse-geocode behind a loading indicator.
 * onRegeocodeSearched hides the indicator and, only on result code 1000 with a formatted address,
 * fills both address lines and drops the marker. The MapView is driven by the activity's lifecycle
 * callbacks.
 */
package com.selbevia.qzc.ui.common.info.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShowLocationActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

	@ViewInject(id = R.id.mapView)
	private MapView mapView;

	@ViewInject(click = "back", id = R.id.back)
	private ImageView back;

	@ViewInject(id = R.id.address)
	private TextView address;

	@ViewInject(id = R.id.address2)
	private TextView address2;

	private Double lat, lng;

	private AMap map;

	private GeocodeSearch geocoderSearch;

	private LatLng latlng;

	private String addressStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_location);
		// The coordinates arrive as strings and are parsed with Double.valueOf.
		lat = Double.valueOf(getIntent().getStringExtra("lat"));
		lng = Double.valueOf(getIntent().getStringExtra("lng"));
		addressStr = getIntent().getStringExtra("address");
		latlng = new LatLng(lat, lng);
		setFinishAnim(TRANSLATION_LEFT);
		// initMapView has to run before initAddres, because it creates geocoderSearch and
		// registers this activity as its listener.
		initMapView(savedInstanceState);
		initAddres();
		showLoading();
	}

	/**
	 * 地址解析
	 */
	private void initAddres() {
		// The query searches a radius of 200 around the point, using the AMap coordinate type.
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
	}

	private void setMarker() {
		// Zoom level 18 centres closely on the point, and map.clear removes earlier markers so
		// only one remains.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
		map.clear();
		MarkerOptions markerOptions = new MarkerOptions();
		// 210 is the hue value given for the default marker.
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0F));
		markerOptions.draggable(true);
		markerOptions.position(latlng);
		Marker now = map.addMarker(markerOptions);
		now.showInfoWindow();
	}

	private void initMapView(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	public void back(View view) {
		ShowLocationActivity.this.finish();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The loading indicator closes on every result. A failed lookup therefore leaves the map
		// without a marker and the address lines empty.
		closeLading();
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress addres = result.getRegeocodeAddress();
				addres.getFormatAddress();
				// The first line shows the label passed in the intent, and the second shows the
				// formatted address from the lookup.
				address.setText(addressStr);
				address2.setText(addres.getFormatAddress());
				setMarker();
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * mapView needs these forwarded lifecycle calls to resume, pause and release its rendering.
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
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
