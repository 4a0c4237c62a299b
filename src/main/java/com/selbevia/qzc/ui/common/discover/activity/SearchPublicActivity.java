/*
 * Search screen that combines a debounced remote search with a locally stored history. Each edit
 * to the search box restarts a one-second delay on the handler. When the delay ends, getData
 * queries the search service with the current area, the text and type 2, and shows the results
 * through GSearchListAdapter. Clearing the box empties the results, shows the radio tabs again and
 * reloads the history when the history tab is checked. One ListView switches between the history
 * adapter and the result adapter, so selectG first checks which one is attached.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.SearchFriend;
import com.selbevia.qzc.service.searchlist.SearchlistService;
import com.selbevia.qzc.service.searchlist.SearchlistServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.GSearchListAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.HistorySearchAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.util.SearchUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPublicActivity extends BaseActivity {

	private GSearchListAdapter adapter;
	private HistorySearchAdapter historyAdapter;
	private SearchlistService searchlistService = new SearchlistServiceImpl();
	@ViewInject(id = R.id.search)
	private EditText search;
	/**
	 * Row taps reach selectG by name whichever adapter is attached at the time.
	 */
	@ViewInject(id = R.id.lv, itemClick = "selectG")
	private ListView lv;
	@ViewInject(id = R.id.rgNav)
	private RadioGroup rgNav;

	@ViewInject(id = R.id.cancel, click = "cancel")
	private TextView cancel;

	/**
	 * Shared by the result adapter and selectG, so a tapped position indexes this list directly.
	 */
	private List<SearchFriend> datas = new ArrayList<SearchFriend>();

	@ViewInject(click = "search", id = R.id.searchBtn)
	private TextView searchBtn;
private Area currentArea;//当前地区
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchg);
		setFinishAnim(TRANSLATION_LEFT);
		initList();
		setListener();
		getHotKeyword();
		getHistory();
	}

	

	/**
	 * History is kept as one preference string under "g_search_history" with entries separated by
	 * "|"; for example "a|b|c" yields three rows. An empty value changes nothing, leaving whatever
	 * adapter the list already has.
	 */
	private void getHistory() {
		String historyData = "";
		ArrayList<String> historys = new ArrayList<String>();
		historyData = PreferenceManager.getInstance().getPreferencesforString("g_search_history", "");
		if(historyData!=null&&!historyData.equals("")){
			// split takes a regular expression, so the pipe must be escaped or every character
			// would become its own entry.
			String[] his = historyData.split("\\|");
			int i;
			if(his!=null&&his.length>0){
				for(i=0;i<his.length;i++){
					historys.add(his[i]);
				}
			}
			// The history adapter is created once and refilled on later calls.
			if(historyAdapter==null){
				historyAdapter = new HistorySearchAdapter(this, historys);
			}else{
				historyAdapter.replaceAll(historys);
			}
			// Attaching the history adapter replaces the result adapter in the same ListView.
			lv.setAdapter(historyAdapter);
		}
	}

	/**
	 * The search button only records non-blank text through SearchUtils under the "search_history"
	 * key; it sends no request itself.
	 */
	public void search(View view) {
		if (search.getText().toString().trim().length() > 0) {
			SearchUtils.updateSearchHistoryData("search_history", search.getText().toString());
		}
	}

	private void getHotKeyword() {

	}

	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// -----------下面是延时查询------------
			handler.removeMessages(0);
			// Each keystroke first cancels the pending message 0, so only the last edit within a
			// second triggers getData; three characters typed 300 ms apart send one request, one
			// second after the last.
			if (search.getText().toString().trim().length() > 0) {
				handler.sendEmptyMessageDelayed(0, 1000);
				// The tabs stay hidden while there is search text and come back when the box is
				// cleared.
				rgNav.setVisibility(View.GONE);
			} else {
				rgNav.setVisibility(View.VISIBLE);
				// Clearing the box empties the shared list and pushes it to the adapter, so stale
				// results do not reappear.
				datas.clear();
				adapter.setData(datas);
				if(rgNav.getCheckedRadioButtonId()==R.id.hot){
					
				}else if(rgNav.getCheckedRadioButtonId()==R.id.history){
					getHistory();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	RadioGroup.OnCheckedChangeListener selectChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

		}
	};

	private void initList() {
		adapter = new GSearchListAdapter(this, datas);
		lv.setAdapter(adapter);
	}

	private void setListener() {
		search.addTextChangedListener(textChangeListener);
		rgNav.setOnCheckedChangeListener(selectChangeListener);

	}

	/**
	 * Every dispatched message, whatever its what value, calls getData. The handler is a field
	 * created with the activity, so it runs on the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			getData();
		};
	};

	public void getData() {
		RequestParams params = new RequestParams();
		// The area manager must already hold a current area, since its id is read on every
		// request.
		params.put("areaId", AreaManager.getInstance().getCurrentArea().getId());
		params.put("keyword", search.getText().toString());
		params.put("type", 2);
		HttpUtil.setNextNoShowLoading(false);
		searchlistService.getSearchInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == 200) {
						// The same list the adapter was built with is cleared and refilled before
						// replaceAll, keeping selectG's indexes aligned with the displayed rows.
						datas.clear();
						datas.addAll(JSON.parseArray(response.getString("info"),
								SearchFriend.class));
						adapter.replaceAll(datas);
						// If the history adapter was showing, the result adapter is reattached so
						// the new results appear.
						if (lv.getAdapter() != adapter) {
							lv.setAdapter(adapter);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	public void cancel(View view) {
		finish();
	}
	public void selectG(AdapterView<?> parent,View view,int postion,long id){
		// Taps on history rows are ignored here, because their positions do not index datas.
		if (parent.getAdapter() != adapter) {
			return;
		}
		Intent in = new Intent(this,GInfoActivity.class);
		in.putExtra("uid", datas.get(postion).getUid());
		startActivityRightTranslation(in);
	}
}
