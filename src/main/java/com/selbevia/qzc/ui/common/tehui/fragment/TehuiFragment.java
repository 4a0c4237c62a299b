/*
 * Shows a pull-to-refresh list of promotion entries for the current area, split into three tabs
 * (type 1, 2 and 3), each with its own adapter, end flag and loading flag. Checking a radio button
 * changes the shared `type`, swaps the list's adapter and fetches a first page only for a tab that
 * is empty, idle and not at its end. getData() updates the city label and reloads the first page
 * of the current tab. getData(int) sends areaId, type, pageSize and, when loading more, the last
 * item's ads id as lastId, then replaces or appends the parsed results in the matching adapter.
 * Choosing a different city clears all three tabs before reloading, and a location-finished bus
 * event reloads the current tab.
 */
package com.selbevia.qzc.ui.common.tehui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Adspromotion;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.adspromotion.AdspromotionService;
import com.selbevia.qzc.service.adspromotion.AdspromotionServiceImpl;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.discover.activity.CategorySearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.HotSearchActivity;
import com.selbevia.qzc.ui.common.discover.activity.ScanErweimaActivity;
import com.selbevia.qzc.ui.common.tehui.activity.SelectCurrentCityActivity;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.ui.common.tehui.adapter.TehuiAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特惠
 */
