/*
 * Shows a grid of albums for the user whose id arrives in the launching intent under "uid",
 * loading them from the album service one page at a time. onCreate builds the header bar, reads
 * the id and then sets up the grid and adapter; the adapter's reported count becomes the page size
 * for every request. loadAlbums appends each returned page to one shared list and stops asking
 * once a page comes back empty or short. AlbumDtlActivity reads that same list through getDatas
 * and picks an album by the grid position passed on click.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.AlbumAdapter;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(id=R.id.gridView)
    private GridView gridView;
    private AlbumService albumService= new AlbumServiceImpl();
    private AlbumAdapter adapter;
    private ArrayList<Album> datas;
    /**
     * Counts the pages already requested; loadAlbums increments it before sending, so the first
     * request asks for page 1.
     */
    private int pageNum=0;
    /**
     * Once set, loadAlbums returns without a request, so no further pages are fetched for this
     * screen.
     */
    private boolean isEnd=false;
    private Integer uid;
    private int pageSize;

    /**
     * Returns the field itself, so a caller holding it sees pages appended later.
     */
    public ArrayList<Album> getDatas() {
        return datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
        // Must run before initGridView, because initGridView calls loadAlbums, which sends uid as
        // toUid.
        get_Intent();
        initGridView();
    }

    private void get_Intent(){
        Intent intent=getIntent();
        // Requires the intent to carry extras; a missing "uid" key comes through the cast as null.
        uid=(Integer)intent.getExtras().get("uid");
    }

    private void initGridView(){
        int num=2;
        // Windows wider than 1000 px get three columns, otherwise two; e.g. a width of 1080 gives
        // 3.
        if(UIManager.getInstance().getWindowWidth(this)>1000){
            num=3;
        }
        gridView.setNumColumns(num);

        int spacing=(int)getResources().getDimension(R.dimen.album_spacing);
        gridView.setPadding(spacing,spacing,0,spacing);
        gridView.setOnItemClickListener(this);
        datas=new ArrayList<>();
        adapter=new AlbumAdapter(this,datas,num);
        // The page size is whatever the adapter reports after being built with the column count,
        // not a fixed constant.
        pageSize=adapter.getNum();
        gridView.setAdapter(adapter);
        loadAlbums();
    }



    /** 获取相册列表 */
    public void loadAlbums(){
        if(!isEnd){
            pageNum++;
            RequestParams params=new RequestParams();
            params.put("toUid",uid);
            params.put("pageNum",pageNum);
            params.put("pageSize",pageSize);
            if(pageNum!=1){//如果不是第一页，不显示提示框
                HttpUtil.setNextNoShowLoading(false);
            }

            albumService.getAlbum(params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            if (response.isNull("info")){
                                // Undoes the increment made before the request, so pageNum stays
                                // at the last page that returned data.
                                pageNum--;
                                isEnd=true;
                            }else {
                                String info = response.getString("info");
                                List<Album> list=JSON.parseArray(info, Album.class);
                                // A short page marks the end, e.g. pageSize 6 with 4 albums
                                // returned; an exactly full last page leaves isEnd false, and the
                                // next call then receives null info and ends there.
                                if(list.size()!=pageSize){
                                    isEnd=true;
                                }
                                datas.addAll(list);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in=new Intent(this,AlbumDtlActivity.class);
        // The clicked position is the index into getDatas that AlbumDtlActivity uses to pick the
        // album.
        in.putExtra("uid",uid);
        in.putExtra("index",position);
        startActivityRightTranslation(in);
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("企业相册");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),"返回");
        setHeaderBar(bar.getBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }
}
