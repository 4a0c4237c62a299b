/*
 * Declares the account endpoints. Each constant is a relative path under "Account/" that the
 * implementation hands to the HTTP helper, and each method sends one request. Most methods take
 * ready-made RequestParams and a raw JSON handler, so the caller reads the reply. resetPassword
 * and compositeReg build their own parameters instead, and report through a ServiceCallBack.
 */
package com.selbevia.qzc.service.account;

import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.service.ServiceCallBack;

public interface AccountService {
	// 注册/绑定接口
	public static final String reg = "Account/reg";
	// 登录接口
	public static final String login = "Account/login";
	// 企业账号注册
	public static final String companyReg = "Account/companyReg";
	// 绑定环信账号
	public static final String bindHuanXin = "Account/bindHuanXin";
	// 修改账号绑定的手机
	public static final String changeBindMobile = "Account/changeBindMobile";
	// 修改双账号登陆状态的切换
	public static final String changeIsView = "Account/changeIsView";
	// 变更账号密码
	public static final String changePassword = "Account/changePassword";
	// 通过手机号获取绑定的账号列表
	public static final String getBindList = "Account/getBindList";
    //重置对应手机号的密码
	public static final String resetPassword = "Account/resetPassword";
	//企业，个人账号绑定接口
	public static final String compositeReg = "Account/compositeReg";
	
	/**
	 * Methods of this form pass the caller's handler on unchanged, so it receives the raw JSON
	 * response.
	 */
	public void reg(RequestParams params, JsonHttpResponseHandler handler);

	public void login(RequestParams params, JsonHttpResponseHandler handler);

	public void companyReg(RequestParams params, JsonHttpResponseHandler handler);

	public void bindHuanXin(RequestParams params, JsonHttpResponseHandler handler);

	public void changeBindMobile(RequestParams params,
			JsonHttpResponseHandler handler);

	public void changePassword(RequestParams params,
			JsonHttpResponseHandler handler);

	/**
	 * The only request here sent with HttpUtil.get; every other one uses post.
	 */
	public void getBindList(RequestParams params, JsonHttpResponseHandler handler);
	
	/**
	 * Raw ServiceCallBack type. The implementation passes null to both onSuccess and onFailure, so
	 * only which callback fires carries meaning.
	 */
	public void resetPassword(String acc, String mobileVerifyCode, String password,
			ServiceCallBack callBack);
	/**
	 * 切换个人，企业账号
	 * @param params
	 * @param handler
	 */
	public void changeIsView(RequestParams params,JsonHttpResponseHandler handler);
	/**
	 * 个人，企业账号绑定
	 */
	public void compositeReg(String mobile, String mobileVerifyCode, String password,String name,String categoryIds,String mainBusiness,
			String licenseNum,String address,LatLng latlng, String nickName, String sex,String attrVals,ServiceCallBack<String> callback);
}
