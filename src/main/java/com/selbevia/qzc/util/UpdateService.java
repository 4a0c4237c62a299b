/*
 * Checks a server for a newer app version, reports the result through a CheckVersionListener and,
 * when started as a service, downloads the APK on a background thread while showing progress in
 * the status bar. check() sends the installed version name and sorts the reply into forced,
 * optional or no update. startDownLoadService() passes the VersionUpdate to onStartCommand, which
 * prepares the notification, target file and pending intent before starting updateRunnable. The
 * runnable sets a result code on one shared Message and hands it to updateHandler, which shows
 * success or failure and stops the service. Start, progress, end and failure are also posted as
 * Messages on the BusProvider event bus.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.VersionUpdate;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {
	/**
	 * 应用版本检测与下载 升级提示在系统通知栏显示
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_URL_ERROR = 1;
	private static final int DOWNLOAD_FAIL = 2;
	/**
	 * When non-null, onStartCommand puts the APK in this directory instead of clearing and using
	 * the private "update" directory.
	 */
	public static String filePath = null;
	public static File internalFileDir, updateFile;
	/**
	 * Content length of the last download connection, used as the divisor when turning bytes read
	 * into a percentage.
	 */
	private static int updateTotalSize = 0;
	private static PendingIntent updatePendingIntent;

	private NotificationManager  updateNotificationManager;
	private NotificationCompat.Builder  builderNotification;
	/**
	 * Set just before the download thread starts and cleared by downComplete or
	 * onFailNotification, so a start command that arrives during a download only falls through to
	 * super.onStartCommand.
	 */
	private boolean isUpdating = false;
	private VersionUpdate versionUpdate = null;
	private String notificationTitle = "仟座城";

	private int appNameID = R.string.app_name;
	private int iconID = R.drawable.ic_launcher;

	private PackageInfo packageInfo = null;
	/**
	 * Obtained once in onCreate and filled in by the download thread; the handler receives this
	 * same instance.
	 */
	private Message message = null;

	/**
	 * Created on the thread that runs onCreate, so notifications and listener calls happen there
	 * rather than on the download thread; every result ends the service.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					downComplete();
					break;
				case DOWNLOAD_URL_ERROR:
					onFailNotification();
					break;
				case DOWNLOAD_FAIL:
					onFailNotification();
					break;
			}
			stopSelf();
			super.handleMessage(msg);
		}
	};

	private static OthersService otherService = new OthersServiceImpl();
	/**
	 * Static and shared between calls: the last non-null listener given to check() also receives
	 * onFinish from downComplete.
	 */
	private static CheckVersionListener updateListener = null;

	/**
	 * Returns at once when no listener is given. The request carries the installed versionName, or
	 * "1.0" when package info cannot be read.
	 */
	public static void check(final Activity activity, final CheckVersionListener checkeListener) {
		HttpUtil.setNextNoShowLoading(false);
		if (checkeListener != null) {
			updateListener = checkeListener;
		} else {
			return;
		}
		if (!HttpUtil.isNetworkConnected()) {
			// Only reports the missing network; the request is still sent.
			updateListener.onNetWorkError();
		}
		final PackageInfo info = getPackageInfo();
		RequestParams params = new RequestParams();
		params.put("system", "android");
		if (info != null) {
			params.put("version", info.versionName);
		} else {
			params.put("version", "1.0");
		}
		otherService.version(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only code 200 with a non-null info object is acted on; any other code
					// produces no listener call.
					if (response.getInt("code") == 200&& !response.isNull("info")) {
						VersionUpdate versionUpdate = JSON.parseObject(response.getJSONObject("info").toString(), VersionUpdate.class);
						if (versionUpdate != null) {
							//当前有新版本 但是不允许升级
							if (versionUpdate.getNewVer() != null
									&& !versionUpdate.getNewVer().equals("")
									&& !versionUpdate.getNewVer().equals(info.versionName)) {
								// Example: newVer "2.1", installed "2.0", available "false" gives
								// forceUpdate(v, true) and no dialog; any other available value
								// gives forceUpdate(v, false) followed by the dialog unless that
								// version was ignored.
								if (versionUpdate.getAvailable() != null && versionUpdate.getAvailable().equals("false") && checkeListener != null) {
									checkeListener.forceUpdate(versionUpdate, true);
								} else {
									if (checkeListener != null) {
										checkeListener.forceUpdate(versionUpdate, false);
									}
									boolean isIgnore = isIgnoreUpdate(versionUpdate);
									if (!isIgnore) {
										if (checkeListener != null) {
											checkeListener.showUpdateDialog(versionUpdate);
										}
									}
								}
							} else {
								// An empty newVer or one equal to the installed name is treated as
								// no update.
								if (checkeListener != null) {
									checkeListener.forceUpdate(versionUpdate, false);
								}
							}
						} else if (checkeListener != null) {
							checkeListener.forceUpdate(versionUpdate, false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors go to the shared updateListener, which is this call's listener
					// unless a later check() replaced it.
					updateListener.onFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				updateListener.onFailed();
			}
		});
	}

	/**
	 * The VersionUpdate travels as a Serializable extra and is read back by getUpdateInfo in
	 * onStartCommand.
	 */
	public static void startDownLoadService(Activity activity, VersionUpdate versionUpdate) {
		Intent intent = new Intent(activity, UpdateService.class);
		intent.putExtra("versionUpdate", versionUpdate);
		activity.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		packageInfo = getPackageInfo();
		updateNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		message = updateHandler.obtainMessage();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// updateFile must be assigned before the thread starts because updateRunnable reads it;
		// isUpdating is set before the thread so repeated starts are ignored.
		if (!isUpdating) {// 当前没在更新
			if (intent != null) {
				// 取得版本更新信息
				getUpdateInfo(intent);
				// 创建Notification
				createNotification();
				// 创建APK下载文件保存路径
				if (filePath == null) {
					createAPKStorageFile();
				} else {
					createAPKStorageFile(filePath);
				}
				// 创建更新Intent
				packageUpdateIntent();
				// 启动线程下载并更新
				isUpdating = true;
				new Thread(updateRunnable).start();// 启动线程进行更新
				return super.onStartCommand(intent, 0, startId);// 正常模式启动
			} else {
				return super.onStartCommand(intent, 0, startId);
			}
		} else {
			return super.onStartCommand(intent, 0, startId);
		}
	}

	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				message.what = DOWNLOAD_COMPLETE;
				long downloadSize = 0;
				// An existing file that parses as an APK with the installed versionCode ends the
				// run early with DOWNLOAD_COMPLETE still set; a parsed APK with another code is
				// recreated empty; an unparseable file is kept, so downloadUpdateFile resumes from
				// its length.
				if (!updateFile.exists()) {// 判断文件是否存在
					updateFile.createNewFile();
				} else {
					try {
						PackageManager pm = getPackageManager();
						PackageInfo info = pm.getPackageArchiveInfo(updateFile.getPath(), PackageManager.GET_ACTIVITIES);
						if (info != null) {
							if (packageInfo.versionCode == info.versionCode) {
								return;
							}
							updateFile.delete();
							updateFile.createNewFile();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (null == versionUpdate.getDownloadUrl()
						|| "".equals(versionUpdate.getDownloadUrl())) {
					message.what = DOWNLOAD_URL_ERROR;
				} else {
					Message startMessage = Message.obtain();
					startMessage.what = Envs.Update_start;
					BusProvider.getEventBusInstance().post(startMessage);
					// The third argument turns on resuming: a Range header from the current file
					// size and appending to the file.
					downloadSize = downloadUpdateFile(versionUpdate.getDownloadUrl(), updateFile, true);// 下载文件
					// Zero bytes read this time counts as failure.
					if (downloadSize == 0) {
						message.what = DOWNLOAD_FAIL;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
			} finally {
				// Runs on every path, including the early return, so exactly one result reaches
				// updateHandler.
				updateHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Resets the progress bar to 0 and posts Update_fail; the content intent is whatever
	 * updatePendingIntent currently holds.
	 */
	private void onFailNotification() {
		isUpdating = false;
		Message message = Message.obtain();
		message.what = Envs.Update_fail;
		BusProvider.getEventBusInstance().post(message);
		builderNotification.setSmallIcon(iconID)
				.setContentTitle("更新失败，请重新下载")
				.setContentIntent(updatePendingIntent).setAutoCancel(true)
				.setTicker("更新失败").setDefaults(Notification.DEFAULT_SOUND)
				.setProgress(100, 0, false)
				.setContentText("下载进度").build();
		// Every notification here uses iconID as its id, so each one replaces the previous.
		updateNotificationManager.notify(iconID, builderNotification.build());
	}

	private void downComplete() {
		isUpdating = false;
		// chmod 644 gives group and others read access to the downloaded file; a failure to run
		// the command is only logged.
		String command = "chmod " + "644" + " " + updateFile.getPath();
		Runtime runtime = Runtime.getRuntime();
		try {
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (updateListener != null){
			updateListener.onFinish();
		}
		Uri uri = Uri.fromFile(updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with request code appNameID but
		// replaces its extras with this install intent.
		updatePendingIntent = PendingIntent.getActivity(this, appNameID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builderNotification.setSmallIcon(iconID).setContentTitle(notificationTitle)
				.setContentIntent(updatePendingIntent).setAutoCancel(true)
				.setTicker("更新完成").setDefaults(Notification.DEFAULT_SOUND)
				.setProgress(0, 0, false)
				.setContentText("更新完成,点击安装")
				.build();
		updateNotificationManager.notify(iconID, builderNotification.build());
		// Subscribers receive the file Uri in message.obj with Update_end.
		Message message = Message.obtain();
		message.what = Envs.Update_end;
		message.obj = uri;
		BusProvider.getEventBusInstance().post(message);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * setType clears the data and setData clears the type, so the final setDataAndType is what
	 * sets both; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
	 */
	private void installAPK(Uri apk) {
		Intent intents = new Intent();
		intents.setAction("android.intent.action.VIEW");
		intents.addCategory("android.intent.category.DEFAULT");
		intents.setType("application/vnd.android.package-archive");
		intents.setData(apk);
		intents.setDataAndType(apk, "application/vnd.android.package-archive");
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intents);
	}

	/**
	 * Returns only the bytes read in this call, not the full file size; exceptions are rethrown so
	 * the caller reports DOWNLOAD_FAIL.
	 */
	private long downloadUpdateFile(String downloadUrl, File saveFile, boolean downInterrupt) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		if (downInterrupt) {
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(saveFile);

				// The stream's available() count is taken as the number of bytes already saved.
				currentSize = inStream.available();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inStream != null) {
					inStream.close();
				}
			}
		}

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (downInterrupt && currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setReadTimeout(20000);
			// For a ranged request this is the length of the remaining part, not of the whole
			// file.
			updateTotalSize = httpConnection.getContentLength();
			// Only 404 is checked here; other error statuses surface when getInputStream throws.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("Cannot find remote file:" + downloadUrl);
			}

			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, downInterrupt);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			builderNotification.setSmallIcon(iconID)
					.setContentTitle(notificationTitle)
					.setContentIntent(updatePendingIntent).setAutoCancel(true)
					.setTicker("正在更新").setDefaults(0).setContentText("下载进度")
					.build();
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// Progress moves in steps of 8: with 1,000,000 total bytes the first chunk shows
				// 8, and the next update waits until the percent minus 8 exceeds 8, at 17% showing
				// 16, then 24 at 25%.
				if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 8 > downloadCount) {
					downloadCount += 8;
					builderNotification.setProgress(100, downloadCount, false);
					updateNotificationManager.notify(iconID, builderNotification.build());
					Message message = Message.obtain();
					message.what = Envs.Update_precent;
					message.arg1 = downloadCount;
					BusProvider.getEventBusInstance().post(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The partial bytes stay in saveFile, so a later run can resume from them.
			throw e;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	/**
	 * FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code appNameID,
	 * including the install intent from a previous downComplete.
	 */
	private void packageUpdateIntent() {
		Intent completingIntent = new Intent();// 创建Intent意图
		completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		completingIntent.setClass(
				this.getApplication().getApplicationContext(),
				UpdateService.class);
		updatePendingIntent = PendingIntent.getActivity(this, appNameID,
				completingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Deletes everything already in the app-private "update" directory, then names the target from
	 * the installed package, e.g. packageName com.selbevia.qzc with versionCode 12 gives
	 * com.selbevia.qzc_12.apk.
	 */
	private void createAPKStorageFile() {
		internalFileDir = getDir("update", MODE_PRIVATE);

		if (internalFileDir != null && internalFileDir.isDirectory()) {
			File[] files = internalFileDir.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; ++i) {
					FileUtil.delete(files[i]);
				}
			}
		}
		updateFile = new File(internalFileDir.getAbsolutePath(), File.separator + packageInfo.packageName + "_" + packageInfo.versionCode + ".apk");
	}

	/**
	 * The given directory is not cleared, so a file already there is checked by updateRunnable.
	 */
	private void createAPKStorageFile(String filePath) {
		updateFile = new File(filePath, File.separator + packageInfo.packageName + "_" + packageInfo.versionCode + ".apk");
	}

	/**
	 * The builder is kept in a field and reused by downloadUpdateFile, downComplete and
	 * onFailNotification, which change only some of its settings.
	 */
	private void createNotification() {
		builderNotification = new NotificationCompat.Builder(getApplicationContext());
		builderNotification.setSmallIcon(iconID)
				.setContentTitle(notificationTitle)
				.setContentIntent(updatePendingIntent)
				.setAutoCancel(true)
				.setTicker("开始更新")
				.setDefaults(Notification.DEFAULT_SOUND)
				.setProgress(100, 0, false)
				.setContentText("下载进度").build();
		updateNotificationManager.notify(iconID, builderNotification.build());
	}

	private void getUpdateInfo(Intent intent) {
		versionUpdate = (VersionUpdate) intent.getSerializableExtra("versionUpdate");
	}

	/**
	 * True only when the stored Envs.IgnoreVersion string exactly equals newVer; with nothing
	 * stored the default "1.0" is compared.
	 */
	private static boolean isIgnoreUpdate(VersionUpdate versionUpdate) {
		String lastIgnoreVersion = PreferenceManager.getInstance().getPreferencesforString(Envs.IgnoreVersion, "1.0");
		if (versionUpdate != null) {
			String newVersion = versionUpdate.getNewVer();
			if (newVersion == null){
				return false;
			}
			if (lastIgnoreVersion.equals(newVersion)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null on any failure; check() then sends "1.0" as the version.
	 */
	private static PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = QzcApplication.appContext.getPackageManager().getPackageInfo(QzcApplication.appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {}
		return info;
	}
}
