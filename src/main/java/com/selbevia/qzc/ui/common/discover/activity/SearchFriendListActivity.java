/*
 * Shows a multi-page friend search result and fetches further pages on request. get_Intent
 * restores the query, type, page size and first page from the extras. It must run before initView,
 * because the adapter is built over that same searchDatas list. getDatas asks for the next page,
 * appends it to the shared list and refreshes the adapter. isEnd stops further requests once a
 * short page or code 10003 arrives. Tapping a row opens the detail screen for that entry's type.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.SearchFriend;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.person.discover.adapter.SearchFriendListAdapter;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendListActivity extends BaseActivity {

    /**
     * itemClick binds row taps to selectFriend by its string name.
     */
    @ViewInject(id=R.id.listview,itemClick="selectFriend")
    private ListView listview;
    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged updates the rows
     * without rebuilding the adapter.
     */
    private ArrayList<SearchFriend> searchDatas;
    private SearchFriendListAdapter adapter;
    private String name;
    private String type;
    private int pageSize;
    /**
     * Starts at 1 because page 1 arrived in the intent; the first getDatas call requests page 2.
     */
    private int pageNum = 1;
    private boolean isEnd;
    private RoleService roleService = new RoleServiceImpl();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_list);
        initBar();
       
        // get_Intent must come before initView so the adapter receives the restored list rather
        // than null.
        get_Intent();
        initView();
    }

  

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    private void initView() {
        adapter = new SearchFriendListAdapter(this,searchDatas);
        listview.setAdapter(adapter);
    }

    private void get_Intent() {
        Bundle bundle  = getIntent().getExtras();
        name =  bundle.getString("name");
        type =  bundle.getString("type");
        pageSize = bundle.getInt("pageSize");
        searchDatas = (ArrayList<SearchFriend>)bundle.get("searchs");
        // A first page shorter than a full page means nothing follows; for example, pageSize 10
        // with 7 results sets isEnd and getDatas never sends a request.
        if(searchDatas.size()<pageSize){
            isEnd=true;
        }
    }
    public  void getDatas(){
        if(!isEnd){
        // The counter advances before the request, and code 10003 below rolls it back, so after an
        // end response pageNum again names the last page actually received.
        pageNum++;
        HttpUtil.setNextNoShowLoading(false);
        RequestParams params = new RequestParams();
        params.put("name", name);
        // Same rule as the first search: "all" sends no type filter.
        if(!type.equals("all")){
            params.put("type", type);  
        }
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        roleService.searchFriend(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        String info = response.getString("info");
                        List<SearchFriend> list = JSON.parseArray(info,SearchFriend.class);
                        // For example, with pageSize 10, a page of 10 leaves paging open and a
                        // page of 4 ends it; the short page is still appended below.
                        if(list.size()!=pageSize){
                            isEnd=true;
                        }
                        searchDatas.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else if(code==10003){
                        // 10003 is treated as "no more pages": paging stops and the page number is
                        // restored.
                        isEnd=true;
                        pageNum--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        }
    }
    public void selectFriend(AdapterView<?> parent,View view,int position,long id){
        // Position indexes searchDatas directly, which matches the rows because the adapter
        // displays this same list.
        SearchFriend f = searchDatas.get(position);
        Intent in=null;
        // Types 1, 2 and 3 open PInfoActivity, CInfoActivity and GInfoActivity; other types ignore
        // the tap.
        switch (f.getType()) {
        case  1  : in =new Intent(this,PInfoActivity.class); 
        in.putExtra("uid", f.getUid());
        startActivityRightTranslation(in);  break;
        case  2  : in =new Intent(this,CInfoActivity.class);
        in.putExtra("uid", f.getUid());
        startActivityRightTranslation(in);  break;
        case  3  :  in =new Intent(this,GInfoActivity.class);
        in.putExtra("uid", f.getUid());
        startActivityRightTranslation(in); break;
        }
    }

}
