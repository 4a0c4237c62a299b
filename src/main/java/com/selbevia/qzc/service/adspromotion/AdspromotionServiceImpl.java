/*
 * Implements the ad-promotion API by sending a GET to the inherited path through HttpUtil, leaving
 * all response handling to the caller's handler.
 */
package com.selbevia.qzc.service.adspromotion;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

/**
 * 广告推广相关接口的实现类
 */

public class AdspromotionServiceImpl implements AdspromotionService {


    @Override
    public void getAdsMsgList(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.get(getAdsMsgList, params, responseHandler);
    }

}
