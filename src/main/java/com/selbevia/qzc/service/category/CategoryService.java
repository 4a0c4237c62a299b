/*
 * Declares the industry category API: a relative path constant and a method that fetches the
 * category list.
 */
package com.selbevia.qzc.service.category;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 行业分类service
 */
public interface CategoryService {
    String getList = "Category/getList";
    void getList(RequestParams params, JsonHttpResponseHandler responseHandler);

}
