/*
 * Activity screen for writing a post with text, up to nine images and a visibility choice, then
 * sending it to the server. The header's right button is registered with the name of publish.
 * publish checks the input and guards against repeat taps. If there are images, it compresses and
 * uploads them through otherService, joins the returned paths into one string and passes it to
 * commit. commit sends the post through friendCircleService, and on success it posts a message on
 * the event bus and closes the screen. Visibility (perm_type and selContacts) is chosen in
 * LimitActivity, read back in onActivityResult, and shared by updateUI, onDelImg and commit.
 */
package com.selbevia.qzc.ui.person.discover.publish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.selbevia.qzc.ui.common.discover.adapter.LocalContactsSelAdapter;
import com.selbevia.qzc.ui.common.discover.adapter.LocalImagesAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.LimitActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;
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
 * Acts as its own listener for three things: closing the action sheet removes the backdrop, a tap
 * on an image cell opens the action sheet, and deleting a selected contact may reset visibility to
 * public.
 */
public class PPublishActivity extends BaseActivity implements
		PopupWindow.OnDismissListener, LocalImagesAdapter.SelectImagesCallBack,
		LocalContactsSelAdapter.OnDelImageListener {

	@ViewInject(id = R.id.fc_edt_publish)
	private EditText fc_edt_publish;

	@ViewInject(id = R.id.gv_imgs, itemClick = "gvItemClick")
	private ExpandGridView imgsGV;

	private LocalImagesAdapter localIAdapter;
	private LocalContactsSelAdapter localContactsSelAdapter;

	/**
	 * The same list is handed to LocalImagesAdapter, so adding paths and then calling
	 * notifyDataSetChanged is enough to show them. publish uploads them in this order as file0,
	 * file1, and so on.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();

	@ViewInject(id = R.id.gv_selp)
	private ExpandGridView gv_selp; // 可视账户列表

	@ViewInject(click = "selectPerson", id = R.id.rel_skyk)
	private RelativeLayout rel_skyk; // 可视账户

	private ArrayList<Contact> selContacts; // 已选中联系人

	@ViewInject(id = R.id.fc_txtview_skyk)
	private TextView fc_txtview_skyk;

	@ViewInject(id = R.id.txt_perm)
	private TextView txt_perm; // 可视内容

	/**
	 * 1 is public and 2 is visible to selContacts only, going by the labels updateUI and onDelImg
	 * set. commit sends it as visibleType.
	 */
	public int perm_type = 1; // 可视类型

	private static final int requestToLimitPageCode = 0x002;

	private HeaderBar bar;

	private Account acc;

	private ActionSheet showPopSheet;

	/**
	 * Maximum number of images. selectAlbum asks the gallery only for what is left, so with 3
	 * already picked it allows 6 more.
	 */
	private int limit = 9;

	private OthersService otherService = new OthersServiceImpl();

	private FriendCircleService friendCircleService = new FriendCircleServiceImpl();

	private long lastPublishTime = 0;

	/**
	 * Set once a publish passes validation. Every failure path in publish and commit clears it so
	 * the user can retry. On success it stays set because the activity finishes.
	 */
	private boolean isPublishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppublish);
		initBar();
		initData();
		initSelectPhotoList();
		setListener();
	}

	private void setListener() {
		fc_edt_publish.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isExistPage();
			}
		});
	}

	private void initData() {
		acc = AccountManager.getInstance().getCurrentAccount();
		localIAdapter = new LocalImagesAdapter(this, imgPaths, limit);
		imgsGV.setAdapter(localIAdapter);
		localIAdapter.setSelectImagesCallBack(this);

		// selContacts must exist before the adapter is built, since the adapter is given this
		// list.
		if (selContacts == null) {
			selContacts = new ArrayList<Contact>();
		}

		localContactsSelAdapter = new LocalContactsSelAdapter(this,
				selContacts, this);
		gv_selp.setAdapter(localContactsSelAdapter);

	}

	private void initSelectPhotoList() {

		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "相册选择", "selectAlbum" });
		list.add(new String[] { "拍一张", "takePhoto" });
		// Each entry pairs a label with the name of a method in this class: selectAlbum or
		// takePhoto.
		showPopSheet = ActionSheet.createListActionSheet(this, list);
		showPopSheet.setOnDismissListener(this);

	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, null, "取消");
		bar.setTitle("发布");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// The button is given the method name publish rather than a listener.
		list.add(new Object[] { "确定", "publish" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	public void showPop(View v) {
		// The backdrop shown here is removed in onDismiss when the sheet closes.
		UIManager.getInstance().showBackdrop(this, true);
		showPopSheet.show(v);
	}

	@SuppressWarnings("unused")
	private void takePhoto() {

		AlbumUtil.getInstance().openCamera(
				new GalleryFinal.OnHanlderResultCallback() {

					@Override
					public void onHanlderSuccess(int reqeustCode,
							List<PhotoInfo> resultList) {
						// Only the first photo from the camera result is used. An empty result or
						// a blank path adds nothing.
						if (resultList.size() == 0) {
							return;
						}
						PhotoInfo photo = null;
						int i = 0;
						photo = resultList.get(i);
						if (photo == null || photo.getPhotoPath() == null
								|| photo.getPhotoPath().equals("")) {
							return;
						}

						if (photo.getPhotoPath() != null
								&& !photo.getPhotoPath().equals("")) {
							imgPaths.add(photo.getPhotoPath());
						}

						localIAdapter.notifyDataSetChanged();

					}

					@Override
					public void onHanlderFailure(int requestCode, String errorMsg) {

					}
				});
		// Unlike selectAlbum, this dismisses the sheet itself right after opening the camera.
		showPopSheet.dismiss();
	}

	private void selectAlbum() {
		// The gallery's multi-select count is the remaining capacity: limit minus the images
		// already chosen.
		AlbumUtil.getInstance().openGalleryMuti(limit - imgPaths.size(),
				new GalleryFinal.OnHanlderResultCallback() {

					@Override
					public void onHanlderSuccess(int reqeustCode,
							List<PhotoInfo> resultList) {
						if (resultList == null || resultList.size() == 0) {
							return;
						}
						PhotoInfo photo = null;
						for (int i = 0; i < resultList.size(); i++) {
							photo = resultList.get(i);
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

					@Override
					public void onHanlderFailure(int requestCode, String errorMsg) {

					}
				});
	}

	public void selectPerson(View v) {
		Intent intent = new Intent();
		intent.setClass(this, LimitActivity.class);
		// The current selection is sent only when it is non-empty. perm_type is always sent, so
		// LimitActivity opens on the current choice.
		if(selContacts != null && selContacts.size() > 0) {
			intent.putExtra("selContacts", selContacts);
		}
		intent.putExtra("perm_type", perm_type);
		startActivityForResult(intent, requestToLimitPageCode);
	}

	@SuppressWarnings("unused")
	private

	void gvItemClick(View view) {

	}

	private synchronized void publish(View view) {

		// The post is rejected only when both parts are empty. Text made only of spaces counts as
		// empty, so images alone or text alone is enough.
		if ((fc_edt_publish.getText() == null || fc_edt_publish.getText()
				.toString().trim().equals(""))
				&& (imgPaths == null || imgPaths.size() == 0)) {
			Toast.makeText(PPublishActivity.this, "请输入内容",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Validation runs before this guard, so the empty-input toast still shows while an upload
		// is in flight.
		if (isPublishing) {
			return;
		}
		isPublishing = true;

		RequestParams params = new RequestParams();
		params.put("type", 1); // 上传图片的类型

		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());

		List<File> files = new ArrayList<File>();
		if (imgPaths != null && imgPaths.size() != 0) {
			for (int i = 0; i < imgPaths.size(); i++) {
				// Each image is compressed before upload. If putting a file in the params throws
				// FileNotFoundException, that image is left out and the loop carries on with the
				// next index.
				File file = ImageUtils.getInstance().compressImg(
						imgPaths.get(i));

				try {
					params.put("file" + i, file);
					files.add(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}

			//首先上传图片
			otherService.upload(params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Cleared here only when the upload is rejected; once commit sends the
							// post itself, commit clears it on failure.
							try {
								if (response.getInt("code") == 200) {
									String pathsJson = response.getString("info");

									// info holds a JSON string array. The paths are joined with
									// commas and the trailing comma is dropped, so
									// ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
									String[] pathsArr = JSON.parseObject(pathsJson,
											String[].class);
									StringBuffer paths = new StringBuffer();
									for (String path : pathsArr) {
										paths.append(path + ",");
									}
									paths.deleteCharAt(paths.length() - 1);
									commit(paths.toString());
								} else {
									isPublishing = false;
									Toast.makeText(PPublishActivity.this,
											"发布失败", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								isPublishing = false;
								e.printStackTrace();
								Toast.makeText(PPublishActivity.this, "发布失败",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Toast.makeText(PPublishActivity.this, "发布失败",
									Toast.LENGTH_LONG).show();
							isPublishing = false;
						}
					});
		} else {
			// With no images there is no upload step, and the post is sent at once with no
			// photoUrls.
			commit(null);
		}

	}

	private void commit(String imagesPath) {
		RequestParams params = new RequestParams();

		// The emptiness check trims the text, but the untrimmed text is what gets sent.
		if (fc_edt_publish.getText() != null
				&& !fc_edt_publish.getText().toString().trim().equals("")) {
			params.put("content", fc_edt_publish.getText().toString());
		}

		if (imagesPath != null && !imagesPath.equals("")) {
			params.put("photoUrls", imagesPath);
		}

		params.put("visibleType", perm_type);
		// Account ids are sent only for partial visibility with at least one contact. Uids 12 and
		// 34 give "12,34".
		if (perm_type == 2 && selContacts != null && selContacts.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selContacts.size(); i++) {
				sb.append(selContacts.get(i).getUid() + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
			params.put("visibleAccountIds", sb.toString());
		}

		friendCircleService.sendMsg(params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				// optInt yields 0 when code is missing, so a reply without code counts as a
				// failure.
				if (response != null && response.optInt("code") == 200) {
					Toast.makeText(PPublishActivity.this, "发布成功",
							Toast.LENGTH_LONG).show();
					// A Message whose what is Envs.PUBLISHSUCCESS goes out on the shared event bus
					// before the screen closes, so subscribers learn that a post was published.
					Message message = Message.obtain();
					message.what = Envs.PUBLISHSUCCESS;
					BusProvider.getEventBusInstance().post(message);
					PPublishActivity.this.finish();
				} else {
					isPublishing = false;
					Toast.makeText(PPublishActivity.this, "发布失败",
							Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				isPublishing = false;
				Toast.makeText(PPublishActivity.this, "发布失败",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

	@Override
	public void selectImages(View v, int id) {
		showPop(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestToLimitPageCode:
			if (data != null) {
				// The returned list replaces the field and is passed to the adapter. If the result
				// has no perm_type, the choice falls back to 1 (public).
				selContacts = (ArrayList<Contact>) data
						.getSerializableExtra("selContacts");
				perm_type = data.getIntExtra("perm_type", 1);
				localContactsSelAdapter.setData(selContacts);
				updateUI();
			}
			break;
		default:
			break;
		}
	}

	private void updateUI() {
		// Partial visibility is shown only when the list is non-empty. Any other case shows public
		// and clears the list, so a stale selection is never sent.
		if (perm_type == 2 && selContacts != null && selContacts.size() > 0) {
			txt_perm.setText("部分可见");
		} else {
			txt_perm.setText("公开");
			if (selContacts != null) {
				selContacts.clear();
				localContactsSelAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 删除可视联系人
	 */
	@Override
	public void onDelImg(int delPs) {
		// The position is range-checked before removal, so an out-of-range index removes nothing.
		if (selContacts != null && selContacts.size() > delPs) {
			selContacts.remove(delPs);
			localContactsSelAdapter.notifyDataSetChanged();
		}
		// Removing the last contact switches visibility back to public. Otherwise perm_type 2
		// would remain with no ids to send.
		if (selContacts == null || selContacts.size() == 0) {
			perm_type = 1;
			txt_perm.setText("公开");
		}
	}

	/**
	 * Asks before discarding the draft. Confirming calls onBackPressed directly, which does not go
	 * through onKeyUp below, so the dialog does not reopen.
	 */
	private void isExistPage() {
		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this,
				R.style.dialog_untran, false);
		mDialog.withMessage("确认退出本次编辑？")
				.withButton1Text(getString(R.string.cancle))
				.withButton2Text(getString(R.string.confirm))
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PPublishActivity.this.onBackPressed();
					}
				}).show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the back key's release is intercepted. Returning true consumes it so the dialog
		// decides whether to leave, and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			isExistPage();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}

}
