/*
 * Declares the friend-circle endpoints and the requests for posting, acting on and commenting on
 * entries, reading single entries, friend and personal timelines, and collected entries. Most
 * methods pass caller-built parameters and a raw JSON handler straight through. Removing collected
 * entries instead takes the ids as one string and reports through a ServiceCallBack, so the reply
 * is checked for the caller.
 */
package com.selbevia.qzc.service.friendcircle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.service.ServiceCallBack;

public interface FriendCircleService {
	/**
	 * Interface fields are implicitly public static final, so these are constants even without the
	 * final keyword.
	 */
	public static String sendMsg = "Friendcircle/sendMsg";

	public static String getList = "Friendcircle/getList";

	public static String msgOperat = "Friendcircle/msgOperat";

	public static String putComment = "Friendcircle/putComment";

	public static String getComment = "Friendcircle/getComment";

	public static String getSingleInfo = "Friendcircle/getSingleInfo";

	public static String getCollectList = "Friendcircle/getCollectList";

	public static String getProfileCircleList = "Friendcircle/getProfileCircleList";

	public static String delMsgCollect = "Friendcircle/delMsgCollect";
	
	/**
	 * 发送朋友圈信息
	 */
	void sendMsg(RequestParams params,JsonHttpResponseHandler responseHandler);

	/**
	 * 信息操作
	 */
	void msgOperat(RequestParams params,JsonHttpResponseHandler responseHandler);

	/**
	 * 评论
	 */
	void putComment(RequestParams params,JsonHttpResponseHandler responseHandler);

	/**
	 * 获取评论
	 */
	void getComment(RequestParams params,JsonHttpResponseHandler responseHandler);

	/**
	 * 查询单条信息
	 */
	void getSingleInfo(RequestParams params,JsonHttpResponseHandler responseHandler);

	/**
	 * 获取朋友圈好友信息
	 */
	void getList(RequestParams params,JsonHttpResponseHandler responseHandler);
	
	/**
	 * 获取朋友圈个人信息
	 */
	void getProfileCircleList(RequestParams params,JsonHttpResponseHandler responseHandler);
	
	/**
	 * 获取收藏信息
	 */
	void getCollectList(RequestParams params,JsonHttpResponseHandler responseHandler);
	
	/**
	 * 删除收藏信息
	 */
	void delMsgCollect(String  circleIds,ServiceCallBack callBack);
	

}
