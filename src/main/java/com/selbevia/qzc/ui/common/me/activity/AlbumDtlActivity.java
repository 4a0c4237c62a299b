/*
 * Shows the photos of one album in a four-column grid, loading them page by page. It finds the
 * album by asking ActivityTaskManager for the running AlbumActivity and indexing that screen's
 * album list with the "index" extra, so that screen must still be registered. loadAlbums keeps
 * pageNum and isEnd in step the same way the album list does, appending photos to a list exposed
 * through getDatas; a PhotoPVAdapter passed in is refreshed together with the grid. The header
 * title is set from the album name on every resume.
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
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.PhotoGVAdapter;
import com.selbevia.qzc.ui.common.me.adapter.PhotoPVAdapter;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDtlActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(id=R.id.gridView)
    private GridView gridView;
    private ArrayList<Photo> datas;
    private PhotoGVAdapter adapter;
    private ArrayList<Album> albums;
    private Album album;
    private int pageNum;
    private boolean isEnd=false;
    private AlbumService albumService= new AlbumServiceImpl();

    private int pageSize;
    private Integer uid;
    private HeaderBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_dtl);
        setFinishAnim(TRANSLATION_LEFT);

        // Reads AlbumActivity's own list through getDatas; if that screen is not registered the
        // cast yields null and the call fails.
        albums=((AlbumActivity)ActivityTaskManager.getInstance().getActivity(AlbumActivity.class)).getDatas();
        // album must be set before initGridView, because the first loadAlbums call sends
        // album.getId().
        album=albums.get(getIntent().getExtras().getInt("index"));
        initBar();
        get_Intent();
        initGridView();
    }

    private void get_Intent(){
        Intent intent=getIntent();
        uid=(Integer)intent.getExtras().get("uid");
    }

    public Album getAlbum() {
        return album;
    }

    public ArrayList<Photo> getDatas() {
        return datas;
    }

    private void initGridView(){
        // Fixed at four columns, unlike the album list, which chooses by window width.
        gridView.setNumColumns(4);

        int spacing=(int)getResources().getDimension(R.dimen.album_spacing);
        gridView.setPadding(spacing,spacing,0,spacing);
        gridView.setOnItemClickListener(this);
        datas=new ArrayList<>();
        adapter=new PhotoGVAdapter(this,datas);
        // Page size follows PhotoGVAdapter's reported count.
        pageSize=adapter.getNum();
        gridView.setAdapter(adapter);
        // The first page is loaded with no pager adapter to refresh.
        loadAlbums(null);
    }



    /**获取相册图片列表    photoPVAdapter 可空，非空时加载后一并刷新
     */
    public void loadAlbums(final PhotoPVAdapter photoPVAdapter){
        // Same paging scheme as the album list: pageNum is advanced before the request and rolled
        // back when info is null, and a page shorter than pageSize (e.g. 5 photos for a size of 8)
        // ends loading.
        if(!isEnd){
            pageNum++;
            if(pageNum!=1){//如果不是第一页，不显示提示框
                HttpUtil.setNextNoShowLoading(false);
            }
            RequestParams params=new RequestParams();
            params.put("toUid",uid);
            params.put("pageNum",pageNum);
            params.put("pageSize",pageSize);
            // albumId limits the photos to the selected album, while toUid names the album owner.
            params.put("albumId",album.getId());
            albumService.getPhoto(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            if (response.isNull("info")){
                                pageNum--;
                                isEnd=true;
                            }else {
                                String info = response.getString("info");
                                List<Photo> list=JSON.parseArray(info, Photo.class);
                                if(list.size()!=pageSize){
                                    isEnd=true;
                                }
                                datas.addAll(list);
                                adapter.notifyDataSetChanged();
                                // When a pager adapter is supplied, it is refreshed as well, so
                                // both the grid and the pager show the appended photos.
                                if(photoPVAdapter!=null){
                                    photoPVAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 跳转到 ShowPhotoActivity
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in=new Intent(this,ShowPhotoActivity.class);
        // The grid position is the photo's index in getDatas.
        in.putExtra("index",position);
        in.putExtra("uid",uid);
        startActivityRightTranslation(in);
    }

    private void initBar() {
        bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        // The title is set here rather than in initBar, so it is applied again each time the
        // screen returns; the bar is kept in a field for this.
        bar.setTitle(album.getName());
    }
}
