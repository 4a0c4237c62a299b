package com.selbevia.qzc.service.role;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.ServiceCallBack;

import java.util.List;

/**
 * 角色模块
 */

public interface RoleService {

	/**
	 * Relative endpoint paths used by RoleServiceImpl, each through the method of the same name.
	 * The implementation, not the path, decides between GET and POST.
	 */
	String changePersonInfo = "Role/changePersonInfo";// 个人信息修改
	String changeCompanyInfo = "Role/changeCompanyInfo";// 企业信息修改
	String changeGovInfo = "Role/changeGovInfo";// 政务信息修改
	String changeKefuInfo = "Role/changeKefuInfo";// 客服信息修改
	String addKefu = "Role/addKefu";// 添加客服信息
	String getRoleOfficeList = "Role/getRoleOfficeList";//我的客服、部门列表
	String deleteKefu = "Role/deleteKefu";//删除客服
	String confirmKefu = "Role/confirmKefu";//确定某个企业的客服
	String searchFriend = "Role/searchFriend";//搜索朋友
	String getSingleRoleInfo = "Role/getSingleRoleInfo";//获取单个角色信息
	String setConf = "Role/setConf";//设置权限
	/**
	 * This path sits under Company/ rather than Role/, so it cannot be built from the Role/ prefix
	 * its neighbours share.
	 */
	String changeDept = "Company/changeDept";//修改部门
	String getPersonList = "Role/getPersonList";//获取用户个人信息列表
	/**
	 * RoleServiceImpl sends this as POST, while getPersonList above goes out as GET. Keep each
	 * verb with its path when moving either call.
	 */
	String getCompanyList = "Role/getCompanyList";//获取企业列表
	String getPersonListNearBy = "Role/getPersonListNearBy";//我附近的用户
	/**
	 * Also sent as POST, whereas getPersonListNearBy uses GET.
	 */
	String getCompanyListNearBy = "Role/getCompanyListNearBy";//我附近的企业
	String checkIsFriend = "Role/checkIsFriend";//检测是否好友
	/**
	 * Its method builds the request parameters itself from toUids, toAccIds and type. It returns a
	 * typed list instead of exposing the raw handler.
	 */
	String getUserGroupInfo = "Role/getUserGroupInfo";
	/**
	 * This path and getPushMessageRecord are both sent as POST. Their responses are parsed into
	 * PushInfo before they reach a FastJsonCallBack.
	 */
	String getUserSinglePushMsg = "Role/getUserSinglePushMsg";//根据msgId获取单条信息
	/**
	 * The response info may be a single object or an array of messages. Both shapes end up in one
	 * PushInfo.
	 */
	String getPushMessageRecord = "Role/getPushMessageRecord";//获取消息列表
	String pushMsgOperate = "Role/pushMsgOperate";//推送服务
	String delPush = "Role/delPush";//删除消息
	/**
	 * 个人身份 -->信息修改
	 * @param params
	 * @param responseHandler
	 */
	void changePersonInfo(RequestParams params, JsonHttpResponseHandler responseHandler);
	/**
	 * 企业身份-->信息修改
	 * @param params
	 * @param responseHandler
	 */
	void changeCompanyInfo(RequestParams params, JsonHttpResponseHandler responseHandler);
	/**
	 * 客服身份-->信息修改
	 * @param params
	 * @param responseHandler
	 */
	void changeKefuInfo(RequestParams params, JsonHttpResponseHandler responseHandler);
	/**
	 * 添加客服
	 * @param params
	 * @param responseHandler
	 */
	void addKefu(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 我的客服、部门列表 
	 * @param params
	 * @param responseHandler
	 */
	void getRoleOfficeList(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 删除客服
	 * @param params
	 * @param responseHandler
	 */
	void deleteKefu(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 改变客服状态     1:离岗   2:在岗
	 * @param params
	 * @param responseHandler
	 */
	void confirmKefu(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 搜索朋友圈 
	 * @param params
	 * @param responseHandler
	 */
	void searchFriend(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 获取单个角色信息
	 * @param params
	 * @param responseHandler
	 */
	void getSingleRoleInfo(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 设置权限
	 * @param params
	 * @param responseHandler
	 */
	void setConf(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 修改部门
	 * @param params
	 * @param responseHandler
	 */
	void changeDept(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 获取用户个人信息列表
	 * @param params
	 * @param responseHandler
	 */
	void getPersonList(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 搜索枚举（同事，客户，是否好友）
	 * @param params
	 * @param responseHandler
	 */
	void checkIsFriend(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 获取企业列表
	 * @param params
	 * @param responseHandler
	 */
	void getCompanyList(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 政务信息修改
	 * @param params
	 * @param responseHandler
	 */
	void changeGovInfo(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 附近个人
	 * @param params
	 * @param responseHandler
	 */
	void getPersonListNearBy(RequestParams params, JsonHttpResponseHandler responseHandler);
	
	/**
	 * 附近企业
	 * @param params
	 * @param responseHandler
	 */
	void getCompanyListNearBy(RequestParams params, JsonHttpResponseHandler responseHandler);
	
    /**
     * 根据id获取用户相关信息     用于创建群聊
     * @param toUids
     * @param toAccIds
     * @param type
     * @param callback
     */
    void getUserGroupInfo(String toUids, String toAccIds, String type,
    		ServiceCallBack<List<UserGroupInfo>> callback);
	
    /**
     * 获取单条推送消息
     * @param params
     * @param callBack
     */
    void getUserSinglePushMsg(RequestParams params, FastJsonCallBack<PushInfo> callBack);
    
    /**
     * 获取推送消息列表
     * @param params
     * @param callBack
     */
    void getPushMessageRecord( RequestParams params, FastJsonCallBack<PushInfo> callBack);
    
    /**
     * 消息推送服务
     */
    void pushMsgOperate(RequestParams params, JsonHttpResponseHandler responseHandler);
    
    /**
	 * 删除消息
	 * @param params
	 * @param responseHandler
	 */
	void delPush(RequestParams params, JsonHttpResponseHandler responseHandler);

}
