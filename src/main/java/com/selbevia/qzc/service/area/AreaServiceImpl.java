/*
 * Implements the area API with a single GET through HttpUtil to the inherited path, leaving all
 * response handling to the caller's handler.
 */
package com.selbevia.qzc.service.area;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

public class AreaServiceImpl implements AreaService {

    @Override
    public void getOpenCity(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.get(getOpenCity, params, responseHandler);
    }


}
