/*
 * Runs turn-by-turn driving guidance from the device's current position to a latitude and
 * longitude passed in the launching intent. onCreate prepares a speech synthesizer and obtains a
 * location, either a cached one or through an asynchronous request. initNavi then fills the start
 * and end lists, registers this activity as listener on the navigation engine and starts GPS. The
 * engine's callbacks carry the flow: init success triggers route planning, and route success
 * starts GPS navigation. Guidance text and status messages are spoken aloud, and onDestroy tears
 * down the view, engine and synthesizer.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cloud.SpeechSynthesizer;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.LocationManager;
import com.selbevia.qzc.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 导航页面
 *
 */
public class NaviActivity extends BaseActivity implements AMapNaviListener,
        AMapNaviViewListener {
    @ViewInject(id = R.id.navi_view)
    private AMapNaviView mAMapNaviView;
    private AMapNavi mAMapNavi;
    private SpeechSynthesizer mTts;
    /**
     * Handed unchanged to calculateDriveRoute as the via-point list.
     */
    List<NaviLatLng> mWayPointList;
    /**
     * Set in onDestroy so that a location result arriving after the activity has gone does not
     * start navigation on a dead screen.
     */
    private boolean mDestroyed;

    /**
     * initNavi adds one point to each list, and onInitNaviSuccess reads them when the engine
     * reports it is ready.
     */
    List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
    List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        // The navigation view gets the same saved state as the activity so it can restore itself;
        // the lifecycle overrides below forward resume, pause, save and destroy to it in the same
        // way.
        mAMapNaviView.onCreate(savedInstanceState);

        // 语音合成在两种定位路径下都需要，导航回调会直接使用
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "40");
        mTts.setParameter("volume", "80");
        mTts.setParameter("engine_type", "cloud");

        // A location already cached by the shared LocationManager lets navigation start at once;
        // otherwise a fresh fix is requested and initNavi waits for that callback.
        AMapLocation location = LocationManager.getInstance().location;
        if (location == null) {
            LocationManager.getInstance().getLocation(new LocationManager.LocationCallBack() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    // The request is asynchronous, so the activity may already be destroyed when
                    // the result arrives; initNavi would otherwise register listeners and start
                    // GPS after teardown.
                    if (mDestroyed) {
                        return;
                    }
                    initNavi(savedInstanceState, loc);
                }

                @Override
                public void onFail() {
                    // On failure no navigation engine is obtained, so mAMapNavi stays null and
                    // onDestroy skips that part of its teardown.
                    ToastUtils.showShort("定位失败");
                }
            }, true);
        } else {
            initNavi(savedInstanceState, location);
        }

    }

    private void initNavi(Bundle savedInstanceState, AMapLocation location) {
        // The launching intent must carry "lat" and "lng" as Double extras; the cast and unboxing
        // throw if either is missing or of another type.
        double lat = (Double) getIntent().getExtras().get("lat");
        double lng = (Double) getIntent().getExtras().get("lng");

        NaviLatLng mEndPoint = new NaviLatLng(lat, lng);
        mEndList.add(mEndPoint);
        // The current position becomes the only start point, so the route runs from where the
        // device is now to the requested destination.
        mStartList.add(new NaviLatLng(location.getLatitude(), location.getLongitude()));

        mAMapNavi = AMapNavi.getInstance(NaviActivity.this);
        mAMapNaviView.setAMapNaviViewListener(NaviActivity.this);
        // Both lists are filled before the listener is registered, so onInitNaviSuccess, which
        // reads them, sees the points.
        mAMapNavi.addAMapNaviListener(NaviActivity.this);
        mAMapNavi.startGPS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();

    }

    @Override  
    protected void onPause() {  
        super.onPause();  
        mAMapNaviView.onPause();
    }

    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        mDestroyed = true;
        // Each part is null-checked because the location request may fail or be pending, leaving
        // initNavi never run and the engine never obtained.
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            mAMapNavi.stopGPS();
            mAMapNavi.destroy();
        }
        if (mTts != null) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapNaviView.onSaveInstanceState(outState);
    }

    /**
     * 导航创建失败 时的回调函数
     */
    @Override
    public void onInitNaviFailure() {
        showLog("onInitNaviFailure");
    }

    /**
     * 导航创建成功时的回调函数
     */
    @Override
    public void onInitNaviSuccess() {
        // Route planning starts only here, after the engine reports that it initialised; the
        // result arrives in onCalculateRouteSuccess or onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(mStartList, mEndList, mWayPointList, 0);

        showLog("onInitNaviSuccess");
    }

    /**
     * 开始导航回调函数
     */
    @Override
    public void onStartNavi(int type) {
        showLog("onStartNavi");
    }

    @Override
    public void onTrafficStatusUpdate() {
        showLog("onTrafficStatusUpdate");
    }

    /**
     * 当GPS位置有更新时的回调函数
     */
    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        showLog("onLocationChange");
    }

    /**
     * 导航播报信息回调函数
     */
    @Override
    public void onGetNavigationText(int type, String text) {
        // Each guidance sentence produced by the engine is read aloud by the synthesizer created
        // in onCreate.
        mTts.startSpeaking(text, null);
        showLog("onGetNavigationText");
    }

    @Override
    public void onEndEmulatorNavi() {
        mTts.startSpeaking("导航结束", null);
        showLog("onEndEmulatorNavi");
    }

    @Override
    public void onArriveDestination() {
    	mTts.startSpeaking("已到达目的地", null);
    	 showLog("onArriveDestination");
    }

    /**
     * 路径规划成功时的回调函数
     */
    @Override
    public void onCalculateRouteSuccess() {
        // GPS-driven guidance starts only once a route exists; from then on the engine issues the
        // guidance text, yaw, congestion and arrival callbacks.
        mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
        mTts.startSpeaking("路径计算就绪", null);
        showLog("onCalculateRouteSuccess");
    }

    /**
     * 路径规划失败时的回调函数
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // The error code is not inspected; every failure produces the same spoken message.
        mTts.startSpeaking("路径计算失败，请检查网络", null);
        showLog("onCalculateRouteFailure");
    }

    /**
     * 偏航重新计算路线的回调函数
     */
    @Override
    public void onReCalculateRouteForYaw() {
    	    	
    	mTts.startSpeaking("您已偏航", null);
    	showLog("onReCalculateRouteForYaw");
    }

    /**
     * 交通拥堵重新计算路线的回调函数
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {
        mTts.startSpeaking("前方路线拥堵，路线重新规划", null);
        showLog("onReCalculateRouteForTrafficJam");
    }

    /**
     * 到达途经点的回调函数
     */
    @Override
    public void onArrivedWayPoint(int wayID) {
        showLog("onArrivedWayPoint");
    }

    /**
     * gps开关的回调
     */
    @Override
    public void onGpsOpenStatus(boolean enabled) {
        showLog("onGpsOpenStatus" + enabled);
    }

    /**
     * 导航引导信息回调
     */
    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviinfos) {
        showLog("onNaviInfoUpdated");
    }

    /**
     * 导航引导信息回调
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        showLog("onNaviInfoUpdate");
    }

    /**
     * 道路设施信息回调
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
        showLog("OnUpdateTrafficFacility");
    }

    /**
     * 道路设施信息回调
     *
     */
    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
        showLog("OnUpdateTrafficFacility");
    }

    /**
     * 显示路口放大图回调
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        showLog("showCross");
    }

    /**
     * 隐藏路口放大图回调
     */
    @Override
    public void hideCross() {
        showLog("hideCross");
    }

    /**
     * 显示车道信息
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
        showLog("showLaneInfo");
    }

    /**
     * 隐藏车道信息
     */
    @Override
    public void hideLaneInfo() {
        showLog("hideLaneInfo");
    }

    /**
     * 多路径计算成功的回调函数
     */
    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ids) {
        showLog("onCalculateMultipleRoutesSuccess");
    }

    /**
     * 通知前方可能进入平行道路
     */
    @Override
    public void notifyParallelRoad(int i) {
        showLog("notifyParallelRoad");
    }

    /**
     * 道路设施信息数组回调
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfo) {
        showLog("OnUpdateTrafficFacility");
    }

    /**
     * 更新巡航模式的统计信息
     */
    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
        showLog("updateAimlessModeStatistics");
    }

    /**
     * 更新巡航模式的拥堵信息
     */
    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
        showLog("updateAimlessModeCongestionInfo");
    }


    @Override
    public void onNaviSetting() {
        showLog("onNaviSetting");
    }

    @Override
    public void onNaviCancel() {
        showLog("onNaviCancel");
    }

    @Override
    public boolean onNaviBackClick() {
        showLog("onNaviBackClick");
        // Back on the navigation view closes the activity, and returning true marks the click as
        // handled; onDestroy then stops navigation and GPS.
        this.finish();

        return true;
    }

    @Override
    public void onNaviMapMode(int i) {
        showLog("onNaviMapMode");
    }

    @Override
    public void onNaviTurnClick() {
        showLog("onNaviTurnClick");
    }

    @Override
    public void onNextRoadClick() {
        showLog("onNextRoadClick");
    }

    @Override
    public void onScanViewButtonClick() {
        showLog("onScanViewButtonClick");
    }

    /**
     * 导航界面锁地图状态回调。
     *
     * @param isLock
     */
    @Override
    public void onLockMap(boolean isLock) {
        showLog("onLockMap");
    }

    @Override
    public void onNaviViewLoaded() {
        showLog("onNaviViewLoaded");
    }

}
