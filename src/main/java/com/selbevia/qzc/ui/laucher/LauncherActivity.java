/*
 * Runs the launch screen: it first checks for a new app version and only then decides where to go.
 * The version checker calls back into this activity. A failed check or a non-forced update calls
 * init, which sends a first-time user to the guide; otherwise, after a 500 ms delay, it opens
 * MeActivity for a GAccount or MainActivity for anyone else. A forced update instead shows a
 * non-cancelable dialog. Download messages delivered through the event bus drive that dialog's
 * progress until the finished package can be installed.
 */
package com.selbevia.qzc.ui.laucher;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.VersionUpdate;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.CheckVersionListener;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.util.UpdateService;

/**
 * @ClassName: LauncherActivity
 * @Description: 启动页 ,判断是否第一次登陆
 */
public class LauncherActivity extends BaseActivity implements CheckVersionListener {


	/**
	 * The handler and runnable are kept so onDestroy can cancel the delayed navigation.
	 */
	private Handler hanlder = null;
	private Runnable runnable = null;

	TextView txt_precent = null;
	TextView txt_updata = null;
	
	/**
	 * Set once the Update_end message arrives; together with uri, it switches the update button
	 * from downloading to installing.
	 */
	boolean isUpdateComplete = false;
	Uri uri = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the check starts so download messages reach onEventMainThread; it is
		// unregistered in onDestroy.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_launcher);
		UpdateService.check(this, this);
	}

	private void init() {
		
		hanlder = new Handler();
		// The first-launch flag defaults to true, so a missing preference counts as a first
		// launch.
		boolean isFirst = PreferenceManager.getInstance()
				.getPreferencesforBoolean(Envs.isFirstLauncher, true);
		if (isFirst) {
			Intent intent = new Intent(LauncherActivity.this,
					GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			runnable = new Runnable() {

				@Override
				public void run() {
					// 不是第一次从登录页切换登陆
					Account account = AccountManager.getInstance().getCurrentAccount();
					// instanceof is false for null, so having no account also leads to
					// MainActivity.
					if (null != account && account instanceof GAccount) {
						Intent in = new Intent(LauncherActivity.this,
								MeActivity.class);
						startActivity(in);
						// 关闭除MeActivity外的所有页面
						ActivityTaskManager.getInstance().closeOtherAllActivity(
								MeActivity.class);
						finish();
						
					}else{
						Intent intent = new Intent(LauncherActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			};
			// 延时500毫秒
			hanlder.postDelayed(runnable, 500);
		}
	}



	@Override
	protected void onDestroy() {
		BusProvider.getEventBusInstance().unregister(this);
		if (hanlder != null && runnable != null) {
			// Cancels the pending navigation so it cannot start a new screen after this activity
			// is destroyed.
			hanlder.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	@Override
	public void onFailed() {
		// A failed version check does not block launch; startup continues as normal.
		init();
	}

	@Override
	public void onNetWorkError() {
		
	}

	@Override
	public void onFinish() {
		
	}

	@Override
	public void showUpdateDialog(VersionUpdate versionUpdate) {

		
	}

	@Override
	public void forceUpdate(final VersionUpdate versionUpdate, boolean force) {
		if (force) {
		
			final Dialog dialog = new Dialog(this);
			// Non-cancelable, so the back key cannot skip a forced update; the only exits are the
			// two buttons.
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_update, null);
			dialog.setContentView(view);
			txt_precent = (TextView) view.findViewById(R.id.txt_precent);
			// The percentage stays hidden until the Update_start message shows it.
			txt_precent.setVisibility(View.GONE);
			LinearLayout ll_cancle = (LinearLayout) view
					.findViewById(R.id.ll_cancle);
			LinearLayout ll_updata = (LinearLayout) view
					.findViewById(R.id.ll_updata);
			txt_updata = (TextView) view.findViewById(R.id.txt_updata);
			
			dialog.show();
			ll_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Cancelling closes the launcher without calling init, so the app does not go
					// on to a next screen.
					finish();
				}
			});

			ll_updata.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Until the download ends, each tap starts the download service again; after
					// Update_end delivers a uri, taps install instead.
					if (isUpdateComplete && uri != null) {
						installAPK();
					} else {
						UpdateService.startDownLoadService(LauncherActivity.this,
								versionUpdate);
					}

				}
			});
		} else {
			 init();
		}
	}

	
	public void onEventMainThread(Message message) {
		if (message.what == Envs.Update_start) {
			txt_updata.setText("正在更新");
			txt_precent.setVisibility(View.VISIBLE);
			txt_precent.setText("0%");
		}

		if (message.what == Envs.Update_precent) {
			// arg1 holds the percent, e.g. 42 is shown as 42%.
			String progress = String.valueOf(message.arg1);
			txt_precent.setVisibility(View.VISIBLE);
			txt_precent.setText(progress + "%");
		}

		if (message.what == Envs.Update_end) {
			isUpdateComplete = true;
			txt_precent.setText(100 + "%");
			// The message object is the Uri of the downloaded package, kept for installAPK.
			uri = (Uri)message.obj;
			txt_updata.setText("去安装");
		}

		if (message.what == Envs.Update_fail) {
			txt_updata.setText("更新失败");
			txt_precent.setVisibility(View.VISIBLE);
			txt_precent.setText("0%");
		}
		
	}
	
	private void installAPK(){
		Intent intents = new Intent();
		intents.setAction("android.intent.action.VIEW");
		intents.addCategory(Intent.CATEGORY_DEFAULT);
		intents.setType("application/vnd.android.package-archive");
		intents.setData(uri);
		// setDataAndType is the call that leaves both values set, since setData and setType each
		// clear the other's value.
		intents.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets the package installer start in its own task.
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intents);

	}


}
