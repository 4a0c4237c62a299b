/*
 * Shows a company's profile for the uid passed in the toUid extra. onCreate sets up the header and
 * fires getSingleRoleInfo. When the response code is 200, fastjson parses the info.company JSON
 * into acc, and initView binds it to the views. acc stays null until that response arrives, so the
 * QR-code and map handlers return early while it is null; the edit-more-info handler forwards acc
 * as it is. Each follow-up screen opens with BaseActivity's right-slide transition.
 */
package com.selbevia.qzc.ui.kefu.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ErweimaActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectMapPointActivity;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 文件描述：公司主页
 * </p>
 * 
 * 
 */
public class CInfoActivity extends BaseActivity {
	@ViewInject(id=R.id.qiyeAvatar)
	private ImageView qiyeAvatar;
	@ViewInject(id=R.id.qiyeName)
	private TextView qiyeName;
	@ViewInject(id=R.id.category)
	private TextView category;
	@ViewInject(id=R.id.mainBiz)
	private TextView mainBiz;
	
	@ViewInject(id=R.id.cInfo_qianchenNum)
	private TextView cInfo_qianchenNum;
	@ViewInject(id=R.id.cInfo_LicenseNum)
	private TextView cInfo_LicenseNum;
	@ViewInject(id=R.id.cInfo_addr)
	private TextView cInfo_addr;
	
	@ViewInject(click="getErweimaClick",id=R.id.getErweima_C)
	private View getErweima_C;
	@ViewInject(click="modifyMoreInfoClick",id=R.id.modifyMoreInfo_C)
	private View modifyMoreInfo_C;
	
	@ViewInject(click="goMapAddress",id=R.id.modifyMapAddres_C)
	private LinearLayout modifyMapAddres_C;
	/**
	 * Null until getCData succeeds; every view binding and every outgoing extra reads from it.
	 */
	private CAccount acc;
	private HeaderBar bar;
	
	private RoleService roleService = new RoleServiceImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinfo_k);
		// Sets the animation BaseActivity uses when this screen finishes.
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		getCData();
	}
	/**
	 * 获取企业信息
	 */
	private void getCData() {
		// The launching intent must carry toUid as a String extra; it is sent unchanged as the
		// request parameter.
		String toUid = (String)getIntent().getExtras().get("toUid");
		RequestParams param =  new RequestParams();
		param.add("toUid", toUid);
		roleService.getSingleRoleInfo(param, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					// Only code 200 fills the screen. Any other code leaves the views at their
					// layout defaults, and a JSONException from a missing field is only printed.
					int code = response.getInt("code");
					if (code == 200) {
						
						// The company record is nested as info.company and read out as a string
						// before fastjson maps it onto CAccount.
						acc = JSON.parseObject(response.getJSONObject("info").getString("company"), CAccount.class);

						initView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		// An empty pic string selects the bundled default avatar; otherwise the image at that path
		// is loaded through ImageUtils.displayFilletImage.
		if(acc.getPic().equals("")){
			qiyeAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_avatar));			
		}else{
			ImageUtils.getInstance().displayFilletImage(qiyeAvatar, acc.getPic());			
		}
		qiyeName.setText(acc.getName());
		// Category names arrive comma-separated and are shown space-separated, so "a,b,c" becomes
		// "a b c".
		category.setText(acc.getCategoryNames().replace(",", " "));
		mainBiz.setText(acc.getMainBusiness());
		
		// Concatenating with an empty string turns the uid into text before setText.
		cInfo_qianchenNum.setText(acc.getUid()+"");
		cInfo_LicenseNum.setText(acc.getLicenseNum());
		cInfo_addr.setText(acc.getAddress());
	}

	public void getErweimaClick(View v){
		if (acc == null) {
			return;
		}
		Intent intent = new Intent(this, ErweimaActivity.class);
		// The QR payload is a custom-scheme search link ending in the company uid; for example,
		// uid 1234 yields a link ending in ?uid=1234.
		intent.putExtra("erweimaStr", "1000zc://search_account/?uid=" + acc.getUid());
		intent.putExtra("acc", acc);
		intent.putExtra("showText", "扫我二维码,加我企业仟城号");
		startActivityRightTranslation(intent);
	}
	public void modifyMoreInfoClick(View v){
		Intent intent = new Intent(this, ModifyCMoreInfoActivity.class);
		intent.putExtra("acc", acc);
		startActivityRightTranslation(intent);
	}
	
	/**
	 * 初始化Bar
	 */
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("企业资料");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		setHeaderBar(bar.getBar());
	}
	
	/**
	 * 企业地图地址
	 * 
	 * @param view
	 */
	public void goMapAddress(View view) {
		if (acc == null) {
			return;
		}
		Intent intent = new Intent(this, SelectMapPointActivity.class);
		// A latitude of exactly 0 means no location is set, so the picker opens with no preset
		// point or address; otherwise both are passed.
		if (acc.getLat() != 0) {
			intent.putExtra("latlng", new LatLng(acc.getLat(), acc.getLng()));
			intent.putExtra("addres", acc.getAddress());
		}
		startActivityRightTranslation(intent);
	}
	
}
