/*
 * Shows and edits the current account's own profile, which is read as a KAccount from
 * AccountManager in every onResume so that edits made in ChangeNameActivity appear on return. Two
 * ActionSheets use this activity as their dismiss listener, which closes the backdrop that both
 * open. One sheet offers camera or gallery, and the other confirms leaving through logoutC. An
 * avatar change runs camera or gallery, then crop, compression, upload through OthersService and
 * finally changeKefuInfo with the returned path; only a 200 answer stores the new pic and redraws
 * the view. Leaving calls deleteKefu and, on a 200 answer, removes the local account and returns
 * to MainActivity.
 */
package com.selbevia.qzc.ui.kefu.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.InitUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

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
 * <p>
 * 文件描述：客服信息页
 * </p>
 * 
 * 
 */
@SuppressLint("InflateParams")
public class KInfoActivity extends BaseActivity implements PopupWindow.OnDismissListener {
	@ViewInject(id = R.id.kInfo_avatar)
	private ImageView kInfo_avatar;

	@ViewInject(click = "changeName", id = R.id.changeName)
	private LinearLayout changeName;

	@ViewInject(id = R.id.kefuName)
	private TextView kefuName;

	@ViewInject(id = R.id.kefuDept_TV)
	private TextView kefuDept_TV;
	@ViewInject(id = R.id.kefuJob_TV)
	private TextView kefuJob_TV;

	/**
	 * List sheet whose entries name takePhoto and selectPhoto; it is built in initAvatarList
	 * during onCreate.
	 */
	private ActionSheet avatarSheet;
	@ViewInject(click = "click", id = R.id.modifyAvatar_K)
	private RelativeLayout modifyAvatar_K;
	private ActionSheet sheet;

	private AlbumUtil albumUtil = AlbumUtil.getInstance();
	private ImageUtils imgUtils = ImageUtils.getInstance();
	private OthersService otherService = new OthersServiceImpl();
	
	private KAccount acc;

