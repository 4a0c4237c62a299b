/*
 * Implements the account calls by sending each request through HttpUtil with the matching path
 * constant. Most methods forward the caller's params and handler unchanged. resetPassword and
 * compositeReg build their form fields themselves and wrap the reply in a handler that reads the
 * JSON code field. A code of 200 counts as success; any other code, or a transport failure, is
 * reported to the ServiceCallBack as failure.
 */
package com.selbevia.qzc.service.account;

import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.util.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServiceImpl implements AccountService {

	@Override
	public void reg(RequestParams params, JsonHttpResponseHandler handler) {
		HttpUtil.post(reg, params, handler);
	}

	@Override
	public void login(RequestParams params, JsonHttpResponseHandler handler) {

		HttpUtil.post(login, params, handler);
	}

	@Override
	public void companyReg(RequestParams params, JsonHttpResponseHandler handler) {
		HttpUtil.post(companyReg, params, handler);
	}

	@Override
	public void bindHuanXin(RequestParams params,
			JsonHttpResponseHandler handler) {
		HttpUtil.post(bindHuanXin, params, handler);
	}

	@Override
	public void changeBindMobile(RequestParams params,
			JsonHttpResponseHandler handler) {
		HttpUtil.post(changeBindMobile, params, handler);
	}

	@Override
	public void changePassword(RequestParams params,
			JsonHttpResponseHandler handler) {
		HttpUtil.post(changePassword, params, handler);
	}

	@Override
	public void getBindList(RequestParams params,
			JsonHttpResponseHandler handler) {
		HttpUtil.get(getBindList, params, handler);

	}

	@Override
	public void resetPassword(String acc, String mobileVerifyCode,
			String password, final ServiceCallBack callBack) {
		RequestParams params = new RequestParams();
		// Three string form fields are sent: acc, mobileVerifyCode and password.
		params.add("acc", acc);
		params.add("mobileVerifyCode", mobileVerifyCode);
		params.add("password", password);
		HttpUtil.post(resetPassword, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The base handler runs first, then the code field decides which callback fires.
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply of {"code":200} calls onSuccess(null), while {"code":500} calls
					// onFailure(null).
					int code = response.getInt("code");
					if (code == 200) {
						callBack.onSuccess(null);
					} else {
						callBack.onFailure(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// This override also passes null, so a failure here carries no message text.
				callBack.onFailure(null);
			}
		});
	}

	@Override
	public void changeIsView(RequestParams params,
			JsonHttpResponseHandler handler) {
		HttpUtil.post(changeIsView, params, handler);
	}

	@Override
	public void compositeReg(String mobile, String mobileVerifyCode,
			String password, String name, String categoryIds,
			String mainBusiness, String licenseNum, String address,
			LatLng latlng,String nickName,String sex, String attrVals,final ServiceCallBack<String> callback) {
		RequestParams params = new RequestParams();
		// The name parameter goes out as companyName, while nickName goes out as name.
		params.put("mobile", mobile);
		params.put("mobileVerifyCode", mobileVerifyCode);
		params.put("password", password);
		params.put("companyName", name);
		params.put("categoryIds", categoryIds);
		params.put("mainBusiness", mainBusiness);
		params.put("licenseNum", licenseNum);
		params.put("address", address);
		// latlng is dereferenced without a check, so it must be non-null. Longitude and latitude
		// are sent as two separate fields, lng and lat.
		params.put("lng", latlng.longitude);
		params.put("lat", latlng.latitude);
		params.put("attrVals", attrVals);
		params.put("sex", sex);
		params.put("name", nickName);
		HttpUtil.post(compositeReg, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 200) {
						// On code 200 the success value is the response's info string. For
						// example, {"code":200,"info":"ok"} gives onSuccess("ok").
						callback.onSuccess(response.getString("info"));
					}else{
						callback.onFailure(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A transport failure ends the same way as a non-200 code, with onFailure(null).
				callback.onFailure(null);
			}
		});
	}

}
