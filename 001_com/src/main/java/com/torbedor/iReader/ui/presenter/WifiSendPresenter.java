/*
 * Tracks, for each sending device, the file names it has announced that have not yet arrived, and
 * imports each arriving file into the bookshelf. A receiver registered in onCreate and removed in
 * onDestroy updates deviceFileLists on three broadcasts. isIdle reports true when no device has a
 * pending name. Each arriving file is imported, sent to APP as a message with what 213 and its
 * name as obj, removed from its sender's pending list, and shown by the activity.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import app.bookfile.BookshelfImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WifiSendPresenter extends BasePresenter<WifiSendActivity> {
	/**
	 * Maps a device to its pending file names. Both update helpers drop a device whose list is
	 * null or empty, and a client-exit broadcast drops it outright.
	 */
	private HashMap<String,ArrayList<String>> deviceFileLists = new HashMap<>();
	
	public WifiSendPresenter(WifiSendActivity t) {
		super(t);
	}

	/**
	 * An unknown device is ignored, and only the first matching name is removed. For example,
	 * device A holding [x, y] keeps [y] after x arrives and is dropped when y arrives.
	 */
	private void removeDeviceFile(String devices, String fileName) {
		ArrayList<String> fileLists = deviceFileLists.get(devices);
		if (fileLists != null) {
			fileLists.remove(fileName);
			if (fileLists.size() == 0)
				deviceFileLists.remove(devices);
		}
	}
	
	/**
	 * A null or empty list clears the device. Otherwise the announced list object replaces the
	 * device's previous list.
	 */
	private void updateDeviceFileList(String devices, ArrayList<String> filelists) {
		if (filelists == null || filelists.isEmpty())
			deviceFileLists.remove(devices);
		else
			deviceFileLists.put(devices, filelists);
	}
	
	/**
	 * Adds up the pending names across all devices. For example, {A: [x], B: [y, z]} gives 3, so
	 * the result is false.
	 */
	public boolean isIdle() {
		int length = 0;
		Iterator<ArrayList<String>> it = deviceFileLists.values().iterator();
		while (it.hasNext()) {
			length += it.next().size();
		}
		if (length == 0)
			return true;
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			// ACTION_WIFI_CLIENT_EXIT is in this filter so that a departing device's pending list
			// is removed in onReceive.
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_WIFI_CLIENT_EXIT");
			filter.addAction("ACTION_WIFI_RECEIVE_FILE");
			filter.addAction("ACTION_WIFI_RECEIVE_FILELIST");
			ActionManager.registerBroadcastReceiver(actionReceiver, filter);
	}

	@Override
	public void onDestroy() {
			ActionManager.unregisterBroadcastReceiver(actionReceiver);
	}
	
	private ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			// Broadcasts are dropped while there is no view, so the pending lists are not updated
			// then either.
			if (getView() == null)
				return;
			String action = data.getAction();
			switch (action) {
			case "ACTION_WIFI_CLIENT_EXIT":
				String devices = data.getStringExtra("device");
				deviceFileLists.remove(devices);
				break;
			case "ACTION_WIFI_RECEIVE_FILELIST":
				devices = data.getStringExtra("device");
				ArrayList<String> filelists = data.getStringArrayListExtra("list");
				updateDeviceFileList(devices, filelists);
				break;
			case "ACTION_WIFI_RECEIVE_FILE":
				// The file is imported from the file extra, marked selected. The pending entry is
				// removed by the clientFileName extra, while the activity is shown the fileName
				// extra.
				BookshelfImporter importer=new BookshelfImporter();
				String filepath = data.getStringExtra("file");
				FileItem fileItem = new FileItem(new File(filepath));
				fileItem.mSelected=true;
				 importer.importBook(fileItem, true, false);
				Message msg = new Message();
				msg.what = 213;
				msg.obj = fileItem.mFileName;
				APP.sendMessage(msg);
				devices = data.getStringExtra("device");
				String fileName = data.getStringExtra("clientFileName");
				removeDeviceFile(devices, fileName);
				getView().expandAndShowFile(data.getStringExtra("fileName"));
				break;
			}
		}
	};
}
