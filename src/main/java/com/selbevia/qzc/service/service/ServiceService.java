/*
 * Declares customer-service requests as relative endpoint paths paired with methods; ending a
 * service has two overloads, one taking raw request parameters with a JSON handler, the other a
 * user id string with a ServiceCallBack.
 */
package com.selbevia.qzc.service.service;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.service.ServiceCallBack;

public interface ServiceService {
  /**获取客服*/
  public static final String getCustomerService = "Service/getCustomerService";
  public void getCustomerService(RequestParams rp, JsonHttpResponseHandler callBack);
  
  /**结束服务*/
  public static final String endCustomerService = "Service/endCustomerService";
  public void endCustomerService(RequestParams rp, JsonHttpResponseHandler callBack);
  public void endCustomerService(String fromUserId, ServiceCallBack callBack);
}
