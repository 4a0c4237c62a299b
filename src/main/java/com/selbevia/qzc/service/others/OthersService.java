package com.selbevia.qzc.service.others;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 其他模块
 */
public interface OthersService {

	/**
	 * Relative endpoint paths passed to HttpUtil by OthersServiceImpl. Interface fields are
	 * implicitly public static final, and each can share a name with a method because fields and
	 * methods have separate namespaces.
	 */
	String sendSms = "Others/sendSms";// 发送验证码
	String seachVerifyCode = "Others/seachVerifyCode";// 查找验证码
	String version = "Others/version";//版本信息
	String upload = "Others/upload";//上传文件
	String recordLog = "Others/recordLog";//记录日志
	/**
	 * 发送短息验证码
	 * @param params
	 * @param responseHandler
	 */
	void sendSms(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 查找短信验证码
	 * @param params
	 * @param responseHandler
	 */
	void seachVerifyCode(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 版本信息
	 * @param params
	 * @param responseHandler
	 */
	void version(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 上传
	 * @param params
	 * @param responseHandler
	 */
	void upload(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 记录日志
	 * @param params
	 * @param responseHandler
	 */
	void recordLog(RequestParams params, JsonHttpResponseHandler responseHandler);
	
}
