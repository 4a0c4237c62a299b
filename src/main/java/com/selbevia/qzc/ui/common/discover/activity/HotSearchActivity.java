/*
 * Runs a search screen with two panels: a keyword list (lv_hot in ll_hot) and a result list
 * (datelv). The keyword list shows hot words, saved history or live suggestions;
 * KeyWordAdapter.setShowType plus setData switch between them. Every edit brings back the keyword
 * panel: non-blank text fetches suggestions through getHotKeyword, and blank text shows the
 * checked tab. Submitting a keyword calls getSearchInfo, which on code 200 records it in
 * "search_history", hides the keyword panel and fills the results. Tapping a result opens
 * CInfoActivity, TehuiDetailsActivity or GInfoActivity, depending on its type and circleId.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.HotItem;
import com.selbevia.qzc.bean.SearchInfo;
import com.selbevia.qzc.service.adspromotion.AdspromotionService;
import com.selbevia.qzc.service.adspromotion.AdspromotionServiceImpl;
import com.selbevia.qzc.service.searchlist.SearchlistService;
import com.selbevia.qzc.service.searchlist.SearchlistServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.KeyWordAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.SearchInfoAdapter;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.util.SearchUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 *
 */
public class HotSearchActivity extends BaseActivity implements KeyWordAdapter.SearchItemLinstener,AdapterView.OnItemClickListener {

    /**
     * Shared by the hot, history and suggestion modes; each caller sets the show type and the data
     * before notifying.
     */
    private KeyWordAdapter keyItemAdapter;

    /**
     * Cached from the last successful hot-word response, and reused when the hot tab is checked
     * again.
     */
    private List<HotItem> hots;
    /**
     * Rebuilt from preferences on each goHistory call; it stays null until the first one.
     */
    private List<HotItem> historys;

    @ViewInject(id = R.id.lv_hot)
    private ListView lv_hot;

    @ViewInject(id = R.id.rb_hot)
    private RadioButton rb_hot;

    @ViewInject(id = R.id.edt_search)
    private ContainsEmojiEditText edt_search;

    @ViewInject(click = "clearHistory", id = R.id.txt_clear_history)
    private TextView txt_clear_history;

    @ViewInject(click = "back", id = R.id.txt_cancle)
    private TextView txt_cancle;

    @ViewInject(id = R.id.rb_history)
    private RadioButton rb_history;

    @ViewInject(click = "search", id = R.id.txt_search)
    private TextView txt_search;

    @ViewInject(id = R.id.rg_nav)
    private RadioGroup rg_nav;

    @ViewInject(id = R.id.ll_hot)
    private LinearLayout ll_hot;

    @ViewInject(id = R.id.datelv)
    private PullToRefreshListView datelv;
    
    @ViewInject(id = R.id.topline)
	private View topline;

    private SearchInfoAdapter dataAdapter;

    /**
     * Sent only by getAdspromotion as its type and pageSize request parameters.
     */
    private int pageSize = 10;
    private int type = 6;
    private AdspromotionService adService = new AdspromotionServiceImpl();
    private SearchlistService searchlistService = new SearchlistServiceImpl();
    