@SuppressLint("InflateParams")
public class TehuiFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.lv)
    private PullToRefreshListView lv;
    @ViewInject(id = R.id.activity)
    private RadioButton activity;
    @ViewInject(id = R.id.promotion)
    private RadioButton promotion;
    @ViewInject(id = R.id.welfare)
    private RadioButton welfare;
    @ViewInject(id = R.id.buttons)
    private RadioGroup buttons;
    @ViewInject(id = R.id.city)
    private TextView city;
    @ViewInject(click = "selectCity", id = R.id.selectCity)
    private LinearLayout selectCity;
    @ViewInject(click = "search", id = R.id.search)
    private LinearLayout search;
    @ViewInject(click = "saoyisao", id = R.id.saoyisao)
    private ImageView saoyisao;// 扫一扫
    @ViewInject(click = "more", id = R.id.more)
    private TextView more;

    private HeaderBar bar;

    private AdspromotionService adspromotionService = new AdspromotionServiceImpl();

    private TehuiAdapter activityAdapter;
    private TehuiAdapter promotionAdapter;
    private TehuiAdapter welfareAdapter;
    /**
     * Set before each request: true makes getData(int) send lastId and the response append to the
     * adapter; false requests the first page and replaces the adapter's list.
     */
    private boolean isLoadMore;
    /**
     * Indexed by type - 1; set once a page returns fewer than pageSize items, which stops the
     * automatic fetch on tab switch and shows the no-more-data footer.
     */
    private boolean[] isEnd = {false, false, false};
    /**
     * Indexed by type - 1; set when a request is sent and cleared in both callbacks, so switching
     * tabs does not start a second first-page request while one is pending.
     */
    private boolean[] isLoading = {false, false, false};
    /**
     * 1 = activity, 2 = promotion, 3 = welfare; sent as the request type and used, minus one, as
     * the index into isEnd and isLoading.
     */
    private int type = 1;
    /**
     * Sent to the server and compared with each response's size: with 15, a reply of 9 items marks
     * that tab as ended.
     */
    private int pageSize = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive bus messages; onDestroy undoes it.
        BusProvider.getEventBusInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injected view fields stay null until this runs, so it must come before initList and
        // setListener.
        FinalActivity.initInjectedView(this, rootView);
        initList();
        setListener();
        // setListener checks the first tab, which may already start a fetch through the
        // checked-change listener; this call also sets the city label.
        getData();
    }

    public void more(View v) {
        Intent in = new Intent(getActivity(), CategorySearchActivity.class);
        in.putExtra("isSale", true);
        startActivity(in);
    }

    public void search(View v) {
        Intent in = new Intent(getActivity(), HotSearchActivity.class);
        in.putExtra("selArea", AreaManager.getInstance().getCurrentArea());
        startActivityRightTranslation(in);
    }

    public void saoyisao(View v) {
        Intent intent = new Intent(getActivity(),
                ScanErweimaActivity.class);
        startActivityRightTranslation(intent);
    }

    private void initList() {
        // BOTH enables pull-down refresh and pull-up load-more, which reach the OnRefreshListener2
        // set in setListener.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.getRefreshableView().setCacheColorHint(0);
        lv.getRefreshableView().setFastScrollEnabled(false);
        lv.setTimeTag(getClass().getSimpleName());
        /**
         * 设置是否加载到底的布局提示
         */
        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(
                R.string.pull_to_refresh_pullup_label));
        lv.setOnItemClickListener(this);

        // Three adapters stay alive so each tab keeps its loaded pages when the user switches away
        // and back.
        activityAdapter = new TehuiAdapter(getActivity());
        promotionAdapter = new TehuiAdapter(getActivity());
        welfareAdapter = new TehuiAdapter(getActivity());
    }

    private void setListener() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears this tab's end flag and footer, then requests the first page
                // again.
                HttpUtil.setNextNoShowLoading(false);
                isLoadMore = false;
                isEnd[type - 1] = false;
                lv.setNoMoreData(false);
                getData(type);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                HttpUtil.setNextNoShowLoading(false);
                // Pull-up appends the next page after the last loaded item.
                isLoadMore = true;
                getData(type);
            }
        });
        buttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.activity:
                        type = 1;
                        lv.setAdapter(activityAdapter);
                        // A fetch happens only for a tab that is idle, empty and not ended, so
                        // returning to a loaded tab shows its cached items without a request.
                        if (!isLoading[0]
                                && activityAdapter.getData().size() == 0
                                && !isEnd[0]) {
                            getData(type);
                        }
                        break;
                    case R.id.promotion:
                        type = 2;
                        if (!isLoading[1]
                                && promotionAdapter.getData().size() == 0
                                && !isEnd[1]) {
                            getData(type);
                        }
                        lv.setAdapter(promotionAdapter);
                        break;
                    case R.id.welfare:
                        type = 3;
                        if (!isLoading[2]
                                && welfareAdapter.getData().size() == 0
                                && !isEnd[2]) {
                            getData(type);
                        }
                        lv.setAdapter(welfareAdapter);
                        break;
                }
                // The shared list's footer follows the newly selected tab's end flag.
                lv.setNoMoreData(isEnd[type - 1]);
            }
        });
        buttons.check(R.id.activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent in = new Intent(getActivity(), TehuiDetailsActivity.class);
        List<Adspromotion> datas;
        if (type == 1) {
            datas = activityAdapter.getData();
        } else if (type == 2) {
            datas = promotionAdapter.getData();
        } else {
            datas = welfareAdapter.getData();
        }
        // The list position is one ahead of the data index: a click at position 1 reads
        // datas.get(0).
        in.putExtra("circleId", datas.get(position - 1).getCircleId());
        startActivity(in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated without a parent and later used for view injection in
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_tehui, null);
        return rootView;
    }

    public void onEventMainThread(Message msg) {
        // Other message codes are ignored; only the location-finished code reloads.
        if (msg.what == Envs.LOCATION_OVER) {
            getData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result means the city picker returned nothing, so the current data stays.
        if (data != null) {
            switch (requestCode) {
                case SELECT_CITY:
                    Area area = (Area) data.getExtras().get("selectCity");
                    // Picking the city already in use triggers no reload.
                    if (!AreaManager.getInstance().getCurrentArea().equals(area)) {
                        AreaManager.getInstance().setCurrentArea(area);
                        // All three tabs are reset so each refetches for the new area when
                        // selected; getData() reloads only the current one.
                        activityAdapter.getData().clear();
                        promotionAdapter.getData().clear();
                        welfareAdapter.getData().clear();
                        isLoading[0] = false;
                        isLoading[1] = false;
                        isLoading[2] = false;
                        isEnd[0] = false;
                        isEnd[1] = false;
                        isEnd[2] = false;
                        getData();
                    }
                    break;
            }
        }
    }

    private void getData() {
        HttpUtil.setNextNoShowLoading(false);
        // The city label is refreshed on every full reload, so it follows AreaManager's current
        // area.
        city.setText(AreaManager.getInstance().getCurrentArea()
                .getShortname());
        isLoadMore = false;
        getData(type);
    }

    private void getData(final int loadType) {
        // Marked before sending so the tab listener skips duplicate first-page requests.
        isLoading[loadType - 1] = true;
        RequestParams params = new RequestParams();
        params.put("areaId", AreaManager.getInstance().getCurrentArea().getId());
        params.put("type", loadType);
        params.put("pageSize", pageSize);
        if (isLoadMore) {
            List<Adspromotion> datas;
            if (loadType == 1) {
                datas = activityAdapter.getData();
            } else if (loadType == 2) {
                datas = promotionAdapter.getData();
            } else {
                datas = welfareAdapter.getData();
            }
            // lastId is the ads id of the last loaded item; with an empty list it is left out.
            if (datas.size() > 0) {
                params.put("lastId",
                        datas.get(datas.size() - 1).getAdsId());
            }
        }
        adspromotionService.getAdsMsgList(params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed request clears the loading flag and ends the pull without the success
                // state.
                isLoading[loadType - 1] = false;
                stopPulling(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    isLoading[loadType - 1] = false;
                    // Only code 200 counts as success; any other code ends the pull as a failure.
                    if (response.getInt("code") == 200) {
                        if (!response.isNull("info")) {
                            List<Adspromotion> list = JSON.parseArray(
                                    response.getString("info"),
                                    Adspromotion.class);
                            // The footer is cleared first and set again below if this page is
                            // short.
                            lv.setNoMoreData(false);
                            TehuiAdapter adapter;
                            if (loadType == 1) {
                                adapter = activityAdapter;
                            } else if (loadType == 2) {
                                adapter = promotionAdapter;
                            } else {
                                adapter = welfareAdapter;
                            }
                            if (isLoadMore) {
                                adapter.addAll(list);
                            } else {
                                adapter.replaceAll(list);
                            }
                            // With pageSize 15, a 7-item reply ends the tab; a last page of
                            // exactly 15 leaves the flag clear until a later pull returns fewer.
                            if (list.size() < pageSize) {
                                isEnd[loadType - 1] = true;
                                // Several tabs share the list, so the footer is only changed if
                                // the response's tab is still selected.
                                if (type == loadType) {
                                    lv.setNoMoreData(true);
                                }
                            }
                        } else {
                            // A null info field shows the no-more-data footer and leaves the
                            // adapter unchanged.
                            lv.setNoMoreData(true);
                        }
                        stopPulling(true);
                    } else {
                        stopPulling(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopPulling(false);
                }
            }
        });
    }

    /**
     * 下拉刷新结束
     */
    public void stopPulling(boolean isSuccess) {
        // The success variant of the widget's completion is used only when a 200 reply was
        // processed.
        if (isSuccess) {
            lv.onRefreshSuccessComplete();
        } else {
            lv.onRefreshComplete();
        }
    }

    public void selectCity(View v) {
        Intent in = new Intent(getActivity(), SelectCurrentCityActivity.class);
        // The result comes back through onActivityResult under the SELECT_CITY request code.
        startActivityForResult(in, SELECT_CITY);
    }

    public void category(View v) {
        showLog("category");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching a destroyed fragment.
        BusProvider.getEventBusInstance().unregister(this);
    }

    /**
     * Request code matched in onActivityResult to recognise the city picker's result.
     */
    private final int SELECT_CITY = 1;
}
