/*
 * Turns the download engine's callbacks for one task into a status-bar notification and into
 * download events. While the download runs it shows an ongoing progress notification with pause,
 * continue and cancel buttons. It forwards start, progress, stop, cancel and finish events to
 * DownloadEventDispatcher. On completion it starts the APK install and replaces the progress
 * notification with a tappable finished one. setupNotification must run first, because it creates
 * the NotificationManager, the channel and the progress builder and stores the url, name and path
 * that later callbacks read. infoReady then records the total size that progress divides by, and
 * an icon loaded in the background arrives through onBitmapReady.
 */
package com.galtedor.adsdk.download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galtedor.adsdk.InstallAppDialogActivity;
import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.SizeFormatter;
import com.galtedor.adsdk.comm.image.NotificationIconTask;
import com.galtedor.okdownload.DownloadListener;
import com.galtedor.okdownload.DownloadStatusHolder;
import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.EndCause;
import com.galtedor.adsdk.comm.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class DownloadNotifier extends DownloadListener implements NotificationIconTask.IconCallback {
	private Context context;
	private NotificationCompat.Builder progressBuilder;
	private NotificationCompat.Builder builder;
	private NotificationCompat.Action pauseAction;
	public NotificationManager notificationManager;
	/**
	 * Held weakly, so the finish notification gets a large icon only if the bitmap is still
	 * reachable when the download completes.
	 */
	private WeakReference<Bitmap> iconRef;

	private String savePath;
	private String fileName;
	private String taskName;
	private String url;
	/**
	 * Total length set by infoReady; it stays 0 until infoReady has run.
	 */
	private int totalBytes;
	private int iconSize = 100;
	/**
	 * Read once from the SDK settings and cleared on the first taskStart, so one notifier shows
	 * the start toast at most once.
	 */
	private boolean showToast = false;
    public DownloadNotifier(Context context){
        this.context = context.getApplicationContext();
        // Replaces the 100 default with 50 dp converted to pixels, the size the icon is loaded at.
        iconSize = DensityUtils.dp2px(context,50.0F);
		showToast = GaltedorSDK.getInstance().isShowDownloadToast();
    }

	/**
	 * Request code is the current uptime in milliseconds, so calls made at different moments get
	 * different request codes and their extras are not merged into an earlier PendingIntent for
	 * the same target. On Android 12 and later FLAG_MUTABLE is tried first; if that throws, the
	 * FLAG_UPDATE_CURRENT call below is used.
	 */
	@SuppressLint("WrongConstant") 
	private PendingIntent getActivityPendingIntent(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			try {
				return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The progress notification is posted under the task id, but the finish notification uses an
	 * id derived from the url, so the two ids can differ and the cancel is needed to remove the
	 * old one. Tapping the result opens InstallAppDialogActivity with the save path, title,
	 * package name and APK path; every failure is only printed.
	 */
	private void showFinishNotification(final int taskId, final String pkgName, final String apkPath) {
		try {
			this.notificationManager.cancel(taskId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Created once per notifier and reused afterwards, on the same savePath-derived
			// channel as the progress notification.
			if (builder == null) {
				builder = new NotificationCompat.Builder(context);
				String channelId = IntentUtils.getChannelId(savePath);
				builder.setOnlyAlertOnce(true).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH)
				.setSmallIcon(R.drawable.mh_sdk_status_download);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder.setChannelId(channelId);
				}
			}
					
			if (builder != null) {
				if (this.iconRef != null) {
					Bitmap bitmap = this.iconRef.get();
					if (bitmap != null) {
						builder.setLargeIcon(bitmap);
					}
				}
				String completeTitle = context.getResources().getString(R.string.mh_download_complete_content, taskName);
				int notifyId = IntentUtils.getNotifyId(this.url);
				LogUtil.info("MhDownload", "download finish NotifyId=" + notifyId +"   url="+url);
				builder.setContentTitle(completeTitle);
				builder.setContentText(context.getResources().getString(R.string.mh_download_finish_install));
				Intent intent = InstallAppDialogActivity.createIntent(context, notifyId, savePath, completeTitle, pkgName, apkPath);
				PendingIntent pi = getActivityPendingIntent(intent);
				// Unlike the progress notification, this one can be swiped away and dismisses
				// itself when tapped.
				builder.setOngoing(false);
				builder.setAutoCancel(true);
				builder.setContentIntent(pi);
				try {
					notificationManager.notify(notifyId, builder.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	

	 /**
	  * Same request-code and flag scheme as getActivityPendingIntent, used for the broadcast
	  * receivers behind the notification buttons.
	  */
	 @SuppressLint("WrongConstant") 
	private PendingIntent getBroadcastPendingIntent(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			try {
				return PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	 
	public NotificationCompat.Builder getProgressBuilder() {
		return progressBuilder;
	}

	/**
	 * Must be called before the download callbacks, since progress and the finish notification use
	 * the manager, builder and fields set here. notifyId goes into every button intent so the
	 * receivers can address this notification.
	 */
	public void setupNotification(final int notifyId, final String url, final String name, final String path,
								  final String fileName) {

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		this.url = url;
		this.taskName = name;
		this.fileName = fileName;
		this.savePath = path;
		String channelId = IntentUtils.getChannelId(path);
		// Channels exist only from Android 8.0; creating a channel whose id already exists with
		// the same values changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, "下载",
					NotificationManager.IMPORTANCE_HIGH);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.GREEN);
			notificationManager.createNotificationChannel(mChannel);
		}
		progressBuilder = new NotificationCompat.Builder(context);

		String statusText = context.getString(R.string.mh_downloading_title);
		// The icon is loaded only when a save path is given; the bitmap comes back later through
		// onBitmapReady.
		if (!TextUtils.isEmpty(path)) {
			NotificationIconTask innerTask = new NotificationIconTask(this, progressBuilder, iconSize, iconSize);
			innerTask.loadIcon(path);
		}

		progressBuilder.setOnlyAlertOnce(true).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH)
		.setContentTitle(statusText +name)
		.setContentText(statusText)
		.setSmallIcon(R.drawable.mh_sdk_status_download);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			progressBuilder.setChannelId(channelId);
		}
		
		// Each button intent carries the url and notify id; pause and continue also pass the file
		// name, cancel does not. Buttons are added in the order pause, continue, cancel.
		Intent pauseIntent = new Intent();
		pauseIntent.setClass(context, NotificationPauseReceiver.class);
		pauseIntent.putExtra("download_notify_file_name", fileName);
		pauseIntent.putExtra("download_url", url);
		pauseIntent.putExtra("download_notify_id", notifyId);
		PendingIntent pausePI = getBroadcastPendingIntent(pauseIntent);
		pauseAction = new NotificationCompat.Action.Builder(0 , context.getString(R.string.mh_dialog_bt_pause), pausePI).build();
		progressBuilder.addAction(pauseAction);
		
		Intent startIntent = new Intent();
		startIntent.setClass(context, NotificationReceiver.class);
		startIntent.putExtra("download_notify_file_name", fileName);
		startIntent.putExtra("download_url", url);
		startIntent.putExtra("download_notify_id", notifyId);
		PendingIntent startPI = getBroadcastPendingIntent(startIntent);

		NotificationCompat.Action continueAction= new NotificationCompat.Action.Builder(0 , context.getString(R.string.mh_download_name), startPI).build();
		progressBuilder.addAction(continueAction);
		
		Intent cancelIntent = new Intent();
		cancelIntent.setClass(context, NotificationCancelReceiver.class);
		cancelIntent.putExtra("download_url", url);
		cancelIntent.putExtra("download_notify_id", notifyId);
		PendingIntent cancelPI = getBroadcastPendingIntent(cancelIntent);
		NotificationCompat.Action cancelAction= new NotificationCompat.Action.Builder(0 , context.getString(R.string.mh_dialog_bt_cancel), cancelPI).build();
		progressBuilder.addAction(cancelAction);
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		// A null bitmap is ignored, keeping any icon stored earlier.
		if (bitmap != null) {
			iconRef = new WeakReference<Bitmap>(bitmap);
		}
	}
	
	@Override
	public void taskStart(@NonNull DownloadTask task) {
		LogUtil.info("MhDownload","---taskStart---");
		DownloadEventDispatcher.getInstance().notifyDownloadStart(task.getUrl(),"");
		// The flag is cleared before posting, so a later taskStart on this notifier does not toast
		// again; the toast itself runs on the main thread through DownloadManager.
		if(showToast){
			showToast = false;
			DownloadManager.getInstance().postToMainThread(new Runnable() {
				public void run() {
					try {
						Toast.makeText(context, context.getResources().getString(R.string.mh_start_download_title,taskName), Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@SuppressLint("StringFormatMatches")
	@Override
	public void progress(@NonNull DownloadTask task, long currentOffset, long speed) {
		// Percent is computed in float, e.g. 512000 of 2048000 bytes gives 512000 / 2048000 * 100
		// = 25. While totalBytes is still 0, a positive offset yields infinity, which the int cast
		// turns into Integer.MAX_VALUE and the min below caps at 100; offset 0 yields NaN, which
		// casts to 0.
		float perr = currentOffset;
		int percent = (int) (perr / totalBytes * 100);
		LogUtil.info("MhDownload", "progress " + currentOffset + "   percent==" + percent);
		percent = Math.min(percent,100);
		DownloadEventDispatcher.getInstance().notifyProgress(task.getUrl(),percent);
		// The dispatcher gets the percent even before setupNotification; the notification updates
		// only once the builder exists, and is posted under the task id that
		// showFinishNotification later cancels.
		if (progressBuilder != null) {
			progressBuilder.setContentText(String.format(context.getString(R.string.mh_downloading_content),
					 SizeFormatter.format(currentOffset),SizeFormatter.format(totalBytes)));

			progressBuilder.setProgress(totalBytes, (int) currentOffset, false);

			try {
				notificationManager.notify(task.getId(), progressBuilder.build());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	@Override
	public void infoReady(@NonNull DownloadTask task, long totalLength, boolean fromBreakpoint) {
		LogUtil.info("MhDownload", "infoReady " + totalLength +" "+fromBreakpoint);
		// Used by progress as the percent divisor and as the progress bar maximum.
		totalBytes = (int) totalLength;
	}
	
	@Override
	public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
		LogUtil.info("MhDownload", "taskEnd " + cause + " " + realCause);
		// Only COMPLETED, ERROR and CANCELED send events; the other causes just log.
		switch (cause) {
		case COMPLETED:
			LogUtil.info("MhDownload", "download  COMPLETED ");
			// Reports 100 percent before the finished event, then starts the install, persists the
			// task with its package name and shows the finish notification, in that order.
			DownloadEventDispatcher.getInstance().notifyProgress(task.getUrl(),100);//回调下载完成率
			DownloadEventDispatcher.getInstance().notifyDownloadFinished(task.getUrl());
			if (this.context == null) {
				LogUtil.error("DownloadListener", "context == nul ");
				return;
			}
			// The package name read from the downloaded APK is reused for the install intent, the
			// persisted record and the finish notification.
			String pkgName = ApkInstaller.getPackageName(this.context, task.getFile().getAbsolutePath());
			Intent autoInstallItent = ApkInstaller.getInstallIntent(context, pkgName, task.getFile());
			ApkInstaller.startInstall(context, pkgName, autoInstallItent);

			LogUtil.info("DownloadListener", "file = " + task.getFile());
			LogUtil.info("DownloadListener", "taskEnd, done " + DownloadStatusHolder.isCompleted(task));
			DownloadManager.getInstance().persistTaskInfo(task,pkgName,task.getId());
			showFinishNotification(task.getId(), pkgName, task.getFile().getAbsolutePath());
			break;
		case SAME_TASK_BUSY:
			LogUtil.info("DownloadListener", "taskEnd SAME_TASK_BUSY ");
			LogUtil.info("MhDownload", "taskEnd SAME_TASK_BUSY  " );
			break;
		case ERROR:
			DownloadEventDispatcher.getInstance().notifyStop(task.getUrl());
			LogUtil.info("MhDownload", "taskEnd error mFileName = " + fileName );
			break;
		case FILE_BUSY:
			LogUtil.info("DownloadListener", "taskEnd FILE_BUSY");
			LogUtil.info("MhDownload", "taskEnd FILE_BUSY");
			break;
		case CANCELED:
			LogUtil.info("MhDownload", "taskEnd, canceled  id=="+task.getId());
			// A deleted task is reported as canceled and loses both its notification and its
			// TaskManager entry; any other cancel is reported as a stop.
			if(DownloadManager.getInstance().isTaskDeleted(task)){
				DownloadEventDispatcher.getInstance().notifyCancel(task.getUrl(),"");
				DownloadManager.getInstance().removeNotification(task.getId());
				TaskManager.getInstance().removeTask(task);
			}else {
				DownloadEventDispatcher.getInstance().notifyStop(task.getUrl());
			}
			LogUtil.info("MhDownload", "taskEnd, canceled");
			break;
		case PRE_ALLOCATE_FAILED:
			LogUtil.info("DownloadListener", "taskEnd PRE_ALLOCATE_FAILED");
		    LogUtil.info("MhDownload", "taskEnd PRE_ALLOCATE_FAILE");
			break;
		default:
			break;
		}
	}

	@Override
	public void connectStart(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> responseHeaderFields) {
		LogUtil.info("MhDownload","---connectStart---");
	}

}
