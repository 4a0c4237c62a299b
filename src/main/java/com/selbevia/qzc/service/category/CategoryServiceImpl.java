/*
 * Implements the category API by issuing a GET through HttpUtil to the inherited getList path;
 * parsing is left entirely to the caller's handler.
 */
package com.selbevia.qzc.service.category;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

/**
 * 行业分类serviceimpl
 */
public class CategoryServiceImpl implements CategoryService {

    @Override
    public void getList(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.get(getList, params, responseHandler);
    }
}
