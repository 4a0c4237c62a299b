package com.selbevia.qzc.service.huanxin;

import android.os.Bundle;

import com.hyphenate.chat.EMConversation;

import java.util.Map;

/**
 * Wrapper over the EMClient singleton.
 */
public interface HuanXinService {


	/**
	 * 登陆
	 * @param username 用户名
	 * @param password 密码
	 */
	void login(String username, String password, CallBack callback);
	
	/**
	 * 添加联系人(单边添加)后直接获得成功状态
	 * @param username 用户名
	 * @param remarks 验证信息
	 */
	void addContact(String username, String remarks, CallBack callback);
	

	/**
	 * 从服务器获取黑名单列表
	 */
	void getBlackListFromServer(CallBack callback);
	
	
	
	/***
	 * 把好友添加到黑名单
	 */
	void addUserToBlackList(String username, boolean b, CallBack callback);
	
	/**
	 * 把好友从黑名单移除
	 * @param username
	 */
	void removeUserFromBlackList(String username, CallBack callback);

	/**
	 * 获取所有会话历史
	 */
	Map<String, EMConversation> getAllConversations();
	
	/**
	 * 删除一个好友
	 */
	void deleteContact(final String username, CallBack callback);
	
	/**
	 * 检测是否已连接到环信服务器，成功连接到环信服务器不代表登录成功
	 */
	boolean isConnected();
	
	/**
	 * 检测是否之前登录过
	 */
	boolean isLoggedInBefore();
	
	/**
	 * 退出环信
	 * @param unbindDeviceToken 是否将token从服务器上解除绑定(解除后该设备将无法收到消息推送),这个取决于开发者
	 */
	void logout(boolean unbindDeviceToken, CallBack callback);
	
	/**
	 * 退出环信
	 * @param unbindDeviceToken 是否将token从服务器上解除绑定(解除后该设备将无法收到消息推送),这个取决于开发者
	 */
	void logout(boolean unbindDeviceToken);
	
	/**
	 * Results arrive through callBack. data is null except in two cases: login errors carry code,
	 * plus message when present, and a successful getBlackListFromServer carries usernames.
	 */
	interface CallBack{
		void callBack(boolean success, Bundle data);
	}
}