	private HeaderBar bar;
	@ViewInject(click = "openSheet",id=R.id.logoutC)
	private Button logoutC;
	/**
	 * Created in onCreate before any handler can use it.
	 */
	private RoleService roleService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_k);
		setFinishAnim(TRANSLATION_LEFT);
		roleService = new RoleServiceImpl();
		get_Intent();
		initBar();
		initSheet();
		initAvatarList();
	}

	private void initSheet() {
		ArrayList<String[]> list = new ArrayList<>();
		// The first row pairs its text with null instead of a method name; the second row names
		// logoutC, the method that sends the leave request.
		list.add(new String[]{"退出后,你关于该企业的所有资料将被删除", null});
		list.add(new String[]{"确定", "logoutC"});
		sheet = ActionSheet.createPromptActionSheet(this, list);
		sheet.setOnDismissListener(this);
	}
	public void openSheet(View view){
		sheet.show(view);
		// The backdrop opens together with the sheet and is closed again in onDismiss.
		UIManager.getInstance().showBackdrop(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cast and initView both need a current account. acc must be set here before any
		// upload or logout handler reads its uid and token.
		acc = ((KAccount) AccountManager.getInstance().getCurrentAccount());
		initView();
	}

	public void changeName(View view) {
		Intent in = new Intent(this,ChangeNameActivity.class);
		startActivityRightTranslation(in);
	}

	private void get_Intent() {
		getIntent();
	}
	/**
	 * 初始化Bar
	 */
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"取消");
		setHeaderBar(bar.getBar());
	}

	public void click(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		avatarSheet.show(v);
	}

	/**
	 * 修改客服信息
	 */
	public void changeKefuInfo(RequestParams params,JsonHttpResponseHandler handler) {
		// Adds the current account's uid and token to whatever the caller already put in params,
		// then sends the request.
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		roleService.changeKefuInfo(params, handler);
	}

	private void initAvatarList() {
		ArrayList<String[]> list = new ArrayList<>();
		list.add(new String[]{"拍一张", "takePhoto"});
		list.add(new String[]{"照片选取", "selectPhoto"});
		avatarSheet = ActionSheet.createListActionSheet(this, list);
		avatarSheet.setOnDismissListener(this);
	}

	public void takePhoto() {
		albumUtil.openCamera(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode,
					List<PhotoInfo> resultList) {
				// An empty result list is ignored; otherwise only the first photo goes on to
				// cropping.
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					cordPhoto(photo.getPhotoPath());
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {

			}
		});
		// The sheet is dismissed right after the camera is launched, without waiting for the photo
		// result.
		avatarSheet.dismiss();
	}

	public void selectPhoto() {
		albumUtil.openGallerySingle(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode,
					List<PhotoInfo> resultList) {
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

		// Shared by the camera and gallery paths; a crop failure ends the flow with nothing
		// uploaded.
		albumUtil.openCrop(imgPath, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode,
					List<PhotoInfo> resultList) {
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					// The cropped image is compressed to a file before it is uploaded.
					File file = ImageUtils.getInstance().compressImg(photo.getPhotoPath());
					unLoadImg(file);
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {

			}
		});
	}

	/**
	 * 上传图片
	 * 
	 * @param img
	 */
	private void unLoadImg(File img) {
		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		try {
			params.put("file", img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		otherService.upload(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// info holds a JSON array of uploaded paths. Only the first path becomes the
					// new pic, and an empty array ends the flow with no change.
					final String[] pathsArr = JSON.parseObject(response.getString("info"),String[].class);
					if (pathsArr.length > 0) {
						
						RequestParams params = new RequestParams();
						params.put("pic", pathsArr[0]);
						params.put("uid", acc.getUid());
						params.put("token", acc.getToken());
						changeKefuInfo(params,new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									int code = response.getInt("code");
									// The cached account changes only after the server accepts the
									// pic. For example, a 200 reply for path p sets acc.pic to p,
									// persists the account and reloads the avatar.
									if(code == 200){
										
										acc.setPic(pathsArr[0]);
										AccountManager.getInstance().updateAccount(acc);
										initView();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
	}

	/**
	 * Department and job both fall back to the same placeholder text when empty; department also
	 * falls back when null.
	 */
	private void initView() {
		kefuName.setText(acc.getName());
		if(acc.getPic().equals("")){
			kInfo_avatar.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.default_avatar));
		}else{
			imgUtils.displayFilletImage(kInfo_avatar, acc.getPic());
		}
		if(acc.getDeptName()==null||acc.getDeptName().equals("")){
			kefuDept_TV.setText("暂无");
		}else{
			kefuDept_TV.setText(acc.getDeptName());
		}
		if(acc.getJob().equals("")){
			kefuJob_TV.setText("暂无");
		}else{
			kefuJob_TV.setText(acc.getJob());
		}
	}
	/**
	 * 客服退出
	 */
	public void logoutC() {
		RequestParams params = new RequestParams();
		// The account's own uid is sent as delUid in string form.
		params.add("delUid", acc.getUid()+"");
		roleService.deleteKefu(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == 200) {
						// Order here: delete the local account, start MainActivity with
						// switchAccout set, tell any existing MainActivity to log out, close the
						// other activities, then reset the InitUtils tags.
						AccountManager.getInstance().deleteKAccount();
						Intent in = new Intent(KInfoActivity.this,MainActivity.class);
						in.putExtra("switchAccout", true);
						startActivity(in);
						// No MainActivity instance may be registered, so logOut is called only
						// when one is found.
						Activity mainActivity = ActivityTaskManager.getInstance().getActivity(MainActivity.class);
						if(mainActivity!=null){
							((MainActivity)mainActivity).logOut();
						}
						ActivityTaskManager.getInstance().closeOtherAllActivity(MainActivity.class);
						InitUtils.resetTag();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

}
