/*
 * Handles package-install broadcasts by matching the installed package against recorded ad
 * downloads and cleaning up after them. onReceive drops repeats of the same package within two
 * seconds. It then either hands the package name to a background service or, on API 26 and later
 * or when starting the service fails, runs HandleApkInstalledTask on an executor. The task looks
 * up the download record, reports completion to the ad instance keyed by the record's request ID,
 * deletes the downloaded APK, removes the record and cancels its notification.
 */
package com.ap.android.trunk.sdk.ad.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.download.DownloadDatabase;
import com.ap.android.trunk.sdk.ad.download.DownloadEvent;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.TaskExecutor;

import java.io.File;
import java.util.List;

public class APKInstallReceiver extends BroadcastReceiver {

	private static final String TAG = "APKInstallReceiver";
	private NotificationManager notificationManager;
	private Context context;
	/**
	 * Static so the duplicate check survives across receiver instances. A suppressed broadcast
	 * does not update these, so the window is measured from the last handled broadcast.
	 */
	private static String lastPackageName;
	private static long lastInstallTime;
	private static final int DUPLICATE_WINDOW_MS = 2 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// For a package URI the scheme-specific part is the bare package name.
		String appPackageName = intent.getData().getSchemeSpecificPart();
		LogUtils.i(TAG, "reveive installed app package: " + appPackageName);
		this.context = context;
		APCore.setContext(context);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		long now = System.currentTimeMillis();
		if (lastPackageName != null && lastPackageName.equals(appPackageName)) {
			// Example: a broadcast handled at 10000 ms and the same package again at 11500 ms
			// gives 1500 <= 2000, so it is dropped. The lastInstallTime < now check keeps an equal
			// or backward clock from suppressing a broadcast.
			if (lastInstallTime < now && (now - lastInstallTime <= DUPLICATE_WINDOW_MS)) {
				LogUtils.i(TAG, "receive same pkg install broadcast in a very short time, treat it as a duplicate broadcast and do not handle it.");
				return;
			}
		}
		lastInstallTime = now;
		lastPackageName = appPackageName;

		// From API 26 background service starts are restricted, so the task runs here instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LogUtils.i(TAG, "current device's os version is larger than or equal to 26, use receiver itself to handle this install brodcast.");
			TaskExecutor.execute(new HandleApkInstalledTask(), new String[]{appPackageName});
		} else {
			LogUtils.i(TAG, "current device's os version is smaller than 26, use background service to handle this install broadcast.");
			try {
				DownloadService.sendInstallComplete(context, appPackageName);
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				LogUtils.i(TAG, "something went wrong when trying to start a service to handle the install complete event, using receiver itself to handle this install broadcast");
				// Fallback keeps the broadcast handled when starting the service throws.
				TaskExecutor.execute(new HandleApkInstalledTask(), new String[]{appPackageName});
			}
		}
	}

	class HandleApkInstalledTask extends AsyncTask<String, Void, Void> {

		private HandleApkInstalledTask() {}

		@Override
		protected Void doInBackground(String... params) {
			if (DownloadDatabase.getInstance() == null) {
				return null;
			}
			// Only the first matching record is processed; other records for the same package stay
			// in the database.
			List<DownloadEvent> itemList = DownloadDatabase.getInstance().queryByPackage(params[0]);
			if (itemList.size() == 0) {
				LogUtils.i(TAG, "no match item in download complete db, finish.");
				return null;
			}

			DownloadEvent item = itemList.get(0);
			LogUtils.i(TAG, "match item:" + item);
			APIBaseAD ad = APIBaseAD.getInstance(item.requestID);
			LogUtils.i(TAG, "安装完成，当前获取到的实例：" + ad + ", serialId : " + item.requestID);
			// The ad is told only if its instance still exists; the cleanup below runs either way.
			if (ad != null)
				ad.onDownloadFinish(item.clickID, item.requestID, item.pkg, item.landingPage);
			File file = new File(item.apkFile);
			LogUtils.i(TAG, "delete apk file:" + file.getAbsolutePath() + ", result:" + file.delete());

			LogUtils.i(TAG, "remove match item from db.");
			DownloadDatabase.getInstance().delete(item);
			LogUtils.i(TAG, "remain downloaditems: " + DownloadDatabase.getInstance().queryAll());
			// Uses the notification manager set in onReceive before the task started. downloadID
			// must parse as an int, or this throws after the record is already deleted.
			notificationManager.cancel(Integer.parseInt(item.downloadID));
			return null;
		}
	}

}
