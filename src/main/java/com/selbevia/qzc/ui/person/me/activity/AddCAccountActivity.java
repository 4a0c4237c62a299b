/*
 * Collects a company registration (name, industry categories, main business, licence number,
 * address, map point and optional attribute choices) and posts it through
 * AccountService.companyReg. Three picker screens report back through onActivityResult. The
 * profession picker fills cCategorys and triggers getAttr, which shows or hides the other-settings
 * row and loads attrs. The map picker sets latlng and addres, and the other-settings picker
 * replaces attrs with checked choices. register validates the fields, flattens the categories with
 * getCCategorysIds and the attributes with getOtherSetingVal, and on success stores the returned
 * accounts in AccountManager before finishing.
 */
package com.selbevia.qzc.ui.person.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.CAttr;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectCategoryActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectMapPointActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectProfessionActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册企业账号
 */
public class AddCAccountActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell the three picker results apart.
	 */
	private static final int SELECT_PROFESSION = 0;
	private static final int SELECT_MAP_ADDRES = 1;
	private static final int SELECT_OTHERSETING = 2;

	@ViewInject(id = R.id.enterpriseName)
	private ContainsEmojiEditText enterpriseName;
	@ViewInject(id = R.id.mainProfession)
	private ContainsEmojiEditText mainProfession;
	@ViewInject(id = R.id.licenseNumber)
	private ContainsEmojiEditText licenseNumber;
	@ViewInject(id = R.id.enterpriseAddres)
	private ContainsEmojiEditText enterpriseAddres;
	@ViewInject(id = R.id.showCategory)
	private TextView showCategory;
	@ViewInject(id = R.id.professionDetails)
	private TextView professionDetails;
	@ViewInject(id = R.id.showProfession)
	private TextView showProfession;
	@ViewInject(id = R.id.showLocation)
	private TextView showLocation;
	@ViewInject(id = R.id.showOtherSetting)
	private TextView showOtherSetting;
	@ViewInject(click = "selectMapAddres", id = R.id.enterpriseMapAddres)
	private EditText enterpriseMapAddres;
	@ViewInject(click = "register", id = R.id.register)
	private Button register;
	@ViewInject(click = "selectProfession", id = R.id.selectProfession)
	private LinearLayout selectProfession;
	@ViewInject(click = "selectMapAddres", id = R.id.selectMapAddres)
	private LinearLayout selectMapAddres;
	@ViewInject(click = "selectOtherSeting", id = R.id.otherSeting)
	private LinearLayout otherSeting;
	@ViewInject(id = R.id.showCategoryLayout)
	private LinearLayout showCategoryLayout;
	@ViewInject(id = R.id.professionDetailsLayout)
	private LinearLayout professionDetailsLayout;

	/**
	 * Both stay null until the map picker returns; register refuses to submit while latlng is
	 * null, and selectMapAddres hands them back to the picker once they are set.
	 */
	private LatLng latlng;
	private String addres;
	private AccountService accountService = new AccountServiceImpl();
	private CompanyService companyService = new CompanyServiceImpl();

	/**
	 * The selected industry tree (profession, category, details), replaced as a whole on each
	 * SELECT_PROFESSION result.
	 */
	private ArrayList<CCategory> cCategorys;
	/**
	 * Attribute definitions loaded by getAttr, then replaced by the copy the other-settings picker
	 * returns with its checked flags set.
	 */
	private ArrayList<CAttr> attrs;

	private CAccount company;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addc_account_p);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();

	}

	public void selectProfession(View v) {
		Intent in = new Intent(this, SelectProfessionActivity.class);

		// The current selection goes to the picker as a comma-separated id list, or as an empty
		// string when nothing is chosen yet.
		String ids = getCCategorysIds();
		in.putExtra("selectIds", ids);
		startActivityForResultRightTranslation(in, SELECT_PROFESSION);
	}

	public void selectOtherSeting(View v) {
		// Attributes are loaded per chosen category, so this picker is blocked until at least one
		// category exists.
		if (cCategorys == null || cCategorys.size() == 0) {
			ToastUtils.showShort("清先选择行业");
		} else {
			Intent in = new Intent(this, SelectCategoryActivity.class);
			getCCategorysIds();
			if (attrs != null) {
				in.putExtra("selectAttrs", attrs);
			}
			startActivityForResultRightTranslation(in, SELECT_OTHERSETING);
		}
	}

	public void selectMapAddres(View v) {
		Intent in = new Intent(this, SelectMapPointActivity.class);
		if (latlng != null) {
			in.putExtra("latlng", latlng);
			in.putExtra("addres", addres);
		}
		startActivityForResultRightTranslation(in, SELECT_MAP_ADDRES);
	}

	public void register(View v) {
		String name = this.enterpriseName.getText().toString();
		String categoryIds = getCCategorysIds();
		String mainBusiness = this.mainProfession.getText().toString();
		String licenceNum = this.licenseNumber.getText().toString();
		String address = this.enterpriseAddres.getText().toString();

		// Checks run in this order and only the first failure is reported; for example, an empty
		// name with no map point reports just the missing map point.
		if (latlng == null) {
			Toast.makeText(this, "请选择地图位置", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(name.trim())) {
			Toast.makeText(this, "请输入企业名称", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(categoryIds.trim())) {
			Toast.makeText(this, "请选择行业", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mainBusiness.trim())) {
			Toast.makeText(this, "请输入主营", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(licenceNum.trim())) {
			Toast.makeText(this, "请输入营业执照号", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(address.trim())) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_LONG).show();
		} else {

			String val = getOtherSetingVal(attrs);
			// The row is visible only when getAttr found attributes for the chosen categories, and
			// then at least one checked value is required.
			if (otherSeting.getVisibility() == View.VISIBLE
					&& (val == null || val.length() == 0)) {
				Toast.makeText(this, "请选择其他设置", Toast.LENGTH_LONG).show();
			} else {
				RequestParams params = new RequestParams();
				params.put("name", name);
				params.put("categoryIds", categoryIds);
				params.put("mainBusiness", mainBusiness);
				params.put("licenseNum", licenceNum);
				params.put("address", address);
				params.put("lng", latlng.longitude);
				params.put("lat", latlng.latitude);
				// attrVals is sent only while the row is visible, so attrs left over from an
				// earlier category set with attributes are not submitted after getAttr hides the
				// row.
				if (otherSeting.getVisibility() == View.VISIBLE) {
					params.put("attrVals", getOtherSetingVal(attrs));
				}

				// Needs a signed-in current account for both the id and the token.
				params.put("accId", AccountManager.getInstance()
						.getCurrentAccount().getAccId());
				params.put("accToken", AccountManager.getInstance()
						.getCurrentAccount().getAccToken());

				accountService.companyReg(params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only code 200 is acted on; any other code leaves the screen open
							// without a message.
							if (response.getInt("code") == 200) {

								// The info object carries both the new company and an office
								// account; both go to AccountManager before the screen closes.
								company = JSON.parseObject(
										response.getJSONObject("info")
												.getString("company"),
										CAccount.class);
								KAccount kefu = JSON.parseObject(response
										.getJSONObject("info")
										.getString("office"), KAccount.class);
								AccountManager.getInstance().setCAccount(
										company);
								AccountManager.getInstance().addAccountInfo(
										kefu);

								finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort("注册失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtils.showShort("注册失败");

					}
				});
			}
		}

	}

	/**
	 * Asks the server for the attributes of the currently chosen categories. An empty info array
	 * hides the other-settings row; otherwise the row is shown and attrs is replaced with fresh,
	 * unchecked definitions.
	 */
	private void getAttr() {
		RequestParams params = new RequestParams();
		params.put("categoryIds", getCCategorysIds());

		companyService.getAttr(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						JSONArray arr = response.getJSONArray("info");
						if (arr.length() == 0) {
							otherSeting.setVisibility(View.GONE);
						} else {
							otherSeting.setVisibility(View.VISIBLE);
							attrs = (ArrayList<CAttr>) JSON.parseArray(
									response.getString("info"), CAttr.class);
						}
					}
					// Clears the summary even for codes other than 200, so an earlier selection
					// label never outlives a category change.
					showOtherSetting.setText("");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Flattens up to three levels depth-first, each parent before its children. For example,
	 * profession 1 holding category 5 with detail 9, followed by profession 2, gives "1,5,9,2".
	 */
	private String getCCategorysIds() {
		String str = "";
		if (cCategorys != null && cCategorys.size() > 0) {
			for (CCategory profession : cCategorys) {

				str += profession.getCategoryId() + ",";

				if (profession.getSon() != null) {
					for (CCategory category : profession.getSon()) {
						str += category.getCategoryId() + ",";

						if (category.getSon() != null) {
							for (CCategory details : category.getSon()) {
								str += details.getCategoryId() + ",";
							}
						}
					}
				}
			}
			// Drops the trailing comma; the size check above keeps this from running on an empty
			// string.
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored, so a backed-out picker leaves the previous selection
		// intact.
		if (data == null) {
			return;
		}

		switch (requestCode) {
		case SELECT_PROFESSION:
			// Expects the full new selection under "CCategorys"; the loop below assumes it is
			// non-null.
			ArrayList<CCategory> list = (ArrayList<CCategory>) data.getExtras()
					.get("CCategorys");

			String professionStr = "";
			String categoryStr = "";
			String detailsStr = "";

			// Names are gathered per level, each prefixed by a space, so each text view shows a
			// single level of the tree.
			for (CCategory profession : list) {
				professionStr += " " + profession.getName();

				if (profession.getSon() != null) {
					for (CCategory category : profession.getSon()) {
						categoryStr += " " + category.getName();

						if (category.getSon() != null) {
							for (CCategory details : category.getSon()) {
								detailsStr += " " + details.getName();
							}
						}
					}
				}
			}

			// Both rows are hidden first and only levels that produced names are revealed, so a
			// narrower new selection hides rows left from an earlier one.
			showCategoryLayout.setVisibility(View.GONE);
			professionDetailsLayout.setVisibility(View.GONE);

			if (categoryStr.trim().length() > 0) {
				showCategoryLayout.setVisibility(View.VISIBLE);
			}

			if (detailsStr.trim().length() > 0) {
				professionDetailsLayout.setVisibility(View.VISIBLE);
			}

			showProfession.setText(professionStr);
			showCategory.setText(categoryStr);
			professionDetails.setText(detailsStr);

			this.cCategorys = list;

			// A new category set invalidates any earlier attribute choices, so they are reloaded.
			getAttr();
			break;
		case SELECT_MAP_ADDRES:
			this.latlng = (LatLng) data.getExtras().get("latlng");
			this.addres = (String) data.getExtras().get("addres");
			showLocation.setText("已选择");
			showLocation.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			break;
		case SELECT_OTHERSETING:

			this.attrs = (ArrayList<CAttr>) data.getExtras().get("attrs");
			String val = getOtherSetingVal(attrs);
			// A null value means no option is checked, so the summary is cleared instead of marked
			// as chosen.
			if (val != null) {
				showOtherSetting.setText("已选择");
			} else {
				showOtherSetting.setText("");
			}

			break;
		default:
			break;

		}
	}

	/**
	 * Builds one map per attribute that has at least one checked option, holding its categoryId,
	 * its attrId and a val that joins the checked option ids with commas. For example, category 3
	 * and attribute 7 with options 11 and 12 checked give categoryId "3", attrId "7" and val
	 * "11,12". The maps are serialised as a JSON array, and null is returned instead of an empty
	 * array when nothing is checked.
	 */
	private String getOtherSetingVal(ArrayList<CAttr> list) {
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
								if (son.getChecked()) {
									val.append(son.getId() + ",");
								}
							}

							// Attributes with no checked option add no entry at all.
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

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		setHeaderBar(bar.getBar());
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		bar.setTitle("添加企业资料");
	}
}
