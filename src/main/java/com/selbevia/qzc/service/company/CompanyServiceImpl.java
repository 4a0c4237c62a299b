/*
 * Implements the company API as thin HttpUtil calls: getDept and getAttr read with GET, while
 * addDept, delDept and putAttr send POST. Each method forwards the caller's params and handler to
 * the path of the same name and does no parsing, so success codes and errors must be checked in
 * the handler.
 */
package com.selbevia.qzc.service.company;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.util.HttpUtil;

/**
 * 商铺相关接口
 */
public class CompanyServiceImpl implements CompanyService {

    @Override
    public void getDept(RequestParams jsonParams, JsonHttpResponseHandler responseHandler) {
        HttpUtil.get(getDept, jsonParams, responseHandler);
    }

    @Override
    public void addDept(RequestParams jsonParams, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(addDept, jsonParams, responseHandler);
    }

    @Override
    public void delDept(RequestParams jsonParams, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(delDept, jsonParams, responseHandler);
    }

    @Override
    public void getAttr(RequestParams jsonParams, JsonHttpResponseHandler responseHandler) {
        HttpUtil.get(getAttr, jsonParams, responseHandler);
    }

    @Override
    public void putAttr(RequestParams jsonParams, JsonHttpResponseHandler responseHandler) {
        // putAttr changes attributes through a POST request, not an HTTP PUT.
        HttpUtil.post(putAttr, jsonParams, responseHandler);
    }
}
