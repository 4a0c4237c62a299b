/*
 * Declares two search requests, each as a relative endpoint path constant paired with a method
 * that takes request parameters and a JSON response handler for the reply.
 */
package com.selbevia.qzc.service.searchlist;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public interface SearchlistService {
    /**
     * 获取搜索结果信息
     */
    public static final String getSearchInfo = "Searchlist/getSearchInfo";
    public void getSearchInfo(RequestParams rp, JsonHttpResponseHandler callBack);

    /**
     * 获取搜索热词
     */
    public static final String getHotKeyword = "Searchlist/getHotKeyword";
    public void getHotKeyword(RequestParams rp, JsonHttpResponseHandler callBack);
}
