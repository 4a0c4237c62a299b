/*
 * Declares the ad-promotion API: one relative path constant and a method that fetches the ad
 * message list.
 */
package com.selbevia.qzc.service.adspromotion;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 广告推广相关接口
 */
public interface AdspromotionService {
    String getAdsMsgList = "Adspromotion/getAdsMsgList";
    public void getAdsMsgList(RequestParams params, JsonHttpResponseHandler responseHandler);


}
