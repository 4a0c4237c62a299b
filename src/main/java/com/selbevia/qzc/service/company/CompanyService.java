/*
 * Declares the company API for outlets and attributes: five relative path constants and one method
 * per path, each taking request parameters and a JsonHttpResponseHandler that receives the raw
 * response. Each constant shares its name with a method, which Java allows because fields and
 * methods live in separate namespaces.
 */
package com.selbevia.qzc.service.company;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public interface CompanyService {

    String getDept = "Company/getDept";
    String addDept = "Company/addDept";
    String delDept = "Company/delDept";
    String getAttr = "Company/getAttr";
    String putAttr = "Company/putAttr";

    /**
     * 获取网点列表
     */
    void getDept(RequestParams jsonParams, JsonHttpResponseHandler responseHandler);

    /**
     * 新增网点
     */
    void addDept(RequestParams jsonParams, JsonHttpResponseHandler responseHandler);

    /**
     * 删除网点
     */
    void delDept(RequestParams jsonParams, JsonHttpResponseHandler responseHandler);

    /**
     * 获取属性列表
     */
    void getAttr(RequestParams jsonParams, JsonHttpResponseHandler responseHandler);

    /**
     * 修改属性详情
     */
    void putAttr(RequestParams jsonParams, JsonHttpResponseHandler responseHandler);
}
