/*
 * Wraps the Hyphenate chat client for login, logout, contacts, the blacklist and conversation
 * lookup, and reports results through the CallBack interface. Blocking SDK calls run on a new
 * thread per request, while the SDK's own asynchronous login and logout use EMCallBack. Both kinds
 * post the outcome through one Handler, so callbacks run on the thread whose Looper that Handler
 * is bound to. Success passes a null Bundle except for the blacklist fetch, and failure passes
 * null except for login, which carries the error code and message. Only login checks the callback
 * for null.
 */
package com.selbevia.qzc.service.huanxin;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Map;

public class HuanXinServiceImpl implements HuanXinService {

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * object must be built on a thread that has one, such as the main thread, and every callback
	 * below runs there.
	 */
	private Handler h = new Handler();
	boolean isLoginSuccess = false;
	boolean isHXBack = false;
	private Thread loginThread;
	
	@Override
	public void login(final String username, final String password, final HuanXinService.CallBack callback) {
		EMClient.getInstance().login(username, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.e("onSuccess--------Login", "message:onSuccess");
				// Groups and conversations are loaded before the caller hears of success, so
				// conversation lookups made from the callback see stored history.
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				if(callback != null){
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(true, null);
						}
					});
					
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.e("onProgress--------Login", "message:onProgress");
			}

			@Override
			public void onError(int code, String message) {
				isHXBack = true;
				Log.e("onError-------Login", "code:" + code + "message:" + message);
				// The Bundle always carries the int key code, and carries the key message only
				// when the SDK gave non-null text.
				final Bundle bundle = new Bundle();
				bundle.putInt("code", code);
				if(message != null){
					bundle.putString("message", message);
				}
				if(callback != null){
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(false,bundle);
						}
					});
					
				}
			}
		});
		
	}

	@Override
	public void addContact(final String username, final String remarks,final CallBack callback) {
		// The SDK call blocks and throws HyphenateException on failure, so it runs on a fresh
		// thread; callback must be non-null here because it is called without a check.
		new Thread() {
			@Override
			public void run() {
				try {
					EMClient.getInstance().contactManager().addContact(username, remarks);
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(true, null);
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(false, null);
						}
					});
				}
			}
		}.start();
		
	}

	@Override
	public void getBlackListFromServer(final CallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The cast requires the SDK list to be an ArrayList, which is Serializable and
					// can go into the Bundle under usernames.
					final ArrayList<String> usernames = (ArrayList<String>) EMClient.getInstance().contactManager().getBlackListFromServer();

					h.post(new Runnable() {

						@Override
						public void run() {
							Bundle bundle=new Bundle();
							bundle.putSerializable("usernames", usernames);
							callback.callBack(true,bundle);
						}
					});
				} catch (HyphenateException e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(false,null);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * 把好友添加到黑名单
	 * @param username
	 */
	@Override
	public void addUserToBlackList(final String username, final boolean b, final CallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The boolean is passed unchanged as the SDK's second argument.
					EMClient.getInstance().contactManager().addUserToBlackList(username, b);
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(true,null);
						}
					});
				} catch (HyphenateException e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(false,null);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void removeUserFromBlackList(final String username, final CallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					EMClient.getInstance().contactManager().removeUserFromBlackList(username);
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(true,null);
						}
					});
				} catch (HyphenateException e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(false,null);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public Map<String, EMConversation> getAllConversations() {
		// Runs synchronously on the calling thread and returns the SDK's map, keyed by
		// conversation id.
		return EMClient.getInstance().chatManager().getAllConversations();
	}

	@Override
	public void deleteContact(final String username, final CallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {// 删除此联系人
					EMClient.getInstance().contactManager().deleteContact(username);
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(true,null);
						}
					});
				} catch (final HyphenateException e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(false,null);
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	@Override
	public boolean isConnected() {
		return EMClient.getInstance().isConnected();
	}

	@Override
	public boolean isLoggedInBefore() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	@Override
	public void logout(boolean unbindToken, final CallBack callback) {
		// Unlike login, neither outcome carries data: success and error both pass a null Bundle,
		// and progress reports are ignored.
		EMClient.getInstance().logout(unbindToken, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				h.post(new Runnable() {
					@Override
					public void run() {
						callback.callBack(true, null);
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				h.post(new Runnable() {
					@Override
					public void run() {
						callback.callBack(false, null);
					}
				});
			}
		});
	}

	@Override
	public void logout(boolean unbindToken) {
		// Calls the SDK logout without a callback, so the caller gets no success or failure
		// report.
		EMClient.getInstance().logout(unbindToken);
	}
	
	
	

}
