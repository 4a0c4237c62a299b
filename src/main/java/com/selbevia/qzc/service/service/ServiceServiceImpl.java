/*
 * Client for the customer-service endpoints. The RequestParams overloads pass straight to HttpUtil
 * as GET or POST with the caller's handler. The string overload builds its own parameters and
 * turns the JSON reply's code into a ServiceCallBack result.
 */
package com.selbevia.qzc.service.service;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.util.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服分配接口
 */
public class ServiceServiceImpl implements ServiceService {

	/**
	 * Sent as GET with toUid (the company) and deptId. On code 200, info is the assigned agent:
	 * CustomerService{uid, name, pic, deptName, job}.
	 */
	@Override
	public void getCustomerService(RequestParams rp, JsonHttpResponseHandler callBack) {
		HttpUtil.get(getCustomerService, rp, callBack);
	}

	@Override
	public void endCustomerService(RequestParams rp, JsonHttpResponseHandler callBack) {
		HttpUtil.post(endCustomerService, rp, callBack);
	}

	/**
	 * Ends the agent's service to the user fromUserId. Code 200 gives onSuccess(null); any other
	 * code gives onFailure with the server's message, and a transport failure onFailure(null).
	 */
	@Override
	public void endCustomerService(String fromUserId, final ServiceCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("fromUserId", fromUserId);
		endCustomerService(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// getInt throws when code is missing or not a number, and that exception is
					// only printed, so neither callback runs for such a body.
					if (response.getInt("code") == 200) {
						callBack.onSuccess(null);
					} else {
						// With the null fallback, a reply without a message field passes null.
						callBack.onFailure(response.optString("message", null));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// HTTP errors and network failures both arrive here, so a null message may also
				// come from a non-200 reply that lacked message.
				callBack.onFailure(null);
			}
		});
	}
}
