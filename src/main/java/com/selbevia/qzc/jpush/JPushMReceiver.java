/*
 * Receives JPush broadcasts and acts on the intent action. A registration ID is kept in the static
 * Envs.registrationID. A custom message or an arriving notification vibrates and plays a tone
 * through EaseNotifier, then asks JPushMService.Update to post a refresh event. An opened
 * notification is reported back to JPush before JPushMService.openAppPage picks the screen to
 * show. Rich-push callbacks, connection changes and any other action are only logged.
 */
package com.selbevia.qzc.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.util.EaseNotifier;

public class JPushMReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = data
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			// Stored in a shared static so other code in the process can read it, for example
			// JpushTestActivity when it builds its text.
			Envs.registrationID =regId;
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ data.getString(JPushInterface.EXTRA_MESSAGE));
			// The alert comes before the refresh, and Update does nothing when the app is not
			// running, so the tone still plays in that case.
			EaseNotifier notifer=EaseNotifier.getInstance(QzcApplication.appContext);
			notifer.vibrateAndPlayTone(null);
			JPushMService.Update(context);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = data
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			// Same alert-and-refresh steps as a custom message, so both kinds of push update a
			// running app in the same way.
			EaseNotifier notifer=EaseNotifier.getInstance(QzcApplication.appContext);
			notifer.vibrateAndPlayTone(null);
			JPushMService.Update(context);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// The open is reported to JPush by its message ID first, and only then does
			// openAppPage choose and start a screen from the current app state.
			JPushInterface.reportNotificationOpened(context,data.getString(JPushInterface.EXTRA_MSG_ID));
			JPushMService.openAppPage(context);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ data.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// This action's flag is read from the intent itself, not from the extras bundle, and
			// is false when it is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
		private void processCustomMessage(Context context, Bundle bundle) {
			String message=bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = null;
				msgIntent = new Intent(context, JpushTestActivity.class);
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (null != message) {
					msgIntent.putExtra("message", message);
				}
				if (null != extras) {
					msgIntent.putExtra("extras", extras);
				}
				
				StringBuilder showMsg = new StringBuilder();
				if (null != msgIntent.getStringExtra("message")) {
					showMsg.append("message" + ":"
							+ msgIntent.getStringExtra("message"));
				}
				if (null != msgIntent.getStringExtra("extras")) {
					showMsg.append(" " + "extras" + ":"
							+ msgIntent.getStringExtra("extras"));
				}
				
				if (null!=Envs.registrationID) {
					showMsg.append(" " + "registrationID" + ":"
							+ Envs.registrationID);
				}
				
				Log.e("推送通知:", "message" + ":"
						+ showMsg.toString());
				Log.e("推送通知:", "message" + ":"
						+ bundle.toString());
				context.startActivity(msgIntent);
		}
}
