/*
 * Turns push events into app actions. openAppPage picks a target activity from whether the app is
 * running and what kind of account is signed in. Update posts a PUSH_UPDATE message on the event
 * bus, but only while the app is running; otherwise nothing is posted.
 */
package com.selbevia.qzc.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.ui.laucher.LauncherActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AppUtils;

public class JPushMService {
	/**
	 * 接收推送消息，跳转到相关页面
	 * @param context
	 */
	public static void openAppPage(Context context){
		  boolean isRunning=AppUtils.isRunning(context);
		  Intent intent=null;
		  // A stopped app goes through the launcher. A running one goes to MeActivity when the
		  // current account is a GAccount, and to MainActivity for any other account or for none.
		  if (!isRunning) {
			  intent=new Intent(context, LauncherActivity.class);
		  }else{
			  Account account=AccountManager.getInstance().getCurrentAccount();
			  if (account!=null&&(account instanceof GAccount)) {
				  intent=new Intent(context, MeActivity.class);
			}else{
				intent=new Intent(context, MainActivity.class);
			}
		  }
		  // Started from the receiver's context, so every target needs a new task.
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  // Each target gets the boolean extra notification set to true.
		  intent.putExtra("notification", true);
		  context.startActivity(intent);
	}
	
	public static void Update(Context context){
		 boolean isRunning=AppUtils.isRunning(context);
		if (isRunning) {
			// Message.obtain takes a pooled Message, and only its what field is set, to
			// Envs.PUSH_UPDATE.
			Message message=Message.obtain();
			message.what=Envs.PUSH_UPDATE;
			BusProvider.getEventBusInstance().post(message);
		  }
	}
}
