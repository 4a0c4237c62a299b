/*
 * Composes a friend-circle post made of text, up to nine images and a choice of who may see it.
 * Images picked from the album or camera are collected in imgPaths, a list shared with the grid
 * adapter, so each addition followed by notifyDataSetChanged shows in the grid. When the post is
 * confirmed, publish compresses and uploads all images in one request, joins the returned server
 * paths with commas and hands them to commit; a text-only post goes straight to commit. The
 * visibility choice in perm_type and selContacts comes back from LimitActivity. After a successful
 * send a PUBLISHSUCCESS message goes out on the event bus and the screen closes.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.LocalImagesAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.LimitActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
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
 * 编辑发布朋友圈界面
 */
public class GpublishActivity extends BaseActivity implements PopupWindow.OnDismissListener, LocalImagesAdapter.SelectImagesCallBack {
	/**
	 * Request code for LimitActivity; onActivityResult only reads results that carry this code.
	 */
	private static final int requestToLimitPageCode = 2;
	@ViewInject(id = R.id.fc_txtview_skyk)
	private TextView fc_txtview_skyk;
	@ViewInject(id = R.id.fc_edt_publish)
	private EditText fc_edt_publish;
	@ViewInject(id = R.id.gv_imgs, itemClick = "gvItemClick")
	private ExpandGridView imgsGV;
	@ViewInject(click = "selectPerson", id = R.id.rel_skyk)
	private RelativeLayout rel_skyk;
	private Account acc;
	private LocalImagesAdapter localIAdapter;
	private ActionSheet showPopSheet;
	private ArrayList<String> imgPaths = new ArrayList<String>();
	/**
	 * Sent to the server as visibleType; 1 is the default, and only 2 makes commit also send the
	 * ids in selContacts.
	 */
	public int perm_type = 1;
	/**
	 * Stays null until LimitActivity returns data, and is then replaced as a whole by each later
	 * result.
	 */
	private ArrayList<Contact> selContacts;
	/**
	 * Image cap, given to the adapter and used to size album picks: with 3 images already chosen,
	 * the album allows 9 - 3 = 6 more.
	 */
	private int limit = 9;
	private OthersService otherService = new OthersServiceImpl();
	private FriendCircleService friendCircleService = new FriendCircleServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpublish);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		initData();
		initSelectPhotoList();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		acc = AccountManager.getInstance().getCurrentAccount();
		// The adapter gets this same imgPaths list, so the pickers add paths to it directly
		// instead of passing a copy to the adapter.
		localIAdapter = new LocalImagesAdapter(this, imgPaths, limit);
		imgsGV.setAdapter(localIAdapter);
         // Lets the adapter call selectImages, which opens the picker sheet.
         localIAdapter.setSelectImagesCallBack(this);
	}

	/**
	 * 初始化选择图片菜单
	 * */
	private void initSelectPhotoList() {
		// Each entry pairs a visible label with the name of a method of this activity.
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "相册选择", "selectAlbum" });
		
		list.add(new String[] { "拍一张", "takePhoto" });
		showPopSheet = ActionSheet.createListActionSheet(GpublishActivity.this, list);
		// Dismissing the sheet calls onDismiss, which removes the backdrop that showPop added.
		showPopSheet.setOnDismissListener(this);
	}

	/**
	 * 初始化标题栏
	 **/
	private void initBar() {
		// The right button is linked to this activity by the method name publish.
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, null, "取消");
		bar.setTitle("发布");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { "确定", "publish" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	public void showPop(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		showPopSheet.show(v);
	}

	/**
	 * 拍一张
	 */
	@SuppressWarnings("deprecation")
	private void takePhoto() {
		// Only the first returned photo is used, and only when it has a non-empty path; a failed
		// or cancelled capture leaves the list unchanged.
		AlbumUtil.getInstance().openCamera(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					if (photo != null && photo.getPhotoPath() != null
							&& !photo.getPhotoPath().equals("")) {
							if (photo.getPhotoPath() != null && !photo.getPhotoPath().equals("")) {
								imgPaths.add(photo.getPhotoPath());
							}
						localIAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
		showPopSheet.dismiss();
	}

	/**
	 * 相册选择
	 */
	@SuppressWarnings("deprecation")
	private void selectAlbum() {
		// Passes the room left under the cap, so the user can never pick more than limit images in
		// total; every returned photo with a non-empty path is added.
		AlbumUtil.getInstance().openGalleryMuti(limit - imgPaths.size(), new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				if (resultList != null && resultList.size() != 0) {
					for (int i = 0; i < resultList.size(); i++) {
						PhotoInfo photo = resultList.get(i);
						if (photo != null && photo.getPhotoPath() != null
								&& !photo.getPhotoPath().equals("")) {
								if (photo.getPhotoPath() != null
										&& !photo.getPhotoPath().equals("")) {
									imgPaths.add(photo.getPhotoPath());
								}
						}
					}
					localIAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
	}

	/**
	 * 选择权限范围内的好友
	 */
	public void selectPerson(View v) {
		Intent intent = new Intent();
		intent.setClass(GpublishActivity.this, LimitActivity.class);
		startActivityForResult(intent, requestToLimitPageCode);
	}

	/**
	 * 单击条目触发该事件
	 */
	private void gvItemClick(View view) {
		
	}

	/**
	 * 发布内容，有图片时先上传图片
	 * */
	private void publish(View view) {
		// A post is rejected only when the text is blank after trimming and there are no images;
		// either one alone is enough to send.
		if ((fc_edt_publish.getText() == null || fc_edt_publish.getText().toString().trim().equals(""))){
			if(imgPaths == null || imgPaths.size() == 0){
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// These fields are used only by the image upload request; commit builds its own params.
		RequestParams params = new RequestParams();
			
			params.put("type", 1);
			params.put("uid", acc.getUid());
			params.put("token", acc.getToken());
			
			ArrayList<File> files = new ArrayList<File>();
			 // With no images, commit gets null, so the post is sent without photoUrls.
			 if (imgPaths == null || imgPaths.size() ==0) {
				 commit(null);
			 } else {
			 File file = null;
			for (int i = 0; i < imgPaths.size(); i++) {
				// Each image is compressed first and sent as part file0, file1, and so on; a part
				// whose file is not found is skipped, and the upload still goes ahead with the
				// rest.
				file = ImageUtils.getInstance().compressImg(imgPaths.get(i));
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
						if (response.getInt("code") == 200) {
							// info holds the stored image paths as a JSON string array; for
							// ["a.jpg","b.jpg"] the loop builds "a.jpg,b.jpg," and deleteCharAt
							// drops the final comma to give "a.jpg,b.jpg".
							String[] pathsArr = JSON.parseObject(response.getString("info"), String[].class);
							StringBuffer paths = new StringBuffer();
							for (String path: pathsArr) {
								paths.append(path + ",");
							}
							paths.deleteCharAt(paths.length() - 1);
							commit(paths.toString());
						} else {
							// When the upload returns any code other than 200, the post is never
							// sent.
							Toast.makeText(GpublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(GpublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Toast.makeText(GpublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				}
				
			
		}); }
	}
	
	/**
	 * Sends the post. photoUrls is added only when imagesPath is non-empty, and the chosen
	 * contacts' ids only when the post is visible to them alone.
	 */
	private void commit(String imagesPath) {
		RequestParams params = new RequestParams();
		// The text may be empty here when the post has images only.
		params.put("content", fc_edt_publish.getText().toString());
		if (imagesPath != null && !imagesPath.equals("")) {
			params.put("photoUrls", imagesPath);
		}
		params.put("visibleType", perm_type);
		if (perm_type == 2 && selContacts != null && selContacts.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Contact contact : selContacts) {
				sb.append(contact.getUid() + ",");
			}
			// Drops the trailing comma: contacts with uids 5 and 7 give "5,7," and then "5,7".
			sb.deleteCharAt(sb.length() - 1);
			params.put("visibleAccountIds", sb.toString());
		}

		friendCircleService.sendMsg(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt yields 0 when code is missing, so a response without a code counts as a
				// failure.
				if (response != null && response.optInt("code") == 200) {
					Toast.makeText(GpublishActivity.this, "发布成功", Toast.LENGTH_LONG).show();
					Message message = Message.obtain();
					message.what = Envs.PUBLISHSUCCESS;
					// Broadcasts the success so any screen subscribed to the bus can react before
					// this one closes.
					BusProvider.getEventBusInstance().post(message);
					GpublishActivity.this.finish();
				} else {
					Toast.makeText(GpublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(GpublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LimitActivity returns who may see the post; leaving it without a result keeps the choice.
		if (requestCode == requestToLimitPageCode && data != null) {
			selContacts = (ArrayList<Contact>) data.getSerializableExtra("selContacts");
			// A result without perm_type falls back to 1, and the label is set to match.
			perm_type = data.getIntExtra("perm_type", 1);
			fc_txtview_skyk.setText(perm_type == 2 ? R.string.fc_part_public : R.string.fc_public);
		}
	}

	@Override
	public void onDismiss() {
		// Closes the backdrop whichever way the sheet was dismissed, including after a pick.
		UIManager.getInstance().closeBackdrop();
	}

	@Override
	public void selectImages(View v, int id) {
		// The tapped view anchors the sheet.
		showPop(v);
	}
}
