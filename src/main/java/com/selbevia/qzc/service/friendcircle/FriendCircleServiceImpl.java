/*
 * Sends friend-circle requests through HttpUtil, using GET for reads and POST for posting, entry
 * operations, comments and collection removal. Every method except delMsgCollect forwards the
 * caller's handler untouched. delMsgCollect builds its own parameters, checks the reply code and
 * reduces the outcome to onSuccess(null) or onFailure(null).
 */
package com.selbevia.qzc.service.friendcircle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.util.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleServiceImpl implements FriendCircleService {

	/**
	 * These class fields hide the interface constants of the same names, so the unqualified names
	 * in the methods below read these copies. Both sets hold equal strings, so a path change must
	 * be made in both places.
	 */
	public static String sendMsg = "Friendcircle/sendMsg";

	public static String msgOperat = "Friendcircle/msgOperat";

	public static String putComment = "Friendcircle/putComment";

	public static String getComment = "Friendcircle/getComment";

	public static String getSingleInfo = "Friendcircle/getSingleInfo";

	public static String getList = "Friendcircle/getList";
	
	@Override
	public void sendMsg(RequestParams params,JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(sendMsg, params, responseHandler);
	}

	@Override
	public void msgOperat(RequestParams params,JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(msgOperat, params, responseHandler);
	}

	@Override
	public void putComment(RequestParams params,JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(putComment, params, responseHandler);
	}

	@Override
	public void getComment(RequestParams params,JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getComment, params, responseHandler);
	}

	@Override
	public void getSingleInfo(RequestParams params,JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getSingleInfo, params, responseHandler);
	}

	@Override
	public void getList(RequestParams params,JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getList, params, responseHandler);
	}

	@Override
	public void getProfileCircleList(RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// The path is written as a literal here instead of through the interface constant, which
		// holds the same text.
		HttpUtil.get("Friendcircle/getProfileCircleList", params, responseHandler);
		
	}

	@Override
	public void getCollectList(RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		HttpUtil.get("Friendcircle/getCollectList", params, responseHandler);
		
	}

	@Override
	public void delMsgCollect(String circleIds, final ServiceCallBack callBack) {
		// A null, empty or whitespace-only id string throws before any request is sent; otherwise
		// the ids are sent as given in one circleIds form value.
		if(circleIds == null || circleIds.trim().length()==0){
			throw new IllegalArgumentException("circleIds 不能为空");
		}
		RequestParams params = new RequestParams();
		params.add("circleIds", circleIds);
		HttpUtil.post("Friendcircle/delMsgCollect", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Code 200 in the body means success; any other code, or an HTTP-level failure
					// below, calls onFailure with null.
					if(response.getInt("code") == 200){
						callBack.onSuccess(null);
					} else {
						callBack.onFailure(null);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				callBack.onFailure(null);
			}
			
			
			
		});
		
		
	}

}
