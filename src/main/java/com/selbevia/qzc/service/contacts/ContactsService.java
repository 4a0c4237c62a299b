/*
 * Declares the contacts endpoints as relative paths and one method per endpoint. Each method takes
 * ready-made request parameters and a raw JSON response handler, so the caller parses the reply.
 */
package com.selbevia.qzc.service.contacts;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public interface ContactsService {

	/**
	 * These paths are relative; the implementation hands them to HttpUtil with GET or POST.
	 */
	public final static String getList = "Contacts/getList";//获取联系人列表

	public final static String addFriend = "Contacts/addFriend";//添加联系人

	public final static String delFriend = "Contacts/delFriend";//删除联系人

	public final static String editFriend = "Contacts/editFriend";//修改好友名

	public final static String getBlacklist = "Contacts/getBlacklist";//获取黑名单列表
	/**
	 * 获取联系人列表
	 */
	void getList(RequestParams params, JsonHttpResponseHandler responseHandler);

	void addFriend(RequestParams params, JsonHttpResponseHandler responseHandler);

	void delFriend(RequestParams params, JsonHttpResponseHandler responseHandler);

	void editFriend(RequestParams params, JsonHttpResponseHandler responseHandler);

	void getBlacklist(RequestParams params, JsonHttpResponseHandler responseHandler);

}
