/*
 * Sends each contacts request through HttpUtil without touching the parameters or the reply. The
 * two list reads use GET, and the add, delete and rename calls use POST.
 */
package com.selbevia.qzc.service.contacts;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

public class ContactsServiceImpl implements ContactsService {

	@Override
	public void getList(RequestParams params, JsonHttpResponseHandler responseHandler) {
		// No reply code is checked here; the handler passed in must read the body itself.
		HttpUtil.get(getList, params, responseHandler);
	}

	@Override
	public void addFriend(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(addFriend, params, responseHandler);
	}

	@Override
	public void delFriend(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(delFriend, params, responseHandler);
	}

	@Override
	public void editFriend(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(editFriend, params, responseHandler);
	}

	@Override
	public void getBlacklist(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getBlacklist, params, responseHandler);
	}

}
