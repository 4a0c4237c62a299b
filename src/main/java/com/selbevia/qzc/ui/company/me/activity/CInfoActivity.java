/*
 * Shows the current company account's profile (avatar, name, categories, main business, uid,
 * license number, address) and starts an editor for each part. onResume re-reads the account from
 * AccountManager and redraws the views, so the screen reflects the stored account each time it
 * comes back into view. Category, map-point and extra-attribute edits come back through
 * onActivityResult under three request codes. Each is sent to the server, and the category and
 * map-point cases also update the cached account when the response code is 200. The avatar flow
 * runs takePhoto or selectPhoto, then cordPhoto to crop, then unLoadImg to compress, upload and
 * store the returned path as the account's picture.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.CAttr;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ErweimaActivity;
import com.selbevia.qzc.ui.common.me.activity.ModifySimpleInfoActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectCategoryActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectMapPointActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectProfessionActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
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
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业资料界面
 */
@SuppressLint("InflateParams")
public class CInfoActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	/**
	 * Built in initBar and handed to the base activity as the screen's header.
	 */
	private HeaderBar bar;

	/**
	 * Each ViewInject binds a field to the view with that id; the click attribute names the public
	 * method, taking a View, that handles taps on it.
	 */
	@ViewInject(id = R.id.qiyeAvatar)
	private ImageView qiyeAvatar;
	@ViewInject(id = R.id.qiyeName)
	private TextView qiyeName;

	@ViewInject(id = R.id.category)
	private TextView category;
	@ViewInject(id = R.id.mainBiz)
	private TextView mainBiz;
	@ViewInject(id = R.id.cInfo_addr)
	private TextView cInfo_addr;

	@ViewInject(click = "getErweimaClick", id = R.id.getErweima_C)
	private LinearLayout getErweima_C;
	@ViewInject(click = "managerKefuClick", id = R.id.managerKefu_C)
	private LinearLayout managerKefu_C;

	@ViewInject(click = "professionClick", id = R.id.modifyCategory_C)
	private LinearLayout modifyCategory_C;

	@ViewInject(click = "modifyNameClick", id = R.id.modifyName_C)
	private LinearLayout modifyName_C;

	@ViewInject(click = "modifyMoreInfoClick", id = R.id.modifyMoreInfo_C)
	private TextView modifyMoreInfo_C;
	@ViewInject(click = "modifyMainBizClick", id = R.id.modifyMainBiz_C)
	private LinearLayout modifyMainBiz_C;
	@ViewInject(click = "modifyAddrClick", id = R.id.modifyAddr_C)
	private LinearLayout modifyAddr_C;

	@ViewInject(click = "modifyAvatarClick", id = R.id.modifyAvatar_C)
	private LinearLayout modifyAvatar_C;

	@ViewInject(click = "otherSettingClick", id = R.id.otherSetting)
	private LinearLayout otherSetting;
	
	@ViewInject(click = "modifyMapAddresClick",id=R.id.modifyMapAddres_C)
	private LinearLayout modifyMapAddres_C;

	/**
	 * Request codes that tell onActivityResult which picker is returning; each must stay distinct.
	 */
	private final static int SELECT_OTHERSETING = 1;
	private final static int SELECT_PROFESSION = 2;
	private final static int SELECT_MAP_ADDRES = 3;
	
	@ViewInject(id = R.id.cInfo_qianchenNum)
	private TextView cInfo_qianchenNum;
	@ViewInject(id = R.id.cInfo_LicenseNum)
	private TextView cInfo_LicenseNum;
	
	/**
	 * Replaced on every onResume; the network callbacks mutate this object and then save it with
	 * AccountManager.updateAccount.
	 */
	private CAccount acc;

	private RoleService roleService = new RoleServiceImpl();
	private AlbumUtil albumUtil = AlbumUtil.getInstance();
	private OthersService otherService = new OthersServiceImpl();
	private CompanyService companyService = new CompanyServiceImpl();

	/**
	 * Avatar source chooser, created once in onCreate; its dismissal listener is this activity's
	 * onDismiss.
	 */
	private ActionSheet registSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_c);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		initRegisterList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded here rather than in onCreate so edits saved while another screen was open show
		// up on return.
		acc = (CAccount) AccountManager.getInstance().getCurrentAccount();
		initView();
	}

	private void initView() {
		if (acc.getPic().equals(""))
			qiyeAvatar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_avatar));
		else
			ImageUtils.getInstance().displayFilletImage(qiyeAvatar,
					acc.getPic());
		qiyeName.setText(acc.getName());
		// Category names are stored comma-joined and shown space-separated, e.g. "A,B" is
		// displayed as "A B".
		category.setText(acc.getCategoryNames().replace(",", " "));
		mainBiz.setText(acc.getMainBusiness());
		// Concatenating with "" yields a String; passing a bare int to setText would be read as a
		// string resource id.
		cInfo_qianchenNum.setText(acc.getUid()+"");
		cInfo_LicenseNum.setText(acc.getLicenseNum());
		cInfo_addr.setText(acc.getAddress());
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent means the picker returned nothing, so no request is sent.
		if (data != null) {
			switch (requestCode) {
			// Converts the returned attributes to JSON and sends them as "vals" through putAttr; a
			// 200 code only shows a toast and the cached account is left unchanged.
			case SELECT_OTHERSETING:
				ArrayList<CAttr> attrs = (ArrayList<CAttr>) data.getExtras()
						.get("attrs");
				String val = getOtherSetingVal(attrs);
				RequestParams params = new RequestParams();
				params.put("vals", val);
				companyService.putAttr(params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								ToastUtils.showShort("修改成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				break;
			case SELECT_PROFESSION:
				ArrayList<CCategory> list = (ArrayList<CCategory>) data
						.getExtras().get("CCategorys");
				String categoryId = "";
				String categoryNames = "";
				if (list != null && list.size() >= 0) {

					// Walks up to three levels (item, son, son's son), appending each id and name
					// with a trailing comma, parents before children. A parent 3 with son 7 gives
					// "3,7,".
					for (CCategory profession : list) {
						categoryId += profession.getCategoryId() + ",";
						categoryNames += profession.getName() + ",";

						if (profession.getSon() != null) {
							for (CCategory category : profession.getSon()) {

								categoryId += category.getCategoryId() + ",";
								categoryNames += category.getName() + ",";

								if (category.getSon() != null) {
									for (CCategory details : category.getSon()) {

										categoryId += details.getCategoryId()
												+ ",";
										categoryNames += details.getName() + ",";
									}
								}

							}
						}
					}
				}
				// Drops the trailing comma, so "3,7," becomes "3,7"; an empty result stays "".
				final String newCategoryId = categoryId.length() > 0 ? 
						categoryId.substring(0, categoryId.length() - 1) : "";
				final String newCategoryStr = categoryNames.length() > 0 ? categoryNames
						.substring(0, categoryNames.length() - 1) : "";

				RequestParams params1 = new RequestParams();
				params1.put("categoryIds", newCategoryId);
				params1.put("categoryNames", newCategoryStr);

				// The final copies are captured by the callback; on a 200 code the cached account,
				// the label and the stored account are all updated.
				changeCompanyInfo(params1, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 200) {
								acc.setCategoryIds(newCategoryId);
								acc.setCategoryNames(newCategoryStr);
								String newCategory = newCategoryStr.replace(",", " ");
								category.setText(newCategory);
								AccountManager.getInstance()
										.updateAccount(acc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case SELECT_MAP_ADDRES:
				// The point comes back from SelectMapPointActivity; on success only the cached and
				// stored coordinates change, since no view on this screen shows them.
				final LatLng latlng = (LatLng)data.getExtras().get("latlng");
				RequestParams params2 = new RequestParams();
				params2.put("lat",latlng.latitude);
				params2.put("lng",latlng.longitude);
				changeCompanyInfo(params2, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 200){
								acc.setLat(latlng.latitude);
								acc.setLng(latlng.longitude);
								AccountManager.getInstance().updateAccount(acc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads this company's attribute set first, then opens SelectCategoryActivity with it; the
	 * edited list returns under SELECT_OTHERSETING.
	 */
	public void otherSettingClick(View view) {
		//初始化分类属性(设置特殊属性)
		RequestParams params = new RequestParams();
		params.put("toUid", acc.getUid());
		companyService.getAttr(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						// 校验 info 为数组，否则抛出 JSONException
						response.getJSONArray("info");
						// The info string is parsed into CAttr objects and cast to ArrayList so it
						// can be attached as an Intent extra.
						ArrayList<CAttr> attrs = (ArrayList<CAttr>) JSON.parseArray(
								response.getString("info"),CAttr.class);
						
						Intent in = new Intent(CInfoActivity.this,
								SelectCategoryActivity.class);
						in.putExtra("selectAttrs", attrs);
						startActivityForResultRightTranslation(in, SELECT_OTHERSETING);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds one map per attribute that has at least one checked son, holding categoryId, attrId
	 * and val (the checked son ids joined by commas). For attribute 5 of category 2 with sons 11
	 * and 12 checked, the entry has categoryId "2", attrId "5" and val "11,12". Returns null when
	 * the list is null or nothing is checked, otherwise the JSON array of these maps.
	 */
	private String getOtherSetingVal(ArrayList<CAttr> list){
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		if (list != null) {
			for (CAttr attr : list) {
				ArrayList<CAttr.AttrBean> atrs = attr.getAttr();
				if (atrs != null) {
					for (CAttr.AttrBean atr : atrs) {
						ArrayList<CAttr.AttrBean.SonBean> sons = atr.getSon();
						if (sons != null) {
							StringBuffer val = new StringBuffer();
							for (CAttr.AttrBean.SonBean son : sons) {
								if (son.getChecked())
									val.append(son.getId() + ",");
							}
							// Attributes with no checked son produce no entry at all.
							if (val.length() != 0) {
								val = val
										.deleteCharAt(val.length() - 1);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("categoryId", "" + attr.getCategoryId());
								map.put("attrId", "" + atr.getAttrId());
								map.put("val", val.toString());
								maps.add(map);
							}
						}
					}
				}
			}
		}
		return maps.size() > 0 ? JSON.toJSONString(maps) : null;
	}

	/**
	 * Adds uid and token to the given params before sending; the category, map-point and picture
	 * updates on this screen go through here.
	 */
	public void changeCompanyInfo(RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		roleService.changeCompanyInfo(params, responseHandler);
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("企业资料");
		bar.setBackButton(this,
				getResources().getDrawable(R.drawable.back), "");
		this.setHeaderBar(bar.getBar());
	}

	private void initRegisterList() {
		// The second string of each pair names a method of this activity, takePhoto or
		// selectPhoto.
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "拍一张", "takePhoto" });
		list.add(new String[] { "照片选取", "selectPhoto" });
		registSheet = ActionSheet.createListActionSheet(this, list);
		registSheet.setOnDismissListener(this);
	}

	public void takePhoto() {
		// Only the first photo returned is used and passed on to cropping; a failure is ignored.
		// The sheet is dismissed right after the camera is launched.
		albumUtil.openCamera(new GalleryFinal.OnHanlderResultCallback() {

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

		registSheet.dismiss();
	}

	public void selectPhoto() {
		// Same flow as takePhoto, but picking a single image from the gallery.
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
		registSheet.dismiss();
	}

	private void cordPhoto(String imgPath) {

		// The first cropped image is compressed by ImageUtils and the resulting file is uploaded.
		albumUtil.openCrop(imgPath, new GalleryFinal.OnHanlderResultCallback() {

			@Override
			public void onHanlderSuccess(int reqeustCode,
					List<PhotoInfo> resultList) {
				if (resultList.size() != 0) {
					PhotoInfo photo = resultList.get(0);
					File file = ImageUtils.getInstance().compressImg(
							photo.getPhotoPath());
					unLoadImg(file);
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
	}

	private void unLoadImg(File img) {
		RequestParams params = new RequestParams();
		// Upload type 1 is sent with the account's credentials; if the file cannot be attached,
		// the exception is printed and the request is still sent.
		params.put("type", 1);
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		try {
			params.put("file", img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		otherService.upload(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The info field holds an array of stored paths. The first path becomes the
					// new pic through changeCompanyInfo, and on a 200 code the account is saved
					// and initView redraws the avatar.
					final String[] pathsArr = JSON.parseObject(
							response.getString("info"), String[].class);
					if (pathsArr.length > 0) {
						RequestParams params = new RequestParams();
						params.put("pic", pathsArr[0]);
						params.put("uid", acc.getUid());
						params.put("token", acc.getToken());
						changeCompanyInfo(params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									if (response.getInt("code") == 200) {
										acc.setPic(pathsArr[0]);
										AccountManager.getInstance()
												.updateAccount(acc);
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

	// 获取二维码
	public void getErweimaClick(View v) {
		Intent intent = new Intent(this, ErweimaActivity.class);
		intent.putExtra("acc", acc);
		// The QR payload carries the account's uid and uuid as query parameters, e.g. uid 42 gives
		// "...?uid=42&qzcuuid=" followed by the uuid.
		intent.putExtra("erweimaStr", "1000zc://search_account/?uid="
				+ acc.getUid()+"&qzcuuid="+acc.getUuid());
		intent.putExtra("showText", "扫我二维码,加我企业仟城号");
		startActivityRightTranslation(intent);
	}
	
	// 客服管理
	public void managerKefuClick(View v) {
		Intent intent = new Intent(this, ManagerKActivity.class);
		startActivityRightTranslation(intent);
	}

	// 修改行业
	public void professionClick(View v) {
		Intent intent = new Intent(this, SelectProfessionActivity.class);
		// The current comma-joined ids are passed under selectIds; the chosen categories return
		// under SELECT_PROFESSION.
		intent.putExtra("selectIds", acc.getCategoryIds());
		startActivityForResultRightTranslation(intent, SELECT_PROFESSION);
	}

	// 名字修改面板
	public void modifyNameClick(View v) {
		// The type string picks which field the shared editor changes; no result is read here, and
		// the screen refreshes from the account in onResume.
		Intent intent = new Intent(this, ModifySimpleInfoActivity.class);
		intent.putExtra("type", "C_Name");
		startActivityRightTranslation(intent);
	}
	
	//更多修改面板
	public void modifyMoreInfoClick(View v) {
		Intent intent = new Intent(this, ModifyCMoreInfoActivity.class);
		startActivityRightTranslation(intent);
	}
	
	//主营业务修改面板
	public void modifyMainBizClick(View v) {
		Intent intent = new Intent(this, ModifySimpleInfoActivity.class);
		intent.putExtra("type", "C_MainBiz");
		startActivityRightTranslation(intent);
	}

	public void modifyAddrClick(View v) {
		Intent intent = new Intent(this, ModifySimpleInfoActivity.class);
		intent.putExtra("type", "C_Addr");
		startActivityRightTranslation(intent);
	}

	public void modifyAvatarClick(View v) {
		// The backdrop shown here is closed again in onDismiss when the sheet goes away.
		UIManager.getInstance().showBackdrop(this, true);
		registSheet.show(v);

	}
	
	public void modifyMapAddresClick(View v) {
		Intent intent = new Intent(this,SelectMapPointActivity.class);
		// A latitude of 0 is treated as no saved location, so the picker then receives neither a
		// starting point nor the address.
		if (acc.getLat() != 0){
			intent.putExtra("latlng",new LatLng(acc.getLat(), acc.getLng()));
			intent.putExtra("addres",acc.getAddress());
		}
		startActivityForResultRightTranslation(intent, SELECT_MAP_ADDRES);
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}
}
