/*
 * Sends each RoleService call to its endpoint path through HttpUtil's get or post. Most methods
 * pass the caller's RequestParams and JsonHttpResponseHandler straight through, so the caller
 * parses the reply. getUserGroupInfo, getUserSinglePushMsg and getPushMessageRecord instead wrap
 * the request in their own handler. That handler checks the body's code field for 200, turns the
 * info payload into beans with fastjson, and reports through a typed callback. The class holds no
 * fields, and getPushMessageRecord is declared synchronized on the instance.
 */
package com.selbevia.qzc.service.role;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色模块
 */
public class RoleServiceImpl implements RoleService {

	@Override
	public void changePersonInfo(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(changePersonInfo, params, responseHandler);
	}

	@Override
	public void changeCompanyInfo(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(changeCompanyInfo, params, responseHandler);
	}

	@Override
	public void changeKefuInfo(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(changeKefuInfo, params, responseHandler);
	}

	@Override
	public void addKefu(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(addKefu, params, responseHandler);
	}

	@Override
	public void getRoleOfficeList(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getRoleOfficeList, params, responseHandler);
	}

	@Override
	public void deleteKefu(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(deleteKefu, params, responseHandler);
	}

	@Override
	public void confirmKefu(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(confirmKefu, params, responseHandler);
	}

	@Override
	public void searchFriend(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(searchFriend, params, responseHandler);
	}

	@Override
	public void getSingleRoleInfo(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getSingleRoleInfo, params, responseHandler);
	}

	@Override
	public void setConf(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(setConf, params, responseHandler);
	}

	@Override
	public void changeDept(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(changeDept, params, responseHandler);
	}

	@Override
	public void getPersonList(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getPersonList, params, responseHandler);
	}

	@Override
	public void checkIsFriend(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(checkIsFriend, params, responseHandler);
	}

	@Override
	public void getCompanyList(RequestParams params, JsonHttpResponseHandler responseHandler) {
		// Unlike getPersonList, which uses GET, this list request and getCompanyListNearBy are
		// sent as POST.
		HttpUtil.post(getCompanyList, params, responseHandler);
	}

	@Override
	public void changeGovInfo(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(changeGovInfo, params, responseHandler);
	}

	@Override
	public void getPersonListNearBy(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.get(getPersonListNearBy, params, responseHandler);
	}

	@Override
	public void getCompanyListNearBy(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(getCompanyListNearBy, params, responseHandler);	
	}

	/**
	 * Throws when every argument is null or an empty string. Null or empty arguments are left out
	 * of the request.
	 */
	@Override
	public void getUserGroupInfo(String toUids, String toAccIds, String type,
			final ServiceCallBack<List<UserGroupInfo>> callback) {
		// 判断参数是否为空
		if ((toUids == null || toUids.isEmpty())
				&& (toAccIds == null || toAccIds.isEmpty())
				&& (type == null || type.isEmpty())) {
			throw new IllegalArgumentException("参数不能全为空");
		}

		// For example, toUids "3,5", toAccIds null and type "" give a request that carries only
		// toUids.
		RequestParams params = new RequestParams();
		if (toUids != null && !toUids.isEmpty()) {
			params.add("toUids", toUids);
		}
		if (toAccIds != null && !toAccIds.isEmpty()) {
			params.add("toAccIds", toAccIds);
		}
		if (type != null && !type.isEmpty()) {
			params.add("type", type);
		}
		// The callback is invoked without a null check on every path below, so callers must pass a
		// non-null callback.
		HttpUtil.get(getUserGroupInfo, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Success is judged by the code field in the body, not the HTTP status. When
					// code is not 200, or a JSONException is raised, the callback gets onFailure
					// with null.
					if (response.getInt("code")  == 200 ) {
						// getJSONArray throws JSONException when info is missing or is not an
						// array, and the catch then reports onFailure(null).
						JSONArray info = response.getJSONArray("info");
						List<UserGroupInfo> list = new ArrayList<UserGroupInfo>();
						for (int i = 0; i < info.length(); i++) {
							JSONObject  obj = info.getJSONObject(i);
							// Each group found in an element is tagged with a type before it is
							// added: person 1, company 2, office 4, gov 3. Groups are appended in
							// the order person, company, office, gov, so {"gov":[b],"person":[a]}
							// yields [a with type 1, b with type 3].
							if(!obj.isNull("person") ) {
								ArrayList<UserGroupInfo> userInfos =  (ArrayList<UserGroupInfo>)JSON.parseArray(obj.getString("person"), UserGroupInfo.class);
								for (UserGroupInfo userInfo : userInfos) {
									userInfo.setType(1);
									list.add(userInfo);
								}
							}
							if(!obj.isNull("company") ) {
								ArrayList<UserGroupInfo> userInfos =  (ArrayList<UserGroupInfo>)JSON.parseArray(obj.getString("company"), UserGroupInfo.class);
								for (UserGroupInfo userInfo : userInfos) {
									userInfo.setType(2);
									list.add(userInfo);
								}
							}
							if(!obj.isNull("office") ) {
								ArrayList<UserGroupInfo> userInfos =  (ArrayList<UserGroupInfo>)JSON.parseArray(obj.getString("office"), UserGroupInfo.class);
								for (UserGroupInfo userInfo : userInfos) {
									userInfo.setType(4);
									list.add(userInfo);
								}
							}
							if(!obj.isNull("gov") ) {
								ArrayList<UserGroupInfo> userInfos =  (ArrayList<UserGroupInfo>)JSON.parseArray(obj.getString("gov"), UserGroupInfo.class);
								for (UserGroupInfo userInfo : userInfos) {
									userInfo.setType(3);
									list.add(userInfo);
								}
							}
						}
						// The list is flattened across all info elements and is empty when no
						// element holds any group.
						callback.onSuccess(list);
					} else {
						callback.onFailure(null);
					}
				} catch (JSONException e) {
					callback.onFailure(null);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Transport errors and non-JSON bodies also end here with onFailure(null), so the
				// callback cannot tell them apart from a body whose code is not 200.
				callback.onFailure(null);
			}

		});
		
	}

	@Override
	public void getUserSinglePushMsg(RequestParams params,
			final FastJsonCallBack<PushInfo> callBack) {
		// This handler has the same shape as the one in getPushMessageRecord, but it accepts info
		// only as a single object. Every callBack use is guarded, so a null callBack is allowed.
		HttpUtil.post(getUserSinglePushMsg, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					PushInfo pushInfo = null;
					// A code of 200 with info missing or null still counts as success and delivers
					// onSuccess(null), so callers must handle a null PushInfo.
					if(response.getInt("code") == 200) {
						boolean flag = response.isNull("info");//判断info是否为空
						if(!flag) {
							// getJSONObject throws when info is an array or a scalar, and the
							// catch below turns that into onFailure.
							JSONObject object  = response.getJSONObject("info");
							if(object != null) {
								pushInfo = JSON.parseObject(object.toString(), PushInfo.class);
							}
						} 
						if(callBack != null) {
							callBack.onSuccess(pushInfo);
						}
					} else {
						if(callBack != null) {
							callBack.onFailure();
						}
					}
					
				} catch (Exception e) {
					// The catch is on Exception, so fastjson parse errors, which are not org.json
					// exceptions, also become onFailure instead of propagating.
					e.printStackTrace();
					if(callBack != null) {
						callBack.onFailure();
					}
				}
				
			}
			// Only a bare onFailure reaches the callback, with no status code or response text.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(callBack != null) {
					callBack.onFailure();
				}
			}
			// loopj calls onFinish after the success or failure callback, so callBack sees
			// onSuccess or onFailure first and then onFinish.
			@Override
			public void onFinish() {
				if(callBack != null) {
					callBack.onFinish();
				}
				
			}
			
		});
	}

	@Override
	public synchronized void getPushMessageRecord(RequestParams params,
			final FastJsonCallBack<PushInfo> callBack) {
		HttpUtil.post(getPushMessageRecord, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("code") == 200) {
						PushInfo pushInfo = null;
						boolean flag = response.isNull("info");//判断info是否为空
						if(!flag) {
							// optJSONObject returns null instead of throwing when info is an
							// array, which lets the else branch try it as one. For example, info
							// {...} is parsed directly as a PushInfo. Info [{...},{...}] becomes a
							// new PushInfo whose msg holds 2 PushMessage entries. Info [] leaves
							// pushInfo null and gives onSuccess(null).
							JSONObject object  = response.optJSONObject("info");
							if(object != null) {
								pushInfo = JSON.parseObject(object.toString(), PushInfo.class);
							} else {
								JSONArray array = response.optJSONArray("info");
								if(array != null && array.length() > 0) {
									List<PushMessage> msg = JSON.parseArray(array.toString(), PushMessage.class);
									pushInfo = new PushInfo();
									pushInfo.setMsg(msg);
								}
							}
							
						} 
						// A null pushInfo is delivered here both when info is absent and when it
						// is an empty array.
						if(callBack != null) {
							callBack.onSuccess(pushInfo);
						}
					} else {
						if(callBack != null) {
							callBack.onFailure();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if(callBack != null) {
						callBack.onFailure();
					}
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(callBack != null) {
					callBack.onFailure();
				}
			}
			@Override
			public void onFinish() {
				if(callBack != null) {
					callBack.onFinish();
				}
				
			}
		});
	}

	@Override
	public void pushMsgOperate(RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// pushMsgOperate and delPush post the caller's params unchanged and leave all parsing to
		// the caller's handler.
		HttpUtil.post(pushMsgOperate, params, responseHandler);
	}

	@Override
	public void delPush(RequestParams params, JsonHttpResponseHandler responseHandler) {
		HttpUtil.post(delPush, params, responseHandler);
	}

}
