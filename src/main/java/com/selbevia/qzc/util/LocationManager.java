/*
 * Wraps a single AMapLocationClient: the constructor sets high-accuracy mode with address lookup,
 * network before GPS and a 1000 ms interval, and registers this object as the listener.
 * getLocation stores one callback and starts the client, either once or continuously. Each result
 * either becomes the stored location or, when the client has stopped with an error, triggers a
 * city lookup by IP on a background thread. A resolved city name sets AreaManager's current area
 * if none is stored, and builds a location from that area when none exists, before the callback is
 * told.
 */
package com.selbevia.qzc.util;

import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.bean.Area;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager implements AMapLocationListener {
    private static LocationManager util;
    /**
     * Holds only one listener at a time; each getLocation call replaces it.
     */
    private LocationCallBack callback;
    private AreaManager areaManager;

    private AMapLocationClientOption locationOption;// 声明AMapLocationClientOption对象
    private AMapLocationClient locationClient;// 声明AMapLocationClient类对象

    /**
     * IP-to-city endpoint queried by getCityById; its JSON reply is read for a "city" key.
     */
    private String sinaIpToCity = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";

    /**
     * Public and shared: the last result from the client, or one built from an Area by
     * setLocation; it stays null until either happens.
     */
    public AMapLocation location;

    private LocationManager() {
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Network positioning is tried before GPS.
        locationOption.setGpsFirst(false);
        locationOption.setInterval(1000);

        locationClient = new AMapLocationClient(QzcApplication.appContext);
        locationClient.setLocationListener(this);

        areaManager = AreaManager.getInstance();
    }

    public static LocationManager getInstance() {
        if (util == null) {
            util = new LocationManager();
        }
        return util;
    }

    /**
     * The option object is reused, so the isOnce value stays in effect for later starts until the
     * next call.
     */
    public void getLocation(LocationCallBack callback, boolean isOnce) {
        this.callback = callback;
        initLocation(isOnce);
    }

    public void stopLocation() {
        if (locationClient.isStarted()) {
            locationClient.stopLocation();
        }
    }

    private void initLocation(boolean isOnce) {
        locationOption.setOnceLocation(isOnce);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.e("--------------------", "Loaction");
        // The IP fallback runs only when the client is no longer running and errorCode is
        // non-zero. Any other result, including an error while the client is still running, is
        // stored in location and its city is reported.
        if (!locationClient.isStarted() && aMapLocation.getErrorCode() != 0) {
            getCityById(new OnCityCallBack() {
                @Override
                public void onCity(String city) {
                    // This runs on the lookup thread, so onLocationSuccess and the
                    // LocationCallBack are then called off the main thread. An empty city means
                    // the lookup failed, and only onFail is sent.
                    if (city.length() > 0) {
                        onLocationSuccess(city);
                    } else {
                        if (callback != null) callback.onFail();
                    }
                }
            });
        } else {
            location = aMapLocation;
            onLocationSuccess(location.getCity());
        }
    }

    /**
     * The area is updated before the callback, so on the fallback path location has already been
     * built from the matched area when it is passed on.
     */
    private void onLocationSuccess(String city) {
        setCurrentArea(city);
        if (callback != null) callback.onLocationChanged(location);
    }

    /**
     * Used only by getCityById to deliver the city name found from the IP.
     */
    interface OnCityCallBack {
        void onCity(String city);
    }

    /**
     * Runs on a new thread. A non-200 status, a null body or an exception yields "". A body
     * without a "city" key invokes no callback at all.
     */
    private void getCityById(final OnCityCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(sinaIpToCity);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        StringBuffer out = new StringBuffer();
                        byte[] b = new byte[4096];
                        for (int n; (n = inputStream.read(b)) != -1; ) {
                            out.append(new String(b, 0, n));
                        }
                        String cityInfo = out.toString();
                        if (cityInfo != null) {
                            JSONObject cityObj = new JSONObject(cityInfo);
                            if (cityObj != null && cityObj.has("city")) {
                                String city = cityObj.getString("city");
                                if (callBack != null) {
                                    callBack.onCity(city);
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onCity("");
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onCity("");
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (callBack != null) callBack.onCity("");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callBack != null) callBack.onCity("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) callBack.onCity("");
                }
            }
        }).start();
    }

    /**
     * A null or empty name is ignored. When the name lookup returns null, the first level-1 area
     * is used instead. A stored local area is kept, and location is built only when it is still
     * null, so an existing fix is not overwritten.
     */
    private void setCurrentArea(String city) {
        if (city != null && !city.equals("")) {
            List<Area> areaList = AreaManager.getInstance().getAreaListByAreaName(city);
            if (areaList == null) {
                areaList = AreaManager.getInstance().getLevelList(1);
            }
            Area tempArea = areaList.get(0);
            if (areaManager.getLocalArea() == null) {
                areaManager.setCurrentArea(tempArea);
            }
            if (location == null){
                setLocation(tempArea);
            }
        }
    }

    public void setLocation(Area tempArea){
        // Creates a Location with an empty provider name; only city, latitude and longitude are
        // filled in, and the other fields keep their defaults.
        location = new AMapLocation(new Location(""));
        location.setCity(tempArea.getName());
        location.setLatitude(tempArea.getLat());
        location.setLongitude(tempArea.getLng());
    }

    /**
     * onFail is sent only from the IP fallback, when no city could be found.
     */
    public interface LocationCallBack {
        void onLocationChanged(AMapLocation aMapLocation);
        void onFail();
    }
}
