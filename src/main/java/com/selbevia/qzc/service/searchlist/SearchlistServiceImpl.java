/*
 * Implements both search requests by passing the matching path constant, with the caller's
 * parameters and handler, straight to HttpUtil.get; no state is kept between calls.
 */
package com.selbevia.qzc.service.searchlist;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

public class SearchlistServiceImpl implements SearchlistService {
    @Override
    public void getSearchInfo(RequestParams rp, JsonHttpResponseHandler callBack) {
        HttpUtil.get(getSearchInfo, rp, callBack);
    }

    @Override
    public void getHotKeyword(RequestParams rp, JsonHttpResponseHandler callBack) {
        HttpUtil.get(getHotKeyword, rp, callBack);
    }
}
