/*
 * Creates a company album and optionally fills it with chosen photos through a chain of three
 * requests. addAlbum returns the new album id, uploadPhoto compresses and uploads the images, and
 * addPhoto attaches the returned URLs to that album. The grid's first cell opens the multi-select
 * gallery seeded with the current selection. The picked PhotoInfo list is shared with the adapter
 * and later read by the upload. Either path ends with result code 200 and a "create" extra of true
 * for the calling screen.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.adapter.CreateAlbumGAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import galleryfinal.GalleryFinal;
import galleryfinal.PhotoSelectActivity;
import galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * C端创建相册
 * 
 */
public class CreateCAlbumActivity extends BaseActivity {
	@ViewInject(id = R.id.albumName)
	private EditText albumName;

	@ViewInject(id = R.id.photos, itemClick = "selectPhoto")
	private GridView photos;

	private CreateAlbumGAdapter adapter;
	private AlbumService albumService = new AlbumServiceImpl();
	private OthersService otherService = new OthersServiceImpl();
	private CAccount acc;
	/**
	 * This is the same list instance the adapter displays, so it is changed in place with clear
	 * and addAll rather than replaced; the upload also reads it.
	 */
	private ArrayList<PhotoInfo> PhotoInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album_c);
		setFinishAnim(TRANSLATION_LEFT);
		acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		initBar();
		initGridView();
	}

	private void initGridView() {
		PhotoInfos = new ArrayList<PhotoInfo>();
		adapter = new CreateAlbumGAdapter(this, PhotoInfos);
		photos.setAdapter(adapter);
		// Sizes the grid to the adapter's computed height and re-applies the params so the layout
		// picks it up; the same is repeated after each new selection.
		photos.getLayoutParams().height = adapter.height();
		photos.setLayoutParams(photos.getLayoutParams());
	}

	public void selectPhoto(AdapterView<?> parent, View view, int position, long id) {
		// Only the first cell reacts; taps on other positions do nothing.
		if (position == 0) {
			// 显示已选的图片
			HashMap<String, PhotoInfo> mSelectPhotoMap = new HashMap<String, PhotoInfo>();
			for (PhotoInfo p1 : PhotoInfos) {
				mSelectPhotoMap.put(p1.getPhotoPath(), p1);
			}
			// Seeds the picker's static selection map, keyed by photo path, so photos already
			// chosen show as selected when it opens.
			PhotoSelectActivity.mSelectPhotoMap = mSelectPhotoMap;

			AlbumUtil.getInstance().openGalleryMuti(10, new GalleryFinal.OnHanlderResultCallback() {
				@Override
				public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
					// An empty result keeps the previous selection, and failures are ignored.
					if (resultList.size() != 0) {
						PhotoInfos.clear();
						PhotoInfos.addAll(resultList);
						adapter.notifyDataSetChanged();
						photos.getLayoutParams().height = adapter.height();
						photos.setLayoutParams(photos.getLayoutParams());
					}
				}

				@Override
				public void onHanlderFailure(int requestCode, String errorMsg) {

				}
			});
		}
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("创建相册");
		bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), "返回");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { "创建", "createAlbum" });
		bar.setRightButton(this, list);
		this.setHeaderBar(bar.getBar());
	}

	/**
	 * 创建相册
	 * 
	 * @param v
	 */
	public void createAlbum(View v) {
		String name = albumName.getText().toString().trim();
		if (name.length() == 0) {
			ToastUtils.showLong("请输入相册名字");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		albumService.addAlbum(params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading indicator shown here is closed in both onSuccess and onFailure.
				CreateCAlbumActivity.this.showLoading();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				CreateCAlbumActivity.this.closeLading();
				try {
					int code = response.getInt("code");
					// A non-200 code leaves the screen open with no toast; the loading indicator
					// is already closed by then.
					if (code == 200) {
						// 相册id
						int id = response.getInt("info");
						// Without photos the album is complete, so the caller is told at once;
						// otherwise the new id is passed to the upload.
						if (PhotoInfos.size() == 0) {
							Intent in = new Intent();
							in.putExtra("create", true);
							CreateCAlbumActivity.this.setResult(200, in);
							finish();
						} else
							uploadPhoto(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				CreateCAlbumActivity.this.closeLading();
				ToastUtils.showLong("创建相册失败");
			}

		});
	}

	/**
	 * 上传图片
	 * 
	 * @param albumId
	 */
	private void uploadPhoto(final int albumId) {
		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		ArrayList<File> files = new ArrayList<File>();
		// Each compressed file is sent under its own key: file0, file1 and so on. A file that
		// can't be opened is skipped and not added to files.
		for (int i = 0; i < PhotoInfos.size(); i++) {
			File file = ImageUtils.getInstance().compressImg(PhotoInfos.get(i).getPhotoPath());
			try {
				params.put("file" + i, file);
				files.add(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		otherService.upload(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Temporary files are removed before the code is checked, so cleanup happens
					// even when the upload is rejected. A file whose path is still the original
					// photo's is left alone so the source image isn't deleted.
					for (int i = 0; i < PhotoInfos.size(); i++) {
						// File是上面压缩生成的文件
						if (!files.get(i).getPath().equals(PhotoInfos.get(i).getPhotoPath())) {
							files.get(i).delete();
						}
					}
					if (response.getInt("code") == 200) {
						// 上传后的图片路径
						String paths[] = JSON.parseObject(response.getString("info"), String[].class);
						StringBuffer pathsBuffer = new StringBuffer();
						for (String path : paths) {
							pathsBuffer.append(path + ",");
						}
						pathsBuffer.deleteCharAt(pathsBuffer.length() - 1);
						RequestParams params = new RequestParams();
						params.put("albumId", albumId);
						params.put("uid", acc.getUid());
						params.put("token", acc.getToken());
						params.put("photoUrls", pathsBuffer.toString());
						albumService.addPhoto(params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								Intent in = new Intent();
								in.putExtra("create", true);
								CreateCAlbumActivity.this.setResult(200, in);
								finish();
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
