/*
 * Lets the user edit an existing album's name, intro and photos, starting from the Photo passed in
 * the intent and its parent Album. The album's existing photos become PhotoInfo entries flagged as
 * network pictures, and gallery picks are added as local entries in the same list. The grid
 * adapter shows that list and reports add and delete clicks back through the two listener
 * interfaces. On submit, local photos are compressed and uploaded first, then commit merges the
 * returned URLs with the existing network URLs and sends the album change.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.adapter.NewAlbumAdapter;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.expandview.ExpandGridView;

import galleryfinal.GalleryFinal;
import galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CAlbumModifyActivity extends BaseActivity implements NewAlbumAdapter.OnAddImageListener,NewAlbumAdapter.OnDelImageListener {
	
	@ViewInject(id = R.id.ed_album_name)
	private EditText ed_album_name;
	
	@ViewInject(id = R.id.ed_album_pro)
	private EditText ed_album_pro;
	
	@ViewInject(id = R.id.gv_album)
	private ExpandGridView gv_album;
	
	private List<PhotoInfo> photoList = null;
	
	private NewAlbumAdapter newAlbumAdapter = null;
	
	/**
	 * Maximum number of photos in the album; addImages asks the gallery for only the remaining
	 * slots, e.g. 6 - 4 existing = 2.
	 */
	private int limit = 6;
	
	private OthersService otherService = new OthersServiceImpl();
	private AlbumService albumService = new AlbumServiceImpl();
	
	private Photo selPhoto = null;
	private Album album = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calbum_create);
		getBundleData();
		initBar();
		initData();
		setListener();
	}
	
	/**
	 * Without a "photo" extra, album stays null, so the form starts empty and commit sends no
	 * albumId.
	 */
	private void getBundleData(){
		if(getIntent().getSerializableExtra("photo") != null){
			selPhoto = (Photo) getIntent().getSerializableExtra("photo");
			album = selPhoto.getAlbum();
		}
	}
	
	private void initBar() {
		HeaderBar headerBar = new HeaderBar(this);
		headerBar.setBackButton(this,getResources().getDrawable(R.drawable.back), "返回");
		headerBar.setTitle("修改相册");
		ArrayList<Object[]> rights = new ArrayList<Object[]>();
		// The second element "modify" matches the name of the private modify(View) method below.
		rights.add(new Object[] { "确定", "modify" });
		headerBar.setRightButton(this, rights);
		setHeaderBar(headerBar.getBar());
	}
	
	private void initData(){
		photoList = new ArrayList<PhotoInfo>();
		HttpUtil.setNextNoShowLoading(false);
		if(album != null){
			ed_album_name.setText(album.getName());
			ed_album_name.setSelection(album.getName().length());
			if(album.getIntro() != null){
				ed_album_pro.setText(album.getIntro());
			}
			// Existing photos are marked as network pictures so modify skips re-uploading them and
			// commit sends their stored paths unchanged.
			List<Photo> sonList = album.getSon();
			if(sonList != null){
				for(int i=0;i<sonList.size();i++){
					Photo photo = sonList.get(i);
					PhotoInfo info = new PhotoInfo();
					info.setPhotoPath(photo.getPic());
					info.setNetPic(true);
					photoList.add(info);
				}
			}
		}
		newAlbumAdapter = new NewAlbumAdapter(CAlbumModifyActivity.this, photoList, this,this);
		gv_album.setAdapter(newAlbumAdapter);
	}

	private void setListener(){

	}
	
	/**
	 * Validation order matters: an empty photo list is rejected before the name is checked, and
	 * only then is the loading indicator shown, so neither early return has to close it.
	 */
	private void modify(View v){
		if(photoList == null || photoList.size() == 0){
			Toast.makeText(CAlbumModifyActivity.this, "还没选择照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if(ed_album_name.getText() == null || ed_album_name.getText().toString().trim().equals("")){
			Toast.makeText(CAlbumModifyActivity.this, "请输入照片名", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		RequestParams params = new RequestParams();
		params.put("type", 1);
		final List<File> files = new ArrayList<File>();
		for(int i=0;i<photoList.size();i++){
			// Only local picks are compressed and attached; network pictures are handled later in
			// commit.
			if(!photoList.get(i).isNetPic()){
				File file = ImageUtils.getInstance().compressImg(photoList.get(i).getPhotoPath());
				try {
					// The key uses the list index, so keys can have gaps: with a network photo at
					// index 0 and local ones at 1 and 2, the keys are file1 and file2.
					params.put("file"+i, file);
					files.add(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// When no local file was attached, the upload step is skipped and commit is called with an
		// empty string.
		if(files.size() == 0){
			commit("");
		}else{
			otherService.upload(params, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(response.getInt("code") == 200){
							String photos = response.getString("info");
							// The "info" field is parsed as a JSON string array of uploaded URLs,
							// which are joined with commas; for ["x","y"] the buffer holds "x,y,"
							// and the last comma is removed, giving "x,y".
							String[] urls = JSON.parseObject(photos, String[].class);
							StringBuffer urlsStr = new StringBuffer();
							for(String url:urls){
								urlsStr.append(url+",");
							}
							urlsStr.deleteCharAt(urlsStr.length() -1);
							String commitPic = urlsStr.toString();
							commit(commitPic);
						}else{
							Toast.makeText(CAlbumModifyActivity.this, "修改失败", Toast.LENGTH_LONG).show();
							closeLading();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CAlbumModifyActivity.this, "修改失败", Toast.LENGTH_LONG).show();
						closeLading();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					closeLading();
					Toast.makeText(CAlbumModifyActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				}
				
			});
		}
	}
	
	/**
	 * Builds the final comma-separated URL list and sends it with the name and intro; every
	 * response path in the handler closes the loading indicator.
	 */
	private void commit(String commitPic){
		//将网络图片的路径取出
		StringBuffer urlsStr = new StringBuffer();
		for(int i=0;i<photoList.size();i++){
			PhotoInfo photo = photoList.get(i);
			if(photo.isNetPic()){
				urlsStr.append(photo.getPhotoPath()+",");
			}
		}
		String netPic = urlsStr.toString();
		if(commitPic.equals("")){
			if(netPic != null && !netPic.equals("")){ // 如果没有上传图片，则将网络获取到的图片返回
				// Example of the no-upload branch: network paths a and b give "a,b,", which is
				// trimmed to "a,b". If there are no network paths either, commitPic stays "".
				urlsStr.deleteCharAt(urlsStr.length() -1);
				commitPic = urlsStr.toString();
			}
		}else{ // 有网络地址和本地图片
			if(netPic != null && !netPic.equals("")){
				// netPic keeps its trailing comma, so "a,b," + "c,d" joins cleanly into "a,b,c,d".
				commitPic = netPic + commitPic; //本地图片在后面
			}
		}
		
		RequestParams params = new RequestParams();
		params.put("name", ed_album_name.getText().toString().trim());
		if(album != null){
			params.put("albumId", album.getId());
		}
		if(ed_album_pro.getText() != null && !ed_album_pro.getText().toString().trim().equals("")){
			params.put("intro", ed_album_pro.getText().toString().trim());
		}else{
			// An empty or blank intro is still sent, as an empty string.
			params.put("intro", "");
		}
		params.put("photoUrls", commitPic);
		albumService.changeAlbum(params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Loading is closed before the code is checked, so a non-200 reply leaves the
				// activity open with no message.
				closeLading();
				try {
					if(response.getInt("code") == 200){
						Message message = Message.obtain();
						// 通知相册已修改
						message.what = Envs.ALBUM_MODIFY_SUCCESS;
						BusProvider.getEventBusInstance().post(message);
						CAlbumModifyActivity.this.setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					closeLading();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLading();
			}
		});
	}
	
	@Override
	public void addImages() {
		//点击添加图片
		AlbumUtil.getInstance().openGalleryMuti(this.limit - (this.photoList == null ? 0 : this.photoList.size()), new GalleryFinal.OnHanlderResultCallback() {
			
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				// A cancelled or empty selection leaves the list and grid untouched.
				if(resultList == null || resultList.size() == 0){
					return;
				}
				// New picks are appended after the existing photos, which keeps network photos
				// ahead of local ones in the grid.
				photoList.addAll(resultList);
				newAlbumAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				
			}
		});
	}

	@Override
	public void delImage(int delPos) {
		if(photoList == null){
			return;
		}
		// Positions at or beyond the list size are ignored, so a stale click from the adapter does
		// nothing.
		if(photoList.size() <= delPos){
			return;
		}
		photoList.remove(delPos);
		newAlbumAdapter.notifyDataSetChanged();
	}
}
