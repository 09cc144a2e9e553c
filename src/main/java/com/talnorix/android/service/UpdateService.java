/*
 * Downloads an update apk in a started service and shows the progress in an ongoing notification.
 * onStartCommand sets up the notification manager and builder, then starts a plain thread that
 * runs download. The result is posted to the main looper, where finishDownload opens the installer
 * or turns the notification into a failure notice. The manager and builder fields are used by both
 * threads, so they must be set before the thread starts.
 */
package com.talnorix.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talnorix.android.R;
import com.talnorix.android.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 随手淘-后台下载更新
 * Extras: titleId (string resource id of the notification title) and updateUrl (the apk). The apk
 * is saved in StoragePaths.appDir as app_name + ".apk" while a notification shows the progress;
 * then the installer opens and the service stops itself.
 */
public class UpdateService extends Service {
	private static final String CHANNEL_ID = "update";
	/**
	 * One id serves progress, failure and cancel, so a new start replaces any earlier
	 * notification.
	 */
	private static final int NOTIFY_ID = 1;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent there is no URL, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// When titleId is missing, the title falls back to app_name.
		int titleId = intent.getIntExtra("titleId", R.string.app_name);
		final String updateUrl = intent.getStringExtra("updateUrl");
		handler = new Handler(Looper.getMainLooper());
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from Android O; creating the same channel id again does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The ongoing flag keeps the user from swiping the notification away while the bar runs
		// from 0 of 100.
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(titleId))
				.setContentText("正在下载 0%")
				.setProgress(100, 0, false)
				.setOngoing(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
		// The name comes from app_name, so each download overwrites the apk left by the previous
		// one.
		final File apkFile = new File(StoragePaths.appDir, getString(R.string.app_name) + ".apk");
		new Thread() {
			@Override
			public void run() {
				final boolean done = download(updateUrl, apkFile);
				// finishDownload notifies, starts an activity and stops the service, so it is
				// posted to the main thread rather than run here.
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishDownload(done, apkFile);
					}
				});
			}
		}.start();
		// If the process is killed mid-download, the service is not restarted and the download
		// does not resume.
		return START_NOT_STICKY;
	}

	/**
	 * Downloads url into apkFile, updating the notification at each new percent.
	 */
	boolean download(String url, File apkFile) {
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// The result of mkdirs is ignored; if the directory is missing, opening the output
			// stream throws and the catch returns false.
			apkFile.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the length is unknown; percent then stays 0 and the
			// bar never moves, but the download still completes.
			long total = conn.getContentLength();
			input = conn.getInputStream();
			output = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			long done = 0;
			int lastPercent = 0;
			int num;
			while ((num = input.read(buf)) != -1) {
				output.write(buf, 0, num);
				done += num;
				// The product is computed in long, e.g. 100 * 1,000,000 / 2,000,000 gives 50.
				// Notifying only when the percent rises caps the updates at 100 instead of one per
				// 4 KB chunk.
				int percent = total > 0 ? (int) (100 * done / total) : 0;
				if (percent > lastPercent) {
					lastPercent = percent;
					builder.setContentText("正在下载 " + percent + "%").setProgress(100, percent, false);
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Close errors are only logged and do not change the result already being returned.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * On the main thread: opens the installer after a complete download, or leaves a failure
	 * notice; then stops the service.
	 */
	void finishDownload(boolean done, File apkFile) {
		if (done) {
			// The progress notification is removed before the installer opens.
			notificationManager.cancel(NOTIFY_ID);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// Zero max removes the bar, and the cleared ongoing flag makes the notice dismissible;
			// it stays after the service stops.
			builder.setContentText("下载失败，请稍后重试").setProgress(0, 0, false).setOngoing(false);
			notificationManager.notify(NOTIFY_ID, builder.build());
		}
		// Both branches reach this, so each start ends the service once.
		stopSelf();
	}
}
