/*
 * Declares the area API: a relative path constant and a method that fetches the open city list.
 */
package com.selbevia.qzc.service.area;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 地区接口
 */
public interface AreaService {
    String getOpenCity = "Area/getOpenCity";
    void getOpenCity(RequestParams params, JsonHttpResponseHandler responseHandler);

}