    /**
     * Optional extra. When it is null, search falls back to the current area, while hot and
     * suggestion requests omit areaId.
     */
    private Area selArea;
    /**
     * Defaults to false and is passed only to KeyWordAdapter.
     */
    private boolean isSale = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_search);
        // Must run first: initData passes isSale to the adapter, and getAdspromotion reads
        // selArea.
        getBundleData();
        initData();
        initShoeDateList();
        getAdspromotion();
        setListener();

    }

    //初始化datelv相关属性
    private void initShoeDateList() {
        // Only pull-up is enabled, and setNoMoreData(true) below keeps it from loading more, since
        // search sends no page parameters.
        datelv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        datelv.getRefreshableView().setCacheColorHint(0);
        datelv.getRefreshableView().setFastScrollEnabled(false);
        datelv.setTimeTag(this.getClass().getSimpleName());
        ILoadingLayout endLabels = datelv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
        datelv.setOnItemClickListener(this);
        datelv.setNoMoreData(true);
    }

    private void setListener() {
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any edit returns to the keyword panel and hides the result list and the error
                // panel.
                ll_hot.setVisibility(View.VISIBLE);
                closeErrePanle();
                datelv.setVisibility(View.GONE);
                // Whitespace-only text counts as empty and shows the tab content instead of
                // suggestions.
                if (edt_search.getText().toString() != null && !edt_search.getText().toString().trim().equals("")) {
                    keyItemAdapter.setShowType(KeyWordAdapter.KEYITEM);
                    rg_nav.setVisibility(View.GONE);
                    txt_clear_history.setVisibility(View.GONE);
                    // Each non-blank edit sends a request with the untrimmed text.
                    goSearchKeys(edt_search.getText().toString());

                } else {
                    rg_nav.setVisibility(View.VISIBLE);
                    // Blank text shows whichever tab is checked: cached hots, or history reloaded
                    // from preferences.
                    if (rg_nav.getCheckedRadioButtonId() == R.id.rb_hot) {
                        keyItemAdapter.setShowType(KeyWordAdapter.HOTITEM);
                        keyItemAdapter.setData(hots);
                        keyItemAdapter.notifyDataSetChanged();
                    } else {
                        keyItemAdapter.setShowType(KeyWordAdapter.HISTORYITEM);
                        goHistory();
                        keyItemAdapter.setData(historys);
                        keyItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        rg_nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_hot) {
                    txt_clear_history.setVisibility(View.GONE);
                    keyItemAdapter.setShowType(KeyWordAdapter.HOTITEM);
                    // Uses the cached hot words if any exist; otherwise it fetches them again, and
                    // that response fills the adapter.
                    if (hots != null && hots.size() > 0) {
                        keyItemAdapter.setData(hots);
                        keyItemAdapter.notifyDataSetChanged();
                    } else {
                        getAdspromotion();
                    }

                } else if (checkedId == R.id.rb_history) {
                    keyItemAdapter.setShowType(KeyWordAdapter.HISTORYITEM);
                    // goHistory also decides whether the clear button is visible.
                    goHistory();
                }
            }
        });
    }

    private void goHistory() {
        historys = new ArrayList<HotItem>();
        String historyData = PreferenceManager.getInstance().getPreferencesforString("search_history", "");
        if (historyData != null && !historyData.equals("")) {
            // History is stored as words joined by '|', and split takes a regex, so the pipe is
            // escaped. Example: "tea|cake" gives two items, and trailing empty pieces are dropped.
            String[] his = historyData.split("\\|");
            if (his != null && his.length > 0) {
                for (int i = 0; i < his.length; i++) {
                    HotItem item = new HotItem();
                    item.setWord(his[i]);
                    historys.add(item);
                }
            }
        }
        // The clear button shows only when at least one stored word was found.
        if (historys.size() > 0) {
            txt_clear_history.setVisibility(View.VISIBLE);
        } else {
            txt_clear_history.setVisibility(View.GONE);
        }
        keyItemAdapter.setData(historys);
        keyItemAdapter.notifyDataSetChanged();
    }

    /**
     * 清除历史记录
     *
     * @param view
     */
    public void clearHistory(View view) {
        // The button is made visible only in goHistory, which assigns historys first. Clearing
        // that same list, the one handed to the adapter, empties the rows on notify.
        PreferenceManager.getInstance().setPreferencesforString("search_history", "");
        historys.clear();
        keyItemAdapter.notifyDataSetChanged();
        txt_clear_history.setVisibility(View.GONE);
    }

    public void back(View view) {
        finish();
    }

    public void search(View view) {
        // Blank input is ignored, and the trimmed keyword goes to search(String).
        if (edt_search.getText() == null || edt_search.getText().toString().trim().equals("")) {
            return;
        } else {
            search(edt_search.getText().toString().trim());
        }
    }

    /**
     * 搜索关键字
     */
    private void goSearchKeys(final String keyword) {
    	
    	HttpUtil.setNextNoShowLoading(false);
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        // areaId is sent only for a supplied area whose id is not -1.
        if (selArea != null && selArea.getId() != -1) {
            params.put("areaId", selArea.getId());
        }
        HttpUtil.setNextNoShowLoading(false);
        searchlistService.getHotKeyword(params, new JsonHttpResponseHandler() {
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A non-200 code leaves the current suggestions unchanged.
                    if (response.getInt("code") == 200) {
                        if (response.has("info")) {
                            List<HotItem> hotsTemp = JSON.parseArray(response.getString("info"), HotItem.class);
                            // A null or empty result becomes one placeholder row carrying the
                            // typed keyword and the noFindResult flag.
                            if(hotsTemp==null||hotsTemp.size()==0){
                                HotItem item = new HotItem();
                                item.setNoFindResult(true);
                                item.setWord(keyword);
                                List<HotItem> nullTemp = new ArrayList<HotItem>();
                                nullTemp.add(item);
                                keyItemAdapter.setData(nullTemp);
                            }else{
                                keyItemAdapter.setData(hotsTemp);
                            }

                            keyItemAdapter.notifyDataSetChanged();
                        } else {
                            // A missing info field produces the same placeholder row as an empty
                            // result.
                            HotItem item = new HotItem();
                            item.setNoFindResult(true);
                            item.setWord(keyword);
                            List<HotItem> nullTemp = new ArrayList<HotItem>();
                            nullTemp.add(item);
                            keyItemAdapter.setData(nullTemp);
                            keyItemAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On HTTP failure, null data clears the suggestion rows.
                keyItemAdapter.setData(null);
                keyItemAdapter.notifyDataSetChanged();

            }
        });
    }

    private void getBundleData() {
    	// selArea is assigned only when the extra is present, so it otherwise stays null.
    	if(getIntent().getSerializableExtra("selArea")!=null){
    		selArea = (Area) getIntent().getSerializableExtra("selArea");
    	}
    	isSale = getIntent().getBooleanExtra("isSale", false);
    }

    @Override
    public void search(final String key) {
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        // Unlike the hot-word and suggestion requests, this one always sends an areaId, falling
        // back to the current area.
        params.put("type", 1);
        if(selArea!=null){
        	params.put("areaId", selArea.getId());
        }else{
        	params.put("areaId", AreaManager.getInstance().getCurrentArea().getId());
        }
        
        searchlistService.getSearchInfo(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // There is no onFailure override, so a failure or a non-200 code leaves the
                    // screen as it was.
                    if (response.getInt("code") == 200) {
                        // The keyword is recorded before info is parsed, so a successful code
                        // saves it even if parsing then throws.
                        SearchUtils.updateSearchHistoryData("search_history", key);
                        ll_hot.setVisibility(View.GONE);
                        datelv.setVisibility(View.VISIBLE);
                        List<SearchInfo> info = JSON.parseArray(response.getString("info"), SearchInfo.class);
                        // The adapter is created on the first result and then reused with
                        // replaceAll for later searches.
                        if (dataAdapter == null) {
                            dataAdapter = new SearchInfoAdapter(HotSearchActivity.this, info, selArea);
                            datelv.setAdapter(dataAdapter);
                        } else {
                            dataAdapter.replaceAll(info);
                        }
                        if (info.size() == 0) {
                            // An empty result shows the NO_DATA panel anchored at topline; the
                            // next edit closes it.
                            showErrePanle(topline, null, NO_DATA);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of data indices, so position 1 reads item 0.
        SearchInfo item = dataAdapter.getData().get(position-1);
        // Type 2 with circleId 0 opens CInfoActivity with the uid as a String. A non-zero circleId
        // opens TehuiDetailsActivity, and any other type opens GInfoActivity with the uid
        // unconverted.
        if(item.getType()==2){
        	if(item.getCircleId()==0){
        		Intent in = new Intent(this,CInfoActivity.class);
                in.putExtra("uid", ""+item.getUid());
                startActivityRightTranslation(in);
        	}else{
        		Intent in = new Intent(this,TehuiDetailsActivity.class);
                in.putExtra("circleId", item.getCircleId());
                startActivityRightTranslation(in);
        	}
            
        }else{
        	Intent in = new Intent(this,GInfoActivity.class);
            in.putExtra("uid", item.getUid());
            startActivityRightTranslation(in);
        }
    }

    private void initData() {
        // isSale must already be read from the intent.
        keyItemAdapter = new KeyWordAdapter(this,isSale);
        keyItemAdapter.setSearchListener(this);
        lv_hot.setAdapter(keyItemAdapter);
    }

    //获取热搜数据
    private void getAdspromotion() {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("pageSize", pageSize);
        // The same area rule as the suggestion request: an area with id -1 is left out.
        if (selArea != null&&selArea.getId()!=-1) {
            params.put("areaId", selArea.getId());
        }
        HttpUtil.setNextNoShowLoading(false);
        adService.getAdsMsgList(params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        if (response.has("info")) {
                            // hots is replaced only when code 200 comes with info. Other outcomes
                            // clear the adapter but keep the previous hots.
                            hots = JSON.parseArray(response.getString("info"), HotItem.class);
                            keyItemAdapter.setData(hots);
                            keyItemAdapter.notifyDataSetChanged();
                        } else {
                            keyItemAdapter.setData(null);
                            keyItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        keyItemAdapter.setData(null);
                        keyItemAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                keyItemAdapter.setData(null);
                keyItemAdapter.notifyDataSetChanged();
            }
        });
    }
}
