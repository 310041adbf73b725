/*
 * Runs an Android background service that downloads APK files through FileDownloader, shows
 * progress, pause, failure and install notifications, starts the package installer, and reports
 * download and install events to the ad instance found by serial or request id. Every action
 * arrives as an Intent in onStartCommand, whose type extra picks the branch. The static send
 * methods and the notifications' PendingIntents build those Intents, so the service calls back
 * into itself. The shared downloadingUrls list allows one active download per URL, and resumeFlags
 * tells a first start from a resume. A click-started download saves a record on completion, which
 * the TYPE_INSTALLED path later finds by package to report, delete the APK and clear the
 * notification.
 */
package com.ap.android.trunk.sdk.ad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.api.APIADTracking;
import com.ap.android.trunk.sdk.ad.download.DownloadDatabase;
import com.ap.android.trunk.sdk.ad.download.DownloadEvent;
import com.ap.android.trunk.sdk.ad.utils.ApkUtils;
import com.ap.android.trunk.sdk.ad.utils.InstallUtils;
import com.ap.android.trunk.sdk.ad.utils.ToastUtils;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.DBUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.TaskExecutor;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DownloadService extends Service
{
	private static final String LOG_TAG = "DownloadService";

	public static final String CHANNEL_ID = "download";
	public static final String CHANNEL_NAME = "download";


	/**
	 * Values of the type extra that onStartCommand switches on. An Intent with no type extra reads
	 * as TYPE_PAUSE, because that is the default passed to getIntExtra.
	 */
	public static final int TYPE_PAUSE = 0;
	public static final int TYPE_START = 1;
	public static final int TYPE_INSTALL = 2;
	public static final int TYPE_INSTALLED = 3;
	public static final int TYPE_COMPLETED = 4;
	public static final int TYPE_RESUME_WEBVIEW = 5;


	/**
	 * Extra keys shared by the static senders, the PendingIntents built for notifications, and the
	 * reads in onStartCommand. A key written under one name and read under another would silently
	 * give null or the default.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_DOWNLOAD_ID = "downloadID";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_FILE = "file";
	public static final String EXTRA_CLICK_ID = "clickID";
	public static final String EXTRA_LANDING_PAGE = "landingPage";
	public static final String EXTRA_CONVERSION_LINK = "conversionLink";
	public static final String EXTRA_PKG = "pkg";
	public static final String EXTRA_SERIAL_ID = "serialId";

	/**
	 * Assigned in onCreate and used for every notify and cancel. Notification ids are
	 * FileDownloader download ids, except in showInstallNotification.
	 */
	NotificationManager notificationManager;

	/**
	 * URLs with a download in flight. Each start path returns early when its URL is already here.
	 * Completion, pause, error and an invalid APK remove it. For example, a second TYPE_START for
	 * the same URL before the first finishes is ignored, and a later start works again.
	 */
	final List<String> downloadingUrls = new ArrayList<String>();

	/**
	 * Holds a per-URL flag set by the first pending callback of a click download. Once true, later
	 * pending callbacks for that URL count as resumes. The flag is removed on completion or error
	 * but kept across a pause, so a download restarted after a pause reports a resume.
	 */
	final Map<String, Boolean> resumeFlags = new HashMap<String, Boolean>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets the core context before anything reads APCore.getContext, such as the resource
		// string lookups.
		APCore.setContext(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and a notification posted to CHANNEL_ID on
        // those versions needs the channel created first.
        if (Build.VERSION.SDK_INT >= 26)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Clears sound and vibration on the channel, so the repeated progress notifies stay
            // silent.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(channel);
        }

		// A new service instance starts with no URLs marked active, so a stale entry cannot block
		// a new download.
		downloadingUrls.clear();

		// FileDownloader must be set up with a context before the getImpl calls in the download
		// paths.
		FileDownloader.setup(this);

		LogUtils.i(LOG_TAG, "download service create.");
	}




	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {

		// All work depends on the Intent's extras, so a null Intent does nothing and the service
		// still returns START_NOT_STICKY.
		if (intent != null) {

			APCore.setContext(this);

			// Missing extras fall back to TYPE_PAUSE and download id 0. Missing string extras come
			// back as null.
			final int type = intent.getIntExtra(EXTRA_TYPE, TYPE_PAUSE);
			final int downloadID = intent.getIntExtra(EXTRA_DOWNLOAD_ID, 0);
			final String landingPage = intent.getStringExtra(EXTRA_LANDING_PAGE);
			final String url = intent.getStringExtra(EXTRA_URL);
			final String apkFilePath = intent.getStringExtra(EXTRA_FILE);
			final String clickID = intent.getStringExtra(EXTRA_CLICK_ID);
			final String pkg = intent.getStringExtra(EXTRA_PKG);
			final String serialId = intent.getStringExtra(EXTRA_SERIAL_ID);



			switch (type) {
				case TYPE_START:
				{
					// Click-tracked download path. It is the only one that saves a record for the
					// later installed-app lookup and reports pause, resume and error events.
					startDownloadWithClick(landingPage, url, pkg, serialId, clickID);

				}
				break;
				case TYPE_PAUSE:
				{
					// Sent by the pause PendingIntent on a progress notification, which carries
					// that download's id and URL.
					pauseDownload(downloadID, url);

				}
				break;
				case TYPE_INSTALL:
				{
					// Sent by the tap on a download-complete notification. Those Intents carry
					// only the file and type, so pkg, url and serialId are null here.
					startInstall(pkg, apkFilePath, url, serialId);
				}
				break;
				case TYPE_INSTALLED:
				{

					// Sent by sendInstallComplete once a package is installed. The work runs on a
					// background task.
					handleInstalledApp(pkg);
				}
				break;
				case TYPE_COMPLETED:
				{
					// Sent by sendDownloadComplete. It only posts a tap-to-install notification
					// for an existing file.
					showInstallNotification(apkFilePath);
				}
				break;

				case TYPE_RESUME_WEBVIEW:
				{
				    // Download path used by sendResumeInWebview and by retry taps from its own
				    // failure notifications. It has no click id or serial id, so nothing is saved
				    // to the database.
				    LogUtils.i(LOG_TAG, "resume download.");
    				// getExternalFilesDir returns null when shared storage is not available. In
    				// that case the download is refused with a toast and any entry for the URL is
    				// dropped.
    				File externalCacheDir = getExternalFilesDir(null);
    				if (externalCacheDir == null)
    				{
    					LogUtils.i(LOG_TAG, "download failed: sd card is not avaliable");
    					downloadingUrls.remove(url);
    					ToastUtils.show(
    					        this,
    						CoreUtils.getResString(APCore.getContext(), "ap_text_download_failed_sdcard_is_not_avaliable"));
    					return START_NOT_STICKY;
    				}
    				// Deduplication runs before the URL is added, so a second request for a URL
    				// already in flight returns without touching the notification.
    				if (downloadingUrls.contains(url))
    				{
    					return START_NOT_STICKY;
    				}
    				downloadingUrls.add(url);
    				LogUtils.i(LOG_TAG, "download start>> url：" + url);
    				// This one builder is captured by the listener. Progress and completion mutate
    				// it, so the notification keeps its title, icon and silence between updates.
    				final Notification.Builder builder;
    	            if (Build.VERSION.SDK_INT >= 26)
    	            {
    	                builder = new Notification.Builder(this, CHANNEL_ID);
    	            }
    	            else
    	            {
    	                builder = new Notification.Builder(this);
    	            }
    				builder.setContentTitle(
                            CoreUtils.getResString(this, "ap_text_downloading"))
                            .setContentText(
                    						String.format(
                    								"%s...",
                    								CoreUtils.getResString(this, "ap_text_downloading")))
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setProgress(100, 0, false).setOngoing(false)
                            .setSound(null).setVibrate(null);
    				// A one-element array is used because the listener needs an effectively final
    				// holder. The id is known only after start() returns, and the callbacks read
    				// downloadId[0] later.
    				final int downloadId[] = new int[1];
    				File dir = new File(externalCacheDir.getAbsolutePath() + "/appicsdk_download/");
			        // The true flag in setPath treats the path as a directory, so the library
			        // chooses the file name. The full file path comes back from getTargetFilePath
			        // on completion.
			        downloadId[0] = FileDownloader.getImpl().create(url)
    						.setPath(dir.getAbsolutePath(), true)
    				        .setListener(new FileDownloadListener() {

								// Builds a separate builder, so the paused or failed notification
								// carries no progress bar. It uses the same id, so it replaces the
								// progress notification. A tap sends TYPE_RESUME_WEBVIEW with the
								// same URL, which restarts the download through this branch.
								private void showFailureNotification(boolean faild) {
									final Notification.Builder builder;
									if (Build.VERSION.SDK_INT >= 26)
									{
										builder = new Notification.Builder(DownloadService.this, CHANNEL_ID);
									}
									else
									{
										builder = new Notification.Builder(DownloadService.this);
									}
									String title;
									if (faild)
									{
										title = CoreUtils.getResString(APCore.getContext(), "ap_text_download_failed");
									}
									else
									{
										title = CoreUtils.getResString(APCore.getContext(), "ap_text_pause_download");
									}
									builder.setContentTitle(
											title)
											.setContentText(
													CoreUtils.getResString(
															APCore.getContext(), "ap_text_click_resume_download"))
											.setSmallIcon(android.R.drawable.stat_sys_download);
									builder.setProgress(0 ,0, false);
									builder.setOngoing(false);
									Intent intent = new Intent(DownloadService.this, DownloadService.class);
									intent.putExtra(EXTRA_TYPE, TYPE_RESUME_WEBVIEW);
									intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId[0]);
									intent.putExtra(EXTRA_URL, url);
									LogUtils.i(LOG_TAG, "download failed: downloadID:" + downloadId[0] + ", downloadUrl: " + url);
									if (Build.VERSION.SDK_INT >= 23)
									{
										// The download id is used as the request code. Extras do
										// not take part in PendingIntent matching, so
										// FLAG_UPDATE_CURRENT replaces the extras of the pause
										// PendingIntent made for this id. FLAG_IMMUTABLE exists
										// only from API 23, hence the version split.
										builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
									}
									else
									{
										builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT));
									}
									if (Build.VERSION.SDK_INT >= 16)
									{
										// Notification.Builder.build exists from API 16; older
										// versions use getNotification. The same split appears at
										// every notify in this service.
										notificationManager.notify(downloadId[0], builder.build());
									}
									else
									{
										notificationManager.notify(downloadId[0], builder.getNotification());
									}
								}

								@Override
								public void warn(BaseDownloadTask baseDownloadTask) {

								}

								@Override
								public void pending(BaseDownloadTask baseDownloadTask, int soFar, int total) {

								}

								@Override
								public void progress(BaseDownloadTask baseDownloadTask, int soFar, int total) {
									// Converts bytes to a percentage of a 100-step bar. For
									// example, soFar 2,500,000 of total 10,000,000 gives 0.25 ×
									// 100 = 25. The float math avoids int truncation to 0 before
									// the multiply.
									builder.setProgress(
											100,
											(int) (soFar * 1.0f
													/ total * 100.0f), false);
									if (Build.VERSION.SDK_INT >= 16)
									{
										notificationManager.notify(downloadId[0], builder.build());
									}
									else
									{
										notificationManager.notify(downloadId[0], builder.getNotification());
									}
								}

								@Override
								public void completed(BaseDownloadTask task) {
									String apkFile = task.getTargetFilePath();
									PackageInfo info = ApkUtils.getPackageInfo(DownloadService.this, apkFile);


									// getPackageInfo gives null when the downloaded file cannot be
									// read as an APK. The progress notification is then removed
									// and a download failure is reported.
									if (info == null)
									{
										LogUtils.i(LOG_TAG, "download complete but no vaild apk file return. internal error, report webTrackInfo with downloadUrl appended");
										notificationManager.cancel(downloadId[0]);
										downloadingUrls.remove(url);
										reportError(serialId, pkg, url);
										return;
									}
									else
									{
										LogUtils.i(LOG_TAG, "download complete, downloadID: " + downloadId[0] + ", apkFile: " + apkFile);
										// Title is the app label taken from the APK, inside 《》,
										// followed by the localized download-complete text.
										String title = "《" + (String) getPackageManager().getApplicationLabel(info.applicationInfo) + "》" + CoreUtils.getResString(APCore.getContext(), "ap_text_download_complete");
										builder.setContentTitle(
												title)
												.setContentText(
														CoreUtils.getResString(APCore.getContext(), "ap_text_click_to_install"))
												.setSmallIcon(android.R.drawable.stat_sys_download_done)
												.setProgress(0,0,false);
										// Auto-cancel removes the notification after the user taps
										// it to install.
										builder.setAutoCancel(true);
										try
										{
											// loadIcon may return a drawable that is not a
											// BitmapDrawable. The cast exception is handled, and
											// the notification is posted without a large icon.
											builder.setLargeIcon(((BitmapDrawable) info.applicationInfo
													.loadIcon(getPackageManager())).getBitmap());
										}
										catch (Exception e)
										{
											CoreUtils.handleExceptions(e);
										}
										// The tap Intent carries only the file and TYPE_INSTALL.
										// It reuses the download id as the request code, so it
										// replaces that PendingIntent's extras.
										Intent intent = new Intent(DownloadService.this, DownloadService.class);
										intent.putExtra(EXTRA_FILE, apkFile);
										intent.putExtra(EXTRA_TYPE, TYPE_INSTALL);
										if (Build.VERSION.SDK_INT >= 23)
										{
											builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
										}
										else
										{
											builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT));
										}

										if (Build.VERSION.SDK_INT >= 16)
										{
											notificationManager.notify(downloadId[0], builder.build());
										}
										else
										{
											notificationManager.notify(downloadId[0], builder.getNotification());
										}

										// Starts the installer right away. The notification stays
										// so the user can install again from it later.
										InstallUtils.installApk(DownloadService.this, new File(apkFile));

										downloadingUrls.remove(url);
									}

									// info is non-null here, because the null branch above
									// returned.
									String _pkg = info.packageName;
									DownloadEvent downloadItem = new DownloadEvent();
									downloadItem.pkg = _pkg;
									downloadItem.landingPage = landingPage;
									downloadItem.downloadingUrls = downloadingUrls;
									// needClickId is false, so reportInstallResult calls
									// onDownloadEvent with only the package, the landing page and
									// the active-URL list.
									reportInstallResult(serialId, downloadItem, false);
								}


								@Override
								public void paused(BaseDownloadTask task,
										int soFarBytes, int totalBytes) {
									LogUtils.i(LOG_TAG, "download be paused...");
									// Removes the URL so a later resume tap is not rejected by the
									// deduplication check.
									downloadingUrls.remove(url);
									showFailureNotification(false);
								}

								@Override
								public void error(BaseDownloadTask task, Throwable e) {
									LogUtils.i(LOG_TAG, "download error, msg: " + e.getMessage());
									downloadingUrls.remove(url);

									showFailureNotification(true);
								}

							}).start();
    				// The pause Intent can only be attached after start() returns the id, which is
    				// also its request code and notification id.
    				Intent pauseIntent = new Intent(this, DownloadService.class);
    				pauseIntent.putExtra(EXTRA_TYPE, TYPE_PAUSE);
    				pauseIntent.putExtra(EXTRA_DOWNLOAD_ID, downloadId[0]);
    				pauseIntent.putExtra(EXTRA_URL, url);
        			if (Build.VERSION.SDK_INT >= 23)
        			{
        				builder.setContentIntent(PendingIntent.getService(this, downloadId[0], pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        			}
        			else
        			{
        				builder.setContentIntent(PendingIntent.getService(this, downloadId[0], pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        			}
        			if (Build.VERSION.SDK_INT >= 16)
    				{
        				// Posts the first notification at 0%. Later progress callbacks update it
        				// under the same id.
        				notificationManager.notify(downloadId[0], builder.build());
    				}
        			else
        			{
        				notificationManager.notify(downloadId[0], builder.getNotification());
        			}
        			LogUtils.i(LOG_TAG,"download ID :"+downloadId[0]);

				}
				break;

				default:
					break;
			}
		}
		return START_NOT_STICKY;
	}



	/**
	 * Asks the service to run the installed-app handling for a package. The caller supplies the
	 * installed package name.
	 */
	public static void sendInstallComplete(Context context, String pkg)
	{
		LogUtils.i(LOG_TAG, "call service to handleInstallComplete...");
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_TYPE, TYPE_INSTALLED);
		intent.putExtra(EXTRA_PKG, pkg);
		context.startService(intent);
	}

	/**
	 * Starts a click-tracked download. No pkg extra is set, so startDownloadWithClick receives
	 * null for appPkg in its reports.
	 */
	public static void sendStartResumeDownload(Context context, String landingPage, String downloadUrl, String clickID, String serialId)
	{
		LogUtils.d(LOG_TAG, "start resume download .....");
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_TYPE, TYPE_START);
		intent.putExtra(EXTRA_URL, downloadUrl);
		intent.putExtra(EXTRA_CLICK_ID, clickID);
		intent.putExtra(EXTRA_LANDING_PAGE, landingPage);
		intent.putExtra(EXTRA_SERIAL_ID, serialId);
		context.startService(intent);
	}

	/**
	 * Moves the database lookup off the main thread through TaskExecutor. The package is passed as
	 * the task's only parameter.
	 */
	private void handleInstalledApp(final String pkg)
	{
		LogUtils.i(LOG_TAG, "installed app: " + pkg);

		TaskExecutor.execute(new HandleApkInstalledTask(), new String[] { pkg });
	}


	/**
	 * Finishes a click download once its package is installed. It reports to the ad instance,
	 * deletes the APK, drops the saved record and cancels the notification.
	 */
	class HandleApkInstalledTask extends
			AsyncTask<String, Void, Void> {

		private HandleApkInstalledTask() {
		}

		@Override
		protected Void doInBackground(String... params) {

			// Records come from SaveDownloadItemTask, which runs when a click download completes.
			// Packages installed through other paths find no match.
			List<DownloadEvent> list = DownloadDatabase.getInstance().queryByPackage(params[0]);

			if (list.size() == 0) {
				LogUtils.i(LOG_TAG, "no match item in download complete db, finish.");
			} else {
				// Only the first match is handled. Any other records for the same package stay
				// until a later install event.
				DownloadEvent downloadItem = list.get(0);
				LogUtils.i(LOG_TAG, "match item:" + downloadItem);
				APIBaseAD api = APIBaseAD.getInstance(downloadItem.requestID);
				LogUtils.i(LOG_TAG, "安装完成，当前获取到的实例：" + api + ", serialId : " + downloadItem.requestID);
				// getInstance may return null when no ad instance is kept for that request id. The
				// cleanup below still runs.
				if (api != null)
				{
					api.onDownloadFinish(downloadItem.clickID, downloadItem.requestID, downloadItem.pkg, downloadItem.landingPage);
				}

				File apkFile = new File(downloadItem.apkFile);
				// The delete result is only logged. A failed delete leaves the file on disk and
				// does not stop the record removal.
				LogUtils.i(LOG_TAG, "delete apk file:" + apkFile.getAbsolutePath() + ", result:" + apkFile.delete());
				LogUtils.i(LOG_TAG, "remove match item from db.");
				// Removing the record means a later install of the same package does not report
				// this download again.
				DownloadDatabase.getInstance().delete(downloadItem);
				LogUtils.i(LOG_TAG, "remain downloaditems: " + DownloadDatabase.getInstance().queryAll());

				// downloadID was stored as the decimal text of the notification id. For example,
				// "12345" parses back to 12345. A non-numeric value would throw
				// NumberFormatException.
				notificationManager.cancel(Integer.parseInt(downloadItem.downloadID));
			}

			return null;
		}
	}

	/**
	 * Inserts a completed click download into the "ad" table. The column names and values are
	 * paired by position in the two arrays, so their order must match.
	 */
	class SaveDownloadItemTask extends
			AsyncTask<DownloadEvent, Void, Void> {

		@Override
		protected Void doInBackground(DownloadEvent... params) {

			if (params != null && params.length > 0) {
				LogUtils.i(LOG_TAG, "save download item to db: " + params[0]);
			}
			DownloadDatabase df = DownloadDatabase.getInstance();
			DBUtils.doInsert(APCore.getContext(), df,
					"ad",
					DBUtils.buildContentValues(new String[] { 
							"file",
							"pkg",
							"downloadID",
							"conversion",
							"clickID",
							"requestID"},
							new String[]
							{ 
									params[0].apkFile,
									params[0].pkg, 
									params[0].downloadID,
									params[0].conversion,
									params[0].clickID,
									params[0].requestID
							}));
			
			return null;
		}
	}





	/**
	 * Returning null means the service cannot be bound and works only through startService
	 * Intents.
	 */
	@Nullable
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Reports INSTALL_BEGIN when an ad instance exists for serialId, then launches the installer
	 * either way. The pkg and url parameters are not read.
	 */
	final void startInstall(final String pkg, final String apkFilePath, final String url, final String serialId)
	{
		APIBaseAD api = APIBaseAD.getInstance(serialId);
		LogUtils.i(LOG_TAG, "安装开始，当前获取到的实例：" + api + ", requestID : " + serialId + "，安装文件：" + apkFilePath);
		if (api != null)
		{
			api.trackEvent(APIADTracking.API_TRACK_EVENT.INSTALL_BEGIN, null);
		}
		InstallUtils.installApk(DownloadService.this, new File(apkFilePath));
	}

	/**
	 * Starts a download through the TYPE_RESUME_WEBVIEW branch with only a URL and a landing page,
	 * so no click or serial id is tracked.
	 */
	public static void sendResumeInWebview(Context context, String landingPage, String url)
	{
		LogUtils.d(LOG_TAG, "start resume download in webview.....");
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_TYPE, TYPE_RESUME_WEBVIEW);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_LANDING_PAGE, landingPage);
		context.startService(intent);
	}

	/**
	 * Asks the service to post a tap-to-install notification for an already downloaded file.
	 */
	private static void sendDownloadComplete(Context context, String apkFilePath)
	{
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_TYPE, TYPE_COMPLETED);
		intent.putExtra(EXTRA_FILE, apkFilePath);
		context.startService(intent);
	}

	/**
	 * Same flow as the TYPE_RESUME_WEBVIEW branch, but it also takes appPkg and serialId, which
	 * are used for the failure and install reports. Retry taps from its failure notification go to
	 * the TYPE_RESUME_WEBVIEW branch, without those values.
	 */
	private void startDownloadTask(final String landingPage, final String downloadUrl, final String appPkg, final String serialId)
	{
		LogUtils.i(LOG_TAG, "resume download.");
		File externalCacheDir = getExternalFilesDir(null);
		if (externalCacheDir == null)
		{
			LogUtils.i(LOG_TAG, "download failed: sd card is not avaliable");
			downloadingUrls.remove(downloadUrl);
			ToastUtils.show(
			        this,
				CoreUtils.getResString(APCore.getContext(), "ap_text_download_failed_sdcard_is_not_avaliable"));
			return;
		}
		if (downloadingUrls.contains(downloadUrl))
		{
			return;
		}
		downloadingUrls.add(downloadUrl);
		LogUtils.i(LOG_TAG, "download start>> url：" + downloadUrl);
		final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26)
        {
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
		builder.setContentTitle(
                CoreUtils.getResString(this, "ap_text_downloading"))
                .setContentText(
				        	String.format(
			        				"%s...",
			        				CoreUtils.getResString(this, "ap_text_downloading")))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100, 0, false).setOngoing(false)
                .setSound(null).setVibrate(null);
		final int downloadId[] = new int[1];
		File dir = new File(externalCacheDir.getAbsolutePath() + "/appicsdk_download/");
        // Creates and starts the task in one chain. The returned id becomes the notification id
        // and the request code of every PendingIntent for this download.
        downloadId[0] = FileDownloader.getImpl().create(downloadUrl)
				.setPath(dir.getAbsolutePath(), true)
		        .setListener(new FileDownloadListener() {

					private void showFailureNotification(boolean faild) {
						final Notification.Builder builder;
						if (Build.VERSION.SDK_INT >= 26)
						{
							builder = new Notification.Builder(DownloadService.this, CHANNEL_ID);
						}
						else
						{
							builder = new Notification.Builder(DownloadService.this);
						}
						String title;
						if (faild)
						{
							title = CoreUtils.getResString(APCore.getContext(), "ap_text_download_failed");
						}
						else
						{
							title = CoreUtils.getResString(APCore.getContext(), "ap_text_pause_download");
						}
						builder.setContentTitle(
								title)
								.setContentText(
										CoreUtils.getResString(
												APCore.getContext(), "ap_text_click_resume_download"))
								.setSmallIcon(android.R.drawable.stat_sys_download);
						builder.setProgress(0 ,0, false);
						builder.setOngoing(false);
						Intent intent = new Intent(DownloadService.this, DownloadService.class);
						intent.putExtra(EXTRA_TYPE, TYPE_RESUME_WEBVIEW);
						intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId[0]);
						intent.putExtra(EXTRA_URL, downloadUrl);
						LogUtils.i(LOG_TAG, "download failed: downloadID:" + downloadId[0] + ", downloadUrl: " + downloadUrl);
						if (Build.VERSION.SDK_INT >= 23)
						{
							builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
						}
						else
						{
							builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT));
						}
						if (Build.VERSION.SDK_INT >= 16)
						{
							notificationManager.notify(downloadId[0], builder.build());
						}
						else
						{
							notificationManager.notify(downloadId[0], builder.getNotification());
						}
					}

					@Override
					public void warn(BaseDownloadTask baseDownloadTask) {

					}

					@Override
					public void pending(BaseDownloadTask baseDownloadTask, int soFar, int total) {

					}

					@Override
					public void progress(BaseDownloadTask baseDownloadTask, int soFar, int total) {
						// Same percentage mapping as the other progress handlers: soFar × 100 ÷
						// total on a 100-step bar.
						builder.setProgress(
								100,
								(int) (soFar * 1.0f
										/ total * 100.0f), false);
						if (Build.VERSION.SDK_INT >= 16)
						{
							notificationManager.notify(downloadId[0], builder.build());
						}
						else
						{
							notificationManager.notify(downloadId[0], builder.getNotification());
						}
					}

					@Override
					public void completed(BaseDownloadTask task) {
						String apkFile = task.getTargetFilePath();
						PackageInfo info = ApkUtils.getPackageInfo(DownloadService.this, apkFile);


						if (info == null)
						{
							LogUtils.i(LOG_TAG, "download complete but no vaild apk file return. internal error, report webTrackInfo with downloadUrl appended");
							notificationManager.cancel(downloadId[0]);
							downloadingUrls.remove(downloadUrl);
							// Reports a failure for an unreadable APK using the package and serial
							// id given by the caller, since no package can be read from the file.
							reportError(serialId, appPkg, downloadUrl);
							return;
						}
						else
						{
							LogUtils.i(LOG_TAG, "download complete, downloadID: " + downloadId[0] + ", apkFile: " + apkFile);
							String title = "《" + (String) getPackageManager().getApplicationLabel(info.applicationInfo) + "》" + CoreUtils.getResString(APCore.getContext(), "ap_text_download_complete");
							builder.setContentTitle(
									title)
									.setContentText(
											CoreUtils.getResString(APCore.getContext(), "ap_text_click_to_install"))
									.setSmallIcon(android.R.drawable.stat_sys_download_done)
									.setProgress(0,0,false);
							builder.setAutoCancel(true);
							try
							{
								builder.setLargeIcon(((BitmapDrawable) info.applicationInfo
										.loadIcon(getPackageManager())).getBitmap());
							}
							catch (Exception e)
							{
								CoreUtils.handleExceptions(e);
							}
							Intent intent = new Intent(DownloadService.this, DownloadService.class);
							intent.putExtra(EXTRA_FILE, apkFile);
							intent.putExtra(EXTRA_TYPE, TYPE_INSTALL);
							if (Build.VERSION.SDK_INT >= 23)
							{
								builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
							}
							else
							{
								builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT));
							}

							if (Build.VERSION.SDK_INT >= 16)
							{
								notificationManager.notify(downloadId[0], builder.build());
							}
							else
							{
								notificationManager.notify(downloadId[0], builder.getNotification());
							}

							// Installs right away and clears the URL. Unlike the click path, no
							// INSTALL_BEGIN event is tracked and no database record is saved.
							InstallUtils.installApk(DownloadService.this, new File(apkFile));

							downloadingUrls.remove(downloadUrl);
						}

						String pkg = info.packageName;
						DownloadEvent downloadItem = new DownloadEvent();
						downloadItem.pkg = pkg;
						downloadItem.landingPage = landingPage;
						downloadItem.downloadingUrls = downloadingUrls;
						reportInstallResult(serialId, downloadItem, false);
					}


					@Override
					public void paused(BaseDownloadTask task,
							int soFarBytes, int totalBytes) {
						LogUtils.i(LOG_TAG, "download be paused...");
						downloadingUrls.remove(downloadUrl);
						showFailureNotification(false);
					}

					@Override
					public void error(BaseDownloadTask task, Throwable e) {
						LogUtils.i(LOG_TAG, "download error, msg: " + e.getMessage());
						downloadingUrls.remove(downloadUrl);

						showFailureNotification(true);
					}

				}).start();
		Intent pauseIntent = new Intent(this, DownloadService.class);
		pauseIntent.putExtra(EXTRA_TYPE, TYPE_PAUSE);
		pauseIntent.putExtra(EXTRA_DOWNLOAD_ID, downloadId[0]);
		pauseIntent.putExtra(EXTRA_URL, downloadUrl);
		if (Build.VERSION.SDK_INT >= 23)
		{
			builder.setContentIntent(PendingIntent.getService(this, downloadId[0], pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		else
		{
			builder.setContentIntent(PendingIntent.getService(this, downloadId[0], pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		if (Build.VERSION.SDK_INT >= 16)
		{
			notificationManager.notify(downloadId[0], builder.build());
		}
		else
		{
			notificationManager.notify(downloadId[0], builder.getNotification());
		}
		LogUtils.i(LOG_TAG,"download ID :"+downloadId[0]);
	}

	/**
	 * Builds a new builder and returns without posting anything when the file cannot be read as an
	 * APK.
	 */
	private void showInstallNotification(String apkFile)
	{
	    final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26)
        {
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
		PackageInfo info = ApkUtils.getPackageInfo(DownloadService.this, apkFile);

		if (info == null)
		{
			LogUtils.i(LOG_TAG, "somehow can't get the application info from the downloaded file, maybe it's not a apk file?");
			return;
		}
		builder.setContentTitle(
				"《" + (String) getPackageManager().getApplicationLabel(info.applicationInfo) + "》" + CoreUtils.getResString(APCore.getContext(), "ap_text_download_complete"))
				.setContentText(
						CoreUtils.getResString(APCore.getContext(), "ap_text_click_to_install"))
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setProgress(0,0,false);
		builder.setAutoCancel(true);
		try
		{
			builder.setLargeIcon(((BitmapDrawable) info.applicationInfo
					.loadIcon(getPackageManager())).getBitmap());
		}
		catch (Exception e)
		{
			CoreUtils.handleExceptions(e);
		}
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra(EXTRA_FILE, apkFile);
		intent.putExtra(EXTRA_TYPE, TYPE_INSTALL);
		if (Build.VERSION.SDK_INT >= 23)
		{
			// Uses a random request code, so each install notification gets its own PendingIntent
			// and does not overwrite the extras of another.
			builder.setContentIntent(PendingIntent.getService(DownloadService.this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		else
		{
			builder.setContentIntent(PendingIntent.getService(DownloadService.this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}

		if (Build.VERSION.SDK_INT >= 16)
		{
			// The APK path is the tag and 10086 is a fixed id. The tag-and-id pair gives one
			// notification per file, and reposting for the same file replaces it.
			notificationManager.notify(apkFile, 10086, builder.build());
		}
		else
		{
			notificationManager.notify(apkFile, 10086, builder.getNotification());
		}
	}


	/**
	 * The library pauses the task by id, which leads to its paused callback. The URL is removed
	 * here too, so a new start is accepted even before that callback runs.
	 */
	private void pauseDownload(int downloadID, String downloadUrl)
	{
		LogUtils.i(LOG_TAG, "pauseDownload...：" + downloadID);
		FileDownloader.getImpl().pause(downloadID);
		downloadingUrls.remove(downloadUrl);
	}


	/**
	 * Download path tied to an ad click. Besides notifications, it reports resume, pause and error
	 * events, records the completed download for the installed-app lookup, and tracks the install
	 * start.
	 */
	private void startDownloadWithClick(final String landingPage, final String downloadUrl, final String appPkg, final String serialId, final String clickID)
	{
		File externalCacheDir = getExternalFilesDir(null);
		if (externalCacheDir == null)
		{
			LogUtils.i(LOG_TAG, "download failed: sd card is not avaliable");
			downloadingUrls.remove(downloadUrl);
			ToastUtils.show(
			        this,
				CoreUtils.getResString(APCore.getContext(), "ap_text_download_failed_sdcard_is_not_avaliable"));
			return;
		}
		if (downloadingUrls.contains(downloadUrl))
		{
			return;
		}
		downloadingUrls.add(downloadUrl);
		LogUtils.i(LOG_TAG, "download start>> url：" + downloadUrl + "，clickID；" + clickID);

		final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26)
        {
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
		builder.setContentTitle(
                CoreUtils.getResString(this, "ap_text_downloading"))
                .setContentText(
                					String.format(
                							"%s...",
                							CoreUtils.getResString(this, "ap_text_downloading")))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100, 0, false).setOngoing(false)
                .setSound(null).setVibrate(null);		
		final int downloadId[] = new int[1];
		File dir = new File(externalCacheDir.getAbsolutePath() + "/appicsdk_download/");
        downloadId[0] = FileDownloader.getImpl().create(downloadUrl)
				.setPath(dir.getAbsolutePath(), true)
		        .setListener(new FileDownloadListener() {

					private void showFailureNotification(boolean faild) {
						final Notification.Builder builder;
						if (Build.VERSION.SDK_INT >= 26)
						{
							builder = new Notification.Builder(DownloadService.this, CHANNEL_ID);
						}
						else
						{
							builder = new Notification.Builder(DownloadService.this);
						}
						String title;
						if (faild)
						{
							title = CoreUtils.getResString(APCore.getContext(), "ap_text_download_failed");
						}
						else
						{
							title = CoreUtils.getResString(APCore.getContext(), "ap_text_pause_download");
						}
						builder.setContentTitle(
								title)
								.setContentText(
										CoreUtils.getResString(
												APCore.getContext(), "ap_text_click_resume_download"))
								.setSmallIcon(android.R.drawable.stat_sys_download);
						builder.setProgress(0 ,0, false);
						builder.setOngoing(false);
						Intent intent = new Intent(DownloadService.this, DownloadService.class);
						// The retry Intent goes back to TYPE_START with the click id and serial
						// id. A tapped retry therefore restarts through this method and keeps
						// reporting to the same ad instance. The landing page and package are not
						// carried.
						intent.putExtra(EXTRA_TYPE, TYPE_START);
						intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId[0]);
						intent.putExtra(EXTRA_URL, downloadUrl);
						intent.putExtra(EXTRA_CLICK_ID, clickID);
						intent.putExtra(EXTRA_SERIAL_ID, serialId);
						LogUtils.i(LOG_TAG, "download failed: downloadID:" + downloadId[0] + ", downloadUrl: " + downloadUrl + ", clickID: " + clickID);
						if (Build.VERSION.SDK_INT >= 23)
						{
							builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
						}
						else
						{
							builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT));
						}
						if (Build.VERSION.SDK_INT >= 16)
						{
							notificationManager.notify(downloadId[0], builder.build());
						}
						else
						{
							notificationManager.notify(downloadId[0], builder.getNotification());
						}
					}

					@Override
					public void warn(BaseDownloadTask baseDownloadTask) {

					}

					@Override
					public void pending(BaseDownloadTask baseDownloadTask, int soFar, int total){
						// the first pending is the initial start; later ones are resumes
						if (resumeFlags.get(downloadUrl) != null && resumeFlags.get(downloadUrl))
						{
							LogUtils.d(LOG_TAG, "report resume download....");
							reportResume(appPkg, downloadUrl, serialId, soFar);
						}
						else
						{
							resumeFlags.put(downloadUrl, true);
						}
					}

					@Override
					public void progress(BaseDownloadTask baseDownloadTask, int soFar, int total) {
						// Same percentage mapping as the other progress handlers; the pause
						// notification keeps this builder's bar.
						builder.setProgress(
								100,
								(int) (soFar * 1.0f
										/ total * 100.0f), false);
						if (Build.VERSION.SDK_INT >= 16)
						{
							notificationManager.notify(downloadId[0], builder.build());
						}
						else
						{
							notificationManager.notify(downloadId[0], builder.getNotification());
						}
					}

					@Override
					public void completed(BaseDownloadTask task) {
						String apkFile = task.getTargetFilePath();
						PackageInfo info = ApkUtils.getPackageInfo(DownloadService.this, apkFile);


						if (info == null)
						{
							// Unlike the other paths, an unreadable APK here only cancels the
							// notification and frees the URL. No failure is reported and
							// resumeFlags keeps its entry.
							LogUtils.i(LOG_TAG, "download complete but no vaild apk file return. internal error, cancel notification and no further action.");
							notificationManager.cancel(downloadId[0]);
							downloadingUrls.remove(downloadUrl);
							return;
						}
						else
						{
							LogUtils.i(LOG_TAG, "download complete, downloadID: " + downloadId[0] + ", apkFile: " + apkFile);
							String title = "《" + (String) getPackageManager().getApplicationLabel(info.applicationInfo) + "》" + CoreUtils.getResString(APCore.getContext(), "ap_text_download_complete");
							builder.setContentTitle(
									title)
									.setContentText(
											CoreUtils.getResString(APCore.getContext(), "ap_text_click_to_install"))
									.setSmallIcon(android.R.drawable.stat_sys_download_done)
									.setProgress(0,0,false);
							builder.setAutoCancel(true);
							try
							{
								builder.setLargeIcon(((BitmapDrawable) info.applicationInfo
										.loadIcon(getPackageManager())).getBitmap());
							}
							catch (Exception e)
							{
								CoreUtils.handleExceptions(e);
							}
							Intent intent = new Intent(DownloadService.this, DownloadService.class);
							intent.putExtra(EXTRA_FILE, apkFile);
							intent.putExtra(EXTRA_TYPE, TYPE_INSTALL);
							if (Build.VERSION.SDK_INT >= 23)
							{
								builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
							}
							else
							{
								builder.setContentIntent(PendingIntent.getService(DownloadService.this, downloadId[0], intent, PendingIntent.FLAG_UPDATE_CURRENT));
							}

							if (Build.VERSION.SDK_INT >= 16)
							{
								notificationManager.notify(downloadId[0], builder.build());
							}
							else
							{
								notificationManager.notify(downloadId[0], builder.getNotification());
							}
						}

						// Builds the full event, with file, package, numeric id as text, click id
						// and request id, because both the completion report and the saved record
						// need it.
						String pkg = info.packageName;

						DownloadEvent downloadItem = new DownloadEvent();
						downloadItem.apkFile = apkFile;
						downloadItem.pkg = pkg;
						downloadItem.downloadID = String.valueOf(downloadId[0]);
						downloadItem.clickID = clickID;
						downloadItem.requestID = serialId;
						downloadItem.landingPage = landingPage;
						downloadItem.downloadingUrls = downloadingUrls;
						// needClickId is true, so trackDownloadComplete receives the whole event,
						// including the click id.
						reportInstallResult(serialId, downloadItem, true);
						// Goes through startInstall, so INSTALL_BEGIN is tracked for this serial
						// id before the installer opens.
						startInstall(info.packageName, apkFile, downloadUrl, serialId);
						// The record is saved on a background task, so the insert may finish after
						// the URL is freed below.
						TaskExecutor.execute(new SaveDownloadItemTask(), new DownloadEvent[] { downloadItem });

						downloadingUrls.remove(downloadUrl);
						// Clearing the flag makes the next download of this URL start as a first
						// start, not a resume.
						resumeFlags.remove(downloadUrl);
					}


					@Override
					public void paused(BaseDownloadTask task,
							int soFarBytes, int totalBytes) {
						LogUtils.i(LOG_TAG, "download be paused...");
						// Reports the pause with bytes so far before freeing the URL and showing
						// the resume notification.
						reportProgress(appPkg, downloadUrl, serialId, soFarBytes, totalBytes);
						downloadingUrls.remove(downloadUrl);
						showFailureNotification(false);
					}

					@Override
					public void error(BaseDownloadTask task, Throwable e) {
						LogUtils.i(LOG_TAG, "download error, msg: " + e.getMessage()+"---->");
						downloadingUrls.remove(downloadUrl);
						// Clearing the flag means the first pending callback of a retry counts as
						// a fresh start, not a resume.
						resumeFlags.remove(downloadUrl);
						reportError(serialId, appPkg, downloadUrl);
						showFailureNotification(true);
					}

				}).start();
		// The pause Intent also carries the click id, but the TYPE_PAUSE branch reads only the id
		// and the URL.
		Intent pauseIntent = new Intent(this, DownloadService.class);
		pauseIntent.putExtra(EXTRA_TYPE, TYPE_PAUSE);
		pauseIntent.putExtra(EXTRA_DOWNLOAD_ID, downloadId[0]);
		pauseIntent.putExtra(EXTRA_URL, downloadUrl);
		pauseIntent.putExtra(EXTRA_CLICK_ID, clickID);
		if (Build.VERSION.SDK_INT >= 23)
		{
			builder.setContentIntent(PendingIntent.getService(this, downloadId[0], pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		else
		{
			builder.setContentIntent(PendingIntent.getService(this, downloadId[0], pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		if (Build.VERSION.SDK_INT >= 16)
		{
			notificationManager.notify(downloadId[0], builder.build());
		}
		else
		{
			notificationManager.notify(downloadId[0], builder.getNotification());
		}
		LogUtils.i(LOG_TAG, "download ID :"+ downloadId[0]);
	}

	/**
	 * Reports a download_failed status for the package and URL. It does nothing when no ad
	 * instance exists for the request id.
	 */
	private static void reportError(String requestId, String appPkg, String downloadUrl)
	{
		APIBaseAD api = APIBaseAD.getInstance(requestId);
		if (api != null)
		{
			api.trackDownloadStatus(appPkg, downloadUrl, "download_failed");
		}
	}

	/**
	 * Chooses between trackDownloadComplete, for click downloads with the full event, and
	 * onDownloadEvent, for the other paths. Nothing is sent when no instance exists.
	 */
	private static void reportInstallResult(String requestId, DownloadEvent downloadItem, boolean needClickId)
	{
		APIBaseAD api = APIBaseAD.getInstance(requestId);
		if (api != null)
		{
			if (needClickId)
			{
				api.trackDownloadComplete(downloadItem);
			}
			else
			{
				api.onDownloadEvent(downloadItem);
			}
		}
	}

	/**
	 * Passes the bytes downloaded so far as the pause progress. The total is only written to the
	 * log.
	 */
	private static void reportProgress(String appPkg, String downloadUrl, String requestId, int sofar, int total)
	{
		APIBaseAD api = APIBaseAD.getInstance(requestId);
		if (api != null)
		{
			LogUtils.w(LOG_TAG, "sofar = " + sofar + ", total = " + total + ", progress  = " + sofar);
			api.trackDownloadPause(appPkg, downloadUrl, sofar);
		}
	}

	/**
	 * The int byte count from the pending callback widens to this float parameter unchanged. For
	 * example, 2,500,000 bytes arrives as 2500000.0.
	 */
	private static void reportResume(String appPkg, String downloadUrl, String requestId, float progress)
	{
		APIBaseAD api = APIBaseAD.getInstance(requestId);
		if (api != null)
		{
			api.trackResumeDownload(appPkg, downloadUrl, progress);
		}
	}
}
