/*
 * Declares the configuration request path and the callback-based method that fetches the
 * configuration.
 */
package com.selbevia.qzc.service.conf;

import com.selbevia.qzc.service.ServiceCallBack;

public interface ConfService {

	public final static String getConf = "Conf/getConf";
	
	/**
	 * 参数配置
	 * 
	 */
	void getConf(ServiceCallBack<Object[]> callBack);
	
}
