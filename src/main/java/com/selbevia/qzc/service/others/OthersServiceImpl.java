/*
 * Sends each OthersService call to its endpoint path, declared as a constant on the interface,
 * through HttpUtil, passing along the caller's params and handler unchanged. sendSms,
 * seachVerifyCode and version go out as GET, while upload and recordLog go as POST. The caller's
 * handler does all response parsing.
 */
package com.selbevia.qzc.service.others;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

/**
 * 其他接口
 */
public class OthersServiceImpl implements OthersService {

	@Override
	public void sendSms(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(sendSms, params, responseHandler);
	}

	@Override
	public void seachVerifyCode(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(seachVerifyCode, params, responseHandler);
	}

	@Override
	public void version(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(version, params, responseHandler);
	}

	@Override
	public void upload(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(upload, params, responseHandler);
	}

	@Override
	public void recordLog(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(recordLog, params, responseHandler);
	}

}
