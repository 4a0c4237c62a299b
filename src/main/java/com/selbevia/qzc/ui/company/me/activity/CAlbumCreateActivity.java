/*
 * Creates an album inside the album group passed in the intent, in two steps. The user picks up to
 * six photos through the grid adapter's add and delete callbacks. On confirm, each photo is
 * compressed and uploaded. The returned URLs are then joined with commas and sent with the name,
 * group id and optional intro to create the album. The isPublishing flag blocks a second submit
 * while this chain runs, and every failure branch clears it and closes the loading dialog.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.AlbumGroup;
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

/**
 * 企业创建相册
 */
public class CAlbumCreateActivity extends BaseActivity implements NewAlbumAdapter.OnAddImageListener, NewAlbumAdapter.OnDelImageListener{
	
	@ViewInject(id=R.id.gv_album)
	private ExpandGridView gv_album;
	
	@ViewInject(id=R.id.ed_album_name)
	private EditText ed_album_name;
	
	@ViewInject(id = R.id.ed_album_pro)
	private EditText ed_album_pro;
	
	/**
	 * True from the moment create starts an upload until a failure in either request; on success
	 * the screen finishes with it still set.
	 */
	private boolean isPublishing;  

	private List<PhotoInfo> photoList = null;  
	private NewAlbumAdapter newAlbumAdapter = null;
	/**
	 * The most photos one album can hold; addImages subtracts the photos already chosen from it.
	 */
	private int limit = 6;

	private OthersService otherService = new OthersServiceImpl();
	private AlbumService albumService = new AlbumServiceImpl();
	private AlbumGroup albumGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calbum_create);
		getBundleData();
		initBar();
		initData();
		setListener();
	}

	private void getBundleData() {
		// albumGroup stays null when the intent has no "albumGroup" extra; commit reads its id.
		if(getIntent().getSerializableExtra("albumGroup")!=null){
			albumGroup = (AlbumGroup) getIntent().getSerializableExtra("albumGroup");
		}
	}

	private void initBar() {
		HeaderBar bar=new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		bar.setTitle("创建相册");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// The confirm button is wired to the method named "create".
		list.add(new Object[] { "确定", "create" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}
	
	private void initData() {  
		photoList = new ArrayList<PhotoInfo>();
		newAlbumAdapter = new NewAlbumAdapter(this, photoList, this, this); 
		gv_album.setAdapter(newAlbumAdapter);
		// Passes false so the loading dialog stays enabled for the next request.
		HttpUtil.setNextNoShowLoading(false);  // 不屏蔽显示loading对话框
	}  
	
	private void setListener() {
	}
	
	/**
	 * Checks run in order: at least one photo, then a non-blank name, then no submit already
	 * running; only the first failed check shows its toast, and a running submit is ignored
	 * silently.
	 */
	private synchronized void create(View v) {  
		if (photoList != null && photoList.size()!=0) {  
			if (ed_album_name.getText() != null && !ed_album_name.getText().toString().trim().equals("")) {  
				if (!isPublishing) {  
					isPublishing = true;  
					showLoading();
					RequestParams params=new RequestParams();
					
					// Sent as the upload type; the value 1 is not explained here.
					params.put("type", 1);
					
					ArrayList<File> files= new ArrayList<>();
					for (int i = 0; i < photoList.size(); i++) {
						// Each photo is compressed first, and the compressed file is what gets
						// uploaded.
						File file = ImageUtils.getInstance().compressImg(photoList.get(i).getPhotoPath());
						try {
							// Files are keyed file0, file1, ... by list position; a file that
							// cannot be opened is skipped and only its stack trace is printed.
							params.put("file" + i, file);
							files.add(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

					otherService.upload(params,new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								if(response.getInt("code")==200){
									// "info" holds a JSON array of uploaded paths; for
									// ["a.jpg","b.jpg"] the loop builds "a.jpg,b.jpg," and
									// deleteCharAt drops the trailing comma to give "a.jpg,b.jpg".
									String[] pathsArr = JSON.parseObject(response.getString("info"), String[].class);
									StringBuffer paths = new StringBuffer();
									for(String path:pathsArr){
										paths.append(path+",");
									}
									paths.deleteCharAt(paths.length()-1);
									// The loading dialog stays open here and is closed by commit's
									// callbacks.
									commit(paths.toString());
								}else{
									// Clearing the flag lets the user press confirm again after a
									// failed upload.
									isPublishing = false;
									Toast.makeText(CAlbumCreateActivity.this, "创建失败", Toast.LENGTH_LONG).show();
									closeLading();
								}
							} catch (JSONException e) {
								isPublishing = false;
								e.printStackTrace();
								Toast.makeText(CAlbumCreateActivity.this, "创建失败", Toast.LENGTH_LONG).show();
								closeLading();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							closeLading();
							Toast.makeText(CAlbumCreateActivity.this, "创建失败", Toast.LENGTH_LONG).show();
							isPublishing = false;
						}
					});
				}  
			}else{  
				Toast.makeText(this, "请输入照片名", Toast.LENGTH_SHORT).show();  
			}  
		}else{  
			Toast.makeText(this, "还没选择照片", Toast.LENGTH_SHORT).show();  
		}  
	}  
	/**
	 * Second request: creates the album from the uploaded URLs, the trimmed name and the group id.
	 * The intro is added only when it is not blank.
	 */
	private void commit(String paths) {
		RequestParams params = new RequestParams();
		params.put("name",ed_album_name.getText().toString().trim());
		params.put("classId",albumGroup.getId());
		if(ed_album_pro.getText()!=null&&!ed_album_pro.getText().toString().trim().equals("")){
			params.put("intro",ed_album_pro.getText().toString().trim());
		}
		params.put("photoUrls", paths);

		albumService.addAlbum(params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode,	Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLading();
				try {
					if(response.getInt("code")==200){
						// RESULT_OK tells the calling screen that an album was created.
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						isPublishing = false;
						closeLading();
					}
				} catch (JSONException e) {
					isPublishing = false;
					e.printStackTrace();
					closeLading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				isPublishing = false;
				closeLading();
			}
		});

	}

	@Override
	public void addImages() {
		// Lets the gallery select at most the remaining slots; with 4 photos already chosen it
		// opens with a limit of 2.
		AlbumUtil.getInstance().openGalleryMuti(limit-(photoList == null?0:photoList.size()), new GalleryFinal.OnHanlderResultCallback() {  
            @Override  
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {  
          	  // An empty or null selection leaves the list and grid unchanged.
          	  if(resultList==null||resultList.size()==0){
				  return;
			  }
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
		// Positions outside the list are ignored, so a stale index from the adapter cannot remove
		// anything.
		if(photoList!=null&&photoList.size()>delPos){
			photoList.remove(delPos);  
		      newAlbumAdapter.notifyDataSetChanged();  
		}  
	}  
	
}
