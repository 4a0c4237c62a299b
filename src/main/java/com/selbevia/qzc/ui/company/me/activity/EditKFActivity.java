/*
 * Edits one staff entry passed in the "kefu" extra: avatar, name, job, department and an on/off
 * status. A new avatar is taken by camera or picked from the gallery, then cropped, compressed and
 * uploaded. The server path that comes back is kept until save sends it with the other fields
 * through roleService.changeKefuInfo. The department comes back from SelectDeptActivity through
 * onActivityResult. Saving or deleting posts REFRESH_DEPT_LIST on the event bus, so listening
 * screens reload, and then closes this screen.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CKefu;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;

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

public class EditKFActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	@ViewInject(click = "delete", id = R.id.delete)
	private Button delete;

	@ViewInject(click = "selectAvatar", id = R.id.setAvatar)
	private RelativeLayout setAvatar;
	@ViewInject(id = R.id.showAvatar)
	private ImageView showAvatar;
	@ViewInject(id = R.id.name)
	private ContainsEmojiEditText name;
	@ViewInject(click = "selectDept", id = R.id.showDept)
	private TextView showDept;
	@ViewInject(id = R.id.zhiwei)
	private ContainsEmojiEditText zhiwei;
	@ViewInject(click = "setState", id = R.id.state)
	private ToggleButton state;
	@ViewInject(id = R.id.showState)
	private  TextView showState;
	/**
	 * The entry being edited; its uid identifies the record in both the save and the delete
	 * request.
	 */
	private CKefu kefu;
	private AlbumUtil albumUtil = AlbumUtil.getInstance();
	/**
	 * Server path of an avatar uploaded on this screen, or null when none was uploaded; updateData
	 * sends pic only when this is set.
	 */
	private String selectAvatarPath;
	private ActionSheet avatarSheet;
	/**
	 * Department picked in SelectDeptActivity, or null while the entry keeps its current one.
	 */
	private Dept selectDept;
	private OthersService otherService=new OthersServiceImpl();
	private RoleService roleService = new RoleServiceImpl();
	private HeaderBar bar;

	/**
	 * Request code for SelectDeptActivity, matched in onActivityResult.
	 */
	private static final int SELECT_DEPT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_kf_c);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		initAvatarSheet();
		// The entry is read after the bar and sheet are built but before initViews, which fills
		// every field from it.
		kefu = (CKefu) getIntent().getExtras().get("kefu");
		initViews();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "取消");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { "保存", "save" });
		bar.setRightButton(this, list);
		// The title is the company account's name, not the edited entry's.
		bar.setTitle(AccountManager.getInstance().getCAccount().getName());
		setHeaderBar(bar.getBar());
	}

	public void selectAvatar(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		avatarSheet.show(v);
	}

	private void initAvatarSheet() {
		ArrayList<String[]> list = new ArrayList<>();
		list.add(new String[] { "拍一张", "takePhoto" });
		list.add(new String[] { "照片选取", "selectPhoto" });
		avatarSheet = ActionSheet.createListActionSheet(this, list);
		avatarSheet.setOnDismissListener(this);
	}

	public void takePhoto() {
		albumUtil.openCamera(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				// Only the first photo goes on to cropping; an empty result does nothing.
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					cordPhoto(photo.getPhotoPath());
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
		// Dismissing the sheet also fires onDismiss, which closes the backdrop opened in
		// selectAvatar.
		avatarSheet.dismiss();
	}

	public void selectPhoto() {
		albumUtil.openGallerySingle(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					cordPhoto(photo.getPhotoPath());
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
		avatarSheet.dismiss();
	}

	private void cordPhoto(String imgPath) {
		albumUtil.openCrop(imgPath, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					final String cropPath = photo.getPhotoPath();
					final RequestParams params = new RequestParams();
					// compressImg may hand back the crop file itself or a separate file. The path
					// check in onSuccess deletes only a separate file, so the cropped image is
					// kept.
					final File file = ImageUtils.getInstance().compressImg(cropPath);
					params.put("type", 1);
					try {
						params.put("file", file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					otherService.upload(params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!file.getPath().equals(cropPath)) {
								file.delete();
							}
							try {
								if (response.getInt("code") == 200) {
									// info holds a JSON array of paths. The first path becomes the
									// avatar shown and later saved, and an empty array keeps the
									// previous choice.
									String[] pathsArr = JSON.parseObject(response.getString("info"), String[].class);
									if (pathsArr.length > 0) {
										selectAvatarPath = pathsArr[0];
										ImageUtils.getInstance().displayFilletImage(showAvatar, selectAvatarPath);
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
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
	}

	public void selectDept(View v) {
		Intent in = new Intent(this, SelectDeptActivity.class);
		startActivityForResultRightTranslation(in, SELECT_DEPT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// When data is null, no department was returned, and any earlier choice is kept.
		case SELECT_DEPT:
			if (data != null) {
				// The picked department's name replaces the one loaded from the entry.
				selectDept = (Dept) data.getExtras().get("selectDept");
				showDept.setText(selectDept.getName());
				showLog(JSON.toJSONString(selectDept));
			}
			break;
		}
	}

	public void save(View v) {
		updateData();
	}

	private void updateData() {
		String name = this.name.getText().toString();
		String zhiwei = this.zhiwei.getText().toString();
		RequestParams params = new RequestParams();
		// Avatar and department go out only when they were changed here, so otherwise the request
		// leaves them out. Name, job, uid and status are always sent, even when a text field is
		// empty.
		if (selectAvatarPath != null) {
			params.put("pic", selectAvatarPath);
		}
		if (selectDept != null) {
			params.put("deptId", selectDept.getId());
		}
		params.put("name", name);
		params.put("job", zhiwei);
		params.put("toUid", this.kefu.getUid());
		// Checked maps to 0 and unchecked to 2. initViews checks the box only for status 0, so an
		// entry loaded with any other status, such as 1, is saved as 2 unless the box is checked.
		params.put("status", state.isChecked() ? "0" : "2");
		roleService.changeKefuInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The refresh message and closing happen only for code 200; other codes leave
					// the form open with its edits.
					if (response.getInt("code") == 200) {
						Message msg = new Message();
						msg.what = Envs.REFRESH_DEPT_LIST;
						BusProvider.getEventBusInstance().post(msg);
						ToastUtils.showShort("修改成功");
						EditKFActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void delete(View v) {
		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		mDialog.withMessage("是否确认删除该客服？").withButton1Text("取消").withButton2Text("确认").setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				RequestParams params = new RequestParams();
				// The entry to delete is named by its uid under delUid.
				params.put("delUid", kefu.getUid());
				roleService.deleteKefu(params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Unlike save, this handler does not read the response code: any
						// successful HTTP response posts the refresh and closes the screen.
						Message msg = new Message();
						msg.what = Envs.REFRESH_DEPT_LIST;
						BusProvider.getEventBusInstance().post(msg);
                        EditKFActivity.this.finish();
					}
				});
			}
		}).show();
	}

	public void setState(View view) {
	    	// A ToggleButton flips its state before its click handler runs, so the label follows
	    	// the new checked state.
	    	showState.setText(state.isChecked()?"开启":"关闭");
	}

	private void initViews() {
		// An empty pic string shows the bundled default avatar; otherwise the stored path is
		// loaded through displayFilletImage.
		if (this.kefu.getPic().equals("")) {
			this.showAvatar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.default_avatar));
		} else {
			ImageUtils.getInstance().displayFilletImage(this.showAvatar, this.kefu.getPic());
		}
		this.name.setText(this.kefu.getName());
		this.showDept.setText(this.kefu.getDeptName());
		this.zhiwei.setText(this.kefu.getJob());
		// Status 0 means on; every other value shows as off.
		this.state.setChecked(this.kefu.getStatus() == 0);
		this.showState.setText(this.kefu.getStatus() == 0?"开启":"关闭");
		// When the entry is the signed-in account itself, the delete button is hidden and the
		// status switch is disabled, so users cannot remove or switch off their own entry here.
		if (AccountManager.getInstance().getKAccount().getUid() == this.kefu.getUid()) {
			this.delete.setVisibility(View.GONE);
			this.state.setEnabled(false);
		}
	}

	@Override
	public void onDismiss() {
		// Closes the backdrop opened by selectAvatar whenever the avatar sheet goes away.
		UIManager.getInstance().closeBackdrop();
	}
}
