/*
 * A single shared broadcast receiver turns this app's download broadcasts into JSON status events
 * for one BookDownloadListener and forwards them to a CustomWebView that it holds weakly. register
 * subscribes the shared instance to eight download actions without exporting it, and unregister
 * removes it. onReceive hands each broadcast to the listener first, then either reports package
 * status for Install or forwards the extras to the web view.
 */
package com.torbedor.iReader.fileDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import app.callalor.JsBridgeActions;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DownloadReceiver extends BroadcastReceiver {
	private BookDownloadListener listener;

	/**
	 * Uptime in ms of the last forwarded Change event; one field serves every book, so progress
	 * from different books shares a single throttle.
	 */
	protected long lastProgressTime;
	
	
	private static DownloadReceiver instance;

	/**
	 * Creates the instance lazily on first call, rechecking under the class lock.
	 */
	public static final DownloadReceiver getInstance() {
		if (instance == null) {
			synchronized (DownloadReceiver.class) {
				if (instance == null) {
					instance = new DownloadReceiver();
				}
				return instance;
			}
		}
		return instance;
	}
	
	private WeakReference<CustomWebView> webViewRef = null;
	private DownloadReceiver() {
		
	}

	/**
	 * Synchronized so concurrent calls read and update lastProgressTime one at a time.
	 */
	private synchronized void dispatchDownloadEvent(String action, Bundle bundle){
		// Broadcasts without a nonzero "bookid" extra never reach the listener. A null bundle
		// is treated as having no "bookid".
		final int bookID = bundle == null ? 0 : bundle.getInt("bookid", 0);
		if (bookID == 0)
			return;
		
		if (StringUtil.isEmpty(action))
			return;
		// Example: a Start broadcast with bookid 7 yields {"bookId":7,"status":"download_start"}.
		// Actions matched by none of these branches, such as Install, still reach the listener
		// with only bookId set.
		JSONObject json = new JSONObject();
		try {
			json.put("bookId", bookID);
			if (action.equals("com.torbedor.iReader.download.Cancel")) {
				json.put("status", "download_cancel");
			} else if (action.equals("com.torbedor.iReader.download.Wait")) {
				json.put("status", "download_wait");
			} else if (action.equals("com.torbedor.iReader.download.Start")) {
				json.put("status", "download_start");
			} else if (action.equals("com.torbedor.iReader.download.Pause")) {
				json.put("status", "download_pause");
			} else if (action.equals("com.torbedor.iReader.download.Error")) {
				json.put("status", "download_error");
			} else if (action.equals("com.torbedor.iReader.download.Finish")) {
				json.put("status", "download_finish");
			} 
					
else if (action.equals("com.torbedor.iReader.download.Change")) {
				float percent = bundle.getFloat("percent", 0.0f);
				json.put("status", "download_change");
				json.put("data", percent);
	
				// progress events are throttled to one per 500 ms
				long currentTime = SystemClock.uptimeMillis();
				// With the last event at 1000 ms, one at 1500 is dropped and one at 1501 is sent.
				if (currentTime <= lastProgressTime + 500) {
					return;
				} else {
					lastProgressTime = currentTime;
				}
			}
		
			BookDownloadListener tmp_listener = getListener();
			if (tmp_listener != null)
				tmp_listener.onStatusChanged(json);

		} catch (Exception e) {
		}
	}


	public final void register(Context context) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.torbedor.iReader.download.Wait");
			intentFilter
					.addAction("com.torbedor.iReader.download.Start");
			intentFilter
					.addAction("com.torbedor.iReader.download.Pause");
			intentFilter
					.addAction("com.torbedor.iReader.download.Error");
			intentFilter
					.addAction("com.torbedor.iReader.download.Finish");
			intentFilter
					.addAction("com.torbedor.iReader.download.Cancel");
			intentFilter
					.addAction("com.torbedor.iReader.download.Change");
			intentFilter
					.addAction("com.torbedor.iReader.download.Install");

			// The static instance is registered, which is this object, since the constructor is
			// private and getInstance is its only creator.
			context.registerReceiver(instance, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (StringUtil.isEmpty(action)) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if(getListener()!=null){
			dispatchDownloadEvent(action , bundle);
		}
		// Install needs a live web view and a packageName extra, or it stops here; other actions
		// reach the web view only when they carry extras.
		if (action.equals("com.torbedor.iReader.download.Install")) {
			if(webViewRef == null || webViewRef.get() == null)
				return;
			String packageName = intent.getStringExtra("packageName");
			if (StringUtil.isEmpty(packageName))
				return;
			JsBridgeActions.pluginDownloadHandler.sendPackageStatus(webViewRef.get(), packageName);
		}else if(bundle != null && webViewRef != null && webViewRef.get() != null){
			JsBridgeActions.dispatchDownloadCallback(webViewRef.get() ,action ,bundle);
		}
	}

	public final void unregister(Context context) {
		if (instance == null)
			return;
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is printed and ignored.
			context.unregisterReceiver(instance);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private synchronized BookDownloadListener getListener() {
		return listener;
	}

	public synchronized void setListener(BookDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * A weak reference lets the web view be collected while this singleton lives on; afterwards
	 * get() returns null and web view forwarding stops.
	 */
	public void setWebView(CustomWebView view) {
		webViewRef = new WeakReference<CustomWebView>(view);
	}


}
