/*
 * Lists the current user's saved posts in a pull-to-refresh list: pulling down reloads page 1, and
 * pulling up fetches the next page of ten. The pull listeners set isLoadMore and call getData,
 * whose handler either replaces the list or appends to it, and advances pageNum only when items
 * arrive. Removing an item goes through the adapter callback onCancelCollection, a confirmation
 * ActionSheet whose second entry carries the name deleteCollect, and the friend-circle service. A
 * hidden image pager is added over the content view in code; the back key closes it before leaving
 * the screen, and activity results are handed to SendMessageUtil.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Collect;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.CollectionAdapter;
import com.selbevia.qzc.ui.common.me.adapter.CollectionGAdapter;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.othersview.FTViewPager;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements CollectionAdapter.CollectionItemCallBack ,PopupWindow.OnDismissListener{
    @ViewInject(id = R.id.lv)
    private PullToRefreshListView lv;
    private CollectionAdapter adapter;
    private ArrayList<Collect> datas;
    /**
     * Chooses between appending and replacing; the pull listeners set it just before each getData
     * call, and the response handler reads it when the reply arrives.
     */
    private boolean isLoadMore;
    private int pageSize = 10;
    /**
     * Number of pages currently held in datas; it is 0 when the list is empty.
     */
    private int pageNum = 0;
    private FriendCircleService friendCircleService = new FriendCircleServiceImpl();
    private ActionSheet deleteSheet;
    /**
     * Holds the item picked in onCancelCollection until deleteCollect sends it.
     */
    private Collect deleteCollect;
    private TextView txt_imgNum;
    private FTViewPager vp_lp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_p);
        // Created before initList, because the adapter is built around this list.
        datas = new ArrayList<Collect>();
        initBar();
        initViewPager();
        initSheet();
        initList();
        setListener();
        // Called after setListener, so the refresh listener is in place when this first refresh
        // begins.
        lv.setRefreshing();
    }

    private void initSheet() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{"你确认要删除吗?", null});
        list.add(new String[]{"删除", "deleteCollect"});
        deleteSheet = ActionSheet.createPromptActionSheet(this, list);
        // Dismissing the sheet closes the backdrop that onCancelCollection opened.
        deleteSheet.setOnDismissListener(this);
    }


    private void initList() {
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.getRefreshableView().setDividerHeight(0);
        lv.getRefreshableView().setCacheColorHint(0);
        lv.getRefreshableView().setFastScrollEnabled(false);
        lv.setTimeTag(this.getClass().getSimpleName());
        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(
                R.string.pull_to_refresh_pullup_label));
        adapter = new CollectionAdapter(this, datas);
        adapter.setCollectionItemCallBack(this);
        lv.getRefreshableView().setAdapter(adapter);
    }

    private void initViewPager() {
        // The pager and its counter are created hidden, stacked in a RelativeLayout and added to
        // android.R.id.content after the inflated layout, so they draw over it when shown.
        vp_lp = new FTViewPager(this);
        vp_lp.setId(R.id.vp_lp);
        vp_lp.setVisibility(View.GONE);
        ViewGroup.LayoutParams pllayoutParams = new ViewGroup.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        vp_lp.setLayoutParams(pllayoutParams);


        txt_imgNum = new TextView(this);
        int padding = (int) getResources().getDimension(R.dimen.currency_margin);
        txt_imgNum.setPadding(padding, padding, padding, padding);
        txt_imgNum.setTextColor(Color.WHITE);
        txt_imgNum.setTextSize(18);
        txt_imgNum.setId(R.id.txt_imgNum);
        txt_imgNum.setVisibility(View.GONE);
        txt_imgNum.setGravity(Gravity.CENTER);
        txt_imgNum.setBackgroundColor(Color.BLACK);
        txt_imgNum.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        RelativeLayout temp = new RelativeLayout(this);
        temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        temp.addView(vp_lp);
        temp.addView(txt_imgNum);
        view.addView(temp);
    }

    private void setListener() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pulls suppress the global loading prompt for their request.
                HttpUtil.setNextNoShowLoading(false);
                // A reload clears the no-more-data mark, so pulling up can fetch further pages
                // again.
                lv.setNoMoreData(false);
                isLoadMore = false;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                HttpUtil.setNextNoShowLoading(false);
                isLoadMore = true;
                getData();
            }
        });
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("pageSize", pageSize);
        // Load-more requests pageNum + 1, but pageNum itself only moves when items arrive; e.g.
        // with pageNum 2 it requests page 3, and if page 3 is empty pageNum stays 2. A refresh
        // always requests page 1.
        if (isLoadMore)
            params.put("pageNum", pageNum + 1);
        else
            params.put("pageNum", "1");

        friendCircleService.getCollectList(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        // Any 200 reply ends the pull as a success, including one with null info.
                        stopPulling(true);
                        boolean flag = response.isNull("info");
                        if (!flag) {
                            JSONArray info = response.getJSONArray("info");
                            if (info != null && info.length() > 0) {
                                // 解析收藏列表
                                List<Collect> tempList = JSON.parseArray(info.toString(),
                                        Collect.class);
                                // 如果不是刷新则在后面添加
                                if (isLoadMore) {
                                    pageNum++;
                                    datas.addAll(tempList);
                                } else {
                                    // A refresh replaces the contents and restarts the count at
                                    // page 1.
                                    pageNum = 1;
                                    datas.clear();
                                    datas.addAll(tempList);
                                }
                                // A short page, e.g. 7 items against pageSize 10, marks the end; a
                                // full last page leaves the mark off until the next pull-up
                                // returns nothing.
                                if (info.length() < pageSize)
                                    lv.setNoMoreData(true);
                            } else {
                                // A refresh with no items empties the list.
                                if (!isLoadMore) {
                                    // Resetting to 0 makes the next load-more request page 1.
                                    pageNum = 0;
                                    datas.clear();
                                }
                                // 如果返回已无数据，则标记没有更多数据
                                lv.setNoMoreData(true);
                            }
                        }
                        // When info is null, neither branch runs and the list is only redrawn.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        // A non-200 code leaves datas and pageNum untouched.
                        stopPulling(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopPulling(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                stopPulling(false);
            }
        });
    }

    /**
     * Successful 200 replies end with onRefreshSuccessComplete; non-200 codes, parse errors and
     * request failures end with onRefreshComplete.
     */
    public void stopPulling(boolean isSuccess) {
        if (isSuccess) {
            lv.onRefreshSuccessComplete();
        } else {

            lv.onRefreshComplete();
        }
    }

    /**
     * 标题栏
     */
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "历史");
        bar.setTitle("我的收藏");
        setHeaderBar(bar.getBar());
    }


    @Override
    public void onBackPressed() {
        /** 优先关闭图片列表 */
        if (vp_lp.getVisibility() == View.VISIBLE) {
            // The pager is closed only when its tag is an Integer and its adapter is
            // CollectionGAdapter.SamplePagerAdapter; if it is visible without such a tag, the back
            // key does nothing.
            if (vp_lp.getTag() != null && vp_lp.getTag() instanceof Integer) {
                ((CollectionGAdapter.SamplePagerAdapter) vp_lp.getAdapter()).closeViewPager();
            }
        }else
        super.onBackPressed();
    }

    /**
     * 取消收藏
     */
    @Override
    public void onCancelCollection(Collect collect) {
        deleteCollect = collect;
        // The backdrop is shown before the sheet and removed in onDismiss when the sheet closes.
        UIManager.getInstance().showBackdrop(this, true);
        deleteSheet.show(lv);
    }

    /**
     * 删除
     */
    public void deleteCollect() {
        // The circle id is sent as a string built by concatenation.
        friendCircleService.delMsgCollect(deleteCollect.getCircleId() + "", new ServiceCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The item leaves the list only after the server confirms; on failure the list
                // stays as it was.
                datas.remove(deleteCollect);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {

            }
        });
        // The sheet is dismissed right after the request is sent, without waiting for the reply,
        // which also triggers onDismiss and closes the backdrop.
        deleteSheet.dismiss();
    }

    @Override
    public void onDismiss() {
        /** ActionSheet 消失 */
        UIManager.getInstance().closeBackdrop();
    }

    /**
     * 交给 SendMessageUtil 处理返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SendMessageUtil.onActivityResult(this, requestCode, resultCode, data);
    }
}
