/*
 * Fetches configuration from the server and turns the JSON reply into a four-slot array for the
 * caller's callback. A POST with no parameters goes through HttpUtil. On a 200 code the handler
 * builds slot 0 from the children of each Gov category, slot 1 from the PublicBuild categories,
 * slot 2 from the fee list tagged with its parent id, and slot 3 from the optional warning text. A
 * non-200 code, an HTTP failure or a JSON error each call onFailure(null), so callers get no error
 * detail.
 */
package com.selbevia.qzc.service.conf;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.bean.PayFees;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.util.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfServiceImpl implements ConfService{

	@Override
	public void getConf(final ServiceCallBack<Object[]> callBack) {
		RequestParams params = new RequestParams();
		HttpUtil.post(getConf, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response)  {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only code 200 counts as success; any other value skips all parsing.
					if(response.getInt("code") == 200){
						
						Object[] objs=new Object[4];
						//政务分类
						ArrayList<CCategory> temp=(ArrayList<CCategory>)JSON.parseArray(response.getJSONObject("info").getString("Gov"), CCategory.class);
						ArrayList<CCategory> obj1=new ArrayList<CCategory>();
						// Only the children are kept, so a reply with two Gov categories of 3 and
						// 2 children gives a flat list of 5.
						if(temp!=null){
							for(CCategory cate:temp){
								obj1.addAll(cate.getSon());
							}
						}
						objs[0]=obj1;
						
						//公共建设分类
						ArrayList<CCategory> temp1=(ArrayList<CCategory>)JSON.parseArray(response.getJSONObject("info").getString("PublicBuild"), CCategory.class);
						ArrayList<CCategory> obj2=new ArrayList<CCategory>();
						if(temp1!=null){
							obj2.addAll(temp1);
						}
						objs[1]=obj2;
						
						//费用信息
						String id=response.getJSONObject("info").getJSONObject("payFees").getString("id");
						ArrayList<PayFees> payfees=(ArrayList<PayFees>)JSON.parseArray(response.getJSONObject("info").getJSONObject("payFees").getString("son"), PayFees.class);
						if(payfees!=null){
							for(PayFees payfee:payfees){
								payfee.setPid(id);
							}
						}
						objs[2]=payfees;
						//风险提示
						if(!response.getJSONObject("info").isNull("warning")){
							objs[3]=response.getJSONObject("info").getString("warning");
						}
						callBack.onSuccess(objs);
					}else{
						callBack.onFailure(null);
					}
				} catch(JSONException e1){
					e1.printStackTrace();
					callBack.onFailure(null);
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				callBack.onFailure(null);
			}
			
			
			
		});
	}

}
