/*
 * Shows the signed-in personal account's profile and lets the user change the avatar, sex, region,
 * name, signature and other details. onResume reloads the account from AccountManager into the
 * shared acc field and redraws through initView, so changes saved by other screens appear when the
 * user comes back. Sex and avatar choices use ActionSheet popups whose entries name the public
 * methods sexW, sexM, takePhoto and selectPhoto; a backdrop opens before each sheet shows and
 * closes in onDismiss. Profile field changes go through changePersonInfo, and on a reply with code
 * 200 the handler updates acc, saves it with AccountManager and redraws. A new avatar passes from
 * camera or gallery to crop, compress and upload, and only then is its stored path saved.
 */
package com.selbevia.qzc.ui.person.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ErweimaActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifySignerOrIntroActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifySimpleInfoActivity;
import com.selbevia.qzc.ui.common.tehui.activity.SelectCurrentCityActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.ToastUtils;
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

@SuppressLint({ "InflateParams", "SdCardPath" })
public class PInfoActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	@ViewInject(id = R.id.pInfo_avatar)
	private ImageView pInfo_avatar;
	@ViewInject(id = R.id.grenName)
	private TextView grenName;
	@ViewInject(id = R.id.grenSigner)
	private TextView grenSigner;
	@ViewInject(id = R.id.pInfo_region)
	private TextView region;
	@ViewInject(id = R.id.pInfo_qianchenNum)
	private TextView pInfo_qianchenNum;
	@ViewInject(click = "getErweimaClick", id=R.id.getErweima_P)
	private LinearLayout getErweima_P;
	@ViewInject(click = "modifyAvatarClick", id=R.id.modifyAvatar_P)
	private LinearLayout modifyAvatar_P;
	@ViewInject(click = "modifyNameClick", id=R.id.modifyName_P)
	private LinearLayout modifyName_P;
	@ViewInject(click = "modifySignerClick", id=R.id.modifySigner)
	private LinearLayout modifySigner;
	@ViewInject(click = "modifySexClick", id=R.id.modifySex_P)
	private LinearLayout modifySex_P;
	@ViewInject(click = "modifyRegionClick", id=R.id.modifyRegion_P)
	private LinearLayout modifyRegion_P;
	@ViewInject(click = "modifyMoreInfoClick", id=R.id.modifyMoreInfo_P)
	private TextView modifyMoreInfo_P;
	@ViewInject(id = R.id.pInfo_sex)
	private TextView pInfo_sex;

	// Each entry pairs a label with the name of the public method below that handles it: 女 with
	// sexW and 男 with sexM.
	private ActionSheet sexSheet;
	private ActionSheet avatarSheet;

	private HeaderBar bar;
	// Current account, replaced on every onResume; the response handlers write into this same
	// object and save it, so it must be loaded before any click handler or callback reads it.
	private PAccount acc;
	private RoleService roleService = new RoleServiceImpl();
	private AlbumUtil albumUtil = AlbumUtil.getInstance();
	private ImageUtils imgUtils = ImageUtils.getInstance();
	private OthersService otherService = new OthersServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_p);
		setFinishAnim(TRANSLATION_LEFT);

		initBar();
		initSexList();
		initAvatarList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded here and not in onCreate, so edits saved by the name, signature and more-info
		// screens show up on return.
		acc = (PAccount) AccountManager.getInstance().getCurrentAccount();
		initView();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("个人资料");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		setHeaderBar(bar.getBar());
	}

	private void initSexList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "女", "sexW" });
		list.add(new String[] { "男", "sexM" });
		sexSheet = ActionSheet.createListActionSheet(this, list);
		sexSheet.setOnDismissListener(this);
	}

	private void initAvatarList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "拍一张", "takePhoto" });
		list.add(new String[] { "照片选取", "selectPhoto" });
		avatarSheet = ActionSheet.createListActionSheet(this, list);
		// Both sheets share this activity as dismiss listener, so closing either one closes the
		// backdrop.
		avatarSheet.setOnDismissListener(this);
	}

	// Sex is stored as the string "2" for 女 and "1" for 男, which initView reads the same way; the
	// sheet is dismissed first, whether or not a request follows.
	public void sexW() {
		sexSheet.dismiss();
		if (!acc.getSex().equals("2")) {// 若性别与选择的性别不同则修改
			RequestParams param = new RequestParams();
			param.put("sex", 2);
			changePersonInfo(param, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// acc and the label change only after code 200; any other code shows a
						// failure toast and leaves acc as it was, so the screen keeps matching the
						// saved account.
						if (response.getInt("code") == 200) {
							acc.setSex("2");
							pInfo_sex.setText("女");
							AccountManager.getInstance().updateAccount(acc);
						}else {
							ToastUtils.showShort("修改失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});

		}
	}

	// Mirror of sexW for 男, stored as "1" and sent as the int 1.
	public void sexM() {
		sexSheet.dismiss();
		if (!acc.getSex().equals("1")) {// 若性别与选择的性别不同则修改
			RequestParams param = new RequestParams();
			param.put("sex", 1);
			changePersonInfo(param, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getInt("code") == 200) {
							acc.setSex("1");
							pInfo_sex.setText("男");
							AccountManager.getInstance().updateAccount(acc);
						}else {
							ToastUtils.showShort("修改失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	// Opens the camera and passes only the first returned photo on to cropping; an empty result
	// list is ignored, and the sheet is dismissed right away because the callback runs later.
	public void takePhoto() {
		albumUtil.openCamera(new GalleryFinal.OnHanlderResultCallback() {

			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					showLog("-------onHanlderSuccess");
					cordPhoto(photo.getPhotoPath());
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				showLog("-------onHanlderFailure");
			}
		});
		avatarSheet.dismiss();
	}

	// Same flow as takePhoto with a single-pick gallery; a failure is ignored without a message.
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

	// 裁剪头像
	private void cordPhoto(String imgPath) {
		// The crop result is compressed and handed to unLoadImg; a failed crop or an empty result
		// ends the chain and the avatar stays as it was.
		albumUtil.openCrop(imgPath, new GalleryFinal.OnHanlderResultCallback() {

			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					// 压缩图片
					File file = ImageUtils.getInstance().compressImg(photo.getPhotoPath());
					unLoadImg(file);
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});

	}

	// 把裁剪的照片上传给服务器
	private void unLoadImg(File img) {
		// Sends the compressed file with type 1 and the account credentials; if the file cannot be
		// found, the exception is only logged and the upload is still sent.
		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());

		try {
			params.put("file", img);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		otherService.upload(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// The reply's info field holds a JSON array of stored paths as a string, and
					// only the first path becomes the new pic; if info is absent, getString throws
					// and nothing changes.
					final String[] pathsArr = JSON.parseObject(response.getString("info"), String[].class);
					if (pathsArr.length > 0) {
						RequestParams params = new RequestParams();
						params.put("pic", pathsArr[0]);
						params.put("uid", acc.getUid());
						params.put("token", acc.getToken());

						changePersonInfo(params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									if (response.getInt("code") == 200) {
										// The path is saved locally only after the server accepts
										// it, and initView then loads the avatar from that path.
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

	// Closes the backdrop opened in modifySexClick or modifyAvatarClick, whichever sheet was
	// dismissed.
	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

	// Redraws every field from acc: an empty pic falls back to the default avatar, a sex other
	// than "1" or "2" shows the 请设置 prompt, an empty signer shows 未填写, and the region shows the
	// city name once a province name is set.
	private void initView() {

		if (acc.getPic().equals("")) {
			pInfo_avatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_avatar));
		} else {
			
			imgUtils.displayFilletImage(pInfo_avatar, acc.getPic());
		}
		grenName.setText(acc.getName());

		// The uid is turned into text by joining it to an empty string.
		pInfo_qianchenNum.setText("" + acc.getUid());

		// 设置性别

		if (acc.getSex().equals("1")) {
			pInfo_sex.setText("男");
		} else if (acc.getSex().equals("2")) {
			pInfo_sex.setText("女");
		} else {
			pInfo_sex.setText("请设置");
		}
		// 设置签名
		if (acc.getSigner().equals("")) {
			grenSigner.setText("未填写");
		} else {
			grenSigner.setText(acc.getSigner());
		}

		if (acc.getProvinceName() == null) {
			region.setText("未选择");
		} else {
			region.setText(" " + acc.getCityName());
		}
	}

	// Adds the current uid and token to the caller's params, so callers put only the fields they
	// change.
	public void changePersonInfo(RequestParams params, JsonHttpResponseHandler handler) {
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		roleService.changePersonInfo(params, handler);
	}

	// 点击进入到二维码界面
	public void getErweimaClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ErweimaActivity.class);
		// The QR content is a fixed link with the uid appended; for uid 1234 it ends in ?uid=1234.
		intent.putExtra("erweimaStr", "1000zc://search_account/?uid=" + acc.getUid());
		intent.putExtra("acc", acc);
		intent.putExtra("showText", "");
		startActivityRightTranslation(intent);

	}

	// 选择城市
	public void modifyRegionClick(View v) {
		Intent in = new Intent(this, SelectCurrentCityActivity.class);
		// The chosen city returns through onActivityResult under SELECT_CITY.
		startActivityForResult(in, SELECT_CITY);
	}

	// 更多个人资料
	public void modifyMoreInfoClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyPMoreInfoActivity.class);
		startActivityRightTranslation(intent);

	}

	// 编辑签名
	public void modifySignerClick(View v) {
		Intent intent = new Intent(this, ModifySignerOrIntroActivity.class);
		intent.putExtra("type", "P");
		// No result is requested; the signature shown here refreshes only when onResume reloads
		// acc.
		startActivityRightTranslation(intent);
	}

	// 编辑昵称
	public void modifyNameClick(View v) {

		Intent intent = new Intent(this, ModifySimpleInfoActivity.class);
		intent.putExtra("type", "P");
		startActivityRightTranslation(intent);

	}

	// 修改性别
	public void modifySexClick(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		sexSheet.show(v);
	}

	// 修改头像
	public void modifyAvatarClick(View v) {
		UIManager.getInstance().showBackdrop(this, true);
		avatarSheet.show(v);
	}

	// The only request code that onActivityResult handles.
	private static final int SELECT_CITY = 0x00;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the city screen closes without a result, and then nothing changes.
		if (data != null) {
			switch (requestCode) {
			case SELECT_CITY:
				final Area city = (Area) data.getExtras().get("selectCity");

				Area province = null;
				// The province is found from the city's parent id and the first match is taken;
				// with no match, an empty province name is sent and province id 0 is saved.
				List<Area> arealist = AreaManager.getInstance().getAreaListById(city.getPid());
				if (arealist.size() > 0) {
					province = arealist.get(0);
				}
				final String cityName = city.getName();

				String provinceName = "";

				if (province != null) {
					provinceName = province.getName();
				}
				RequestParams params = new RequestParams();
				params.add("cityName", cityName);
				params.add("provinceName", provinceName);

				final String finalProvinceName = provinceName;
				final Area finalProvince = province;

				changePersonInfo(params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

						try {
							// The city id, the names and the province id are written to acc only
							// after code 200.
							if (response.getInt("code") == 200) {
								acc.setCityId(city.getId());
								acc.setCityName(cityName);
								acc.setProvinceName(finalProvinceName);
								if (finalProvince == null) {
									acc.setProvinceId(0);
								} else {
									acc.setProvinceId(finalProvince.getId());
								}
								AccountManager.getInstance().updateAccount(acc);
								initView();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
				region.setText(acc.getCityName());

				break;
			}
		}

	}

}
