/*
 * Keeps the upload-list screen in step with WifiSendManager. onCreate gets the manager singleton,
 * logs a show event and registers a receiver for six broadcast actions. onViewCreated seeds the
 * list from the manager, and the receiver then pushes progress, status, list changes and tips to
 * the fragment until onDestroy unregisters it. User actions either go to the manager (cancel all,
 * delete an item) or go out as an ACTION_CLOSE broadcast. This presenter's own receiver handles
 * that broadcast by calling finish on the view.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import wifisend.WifiSendManager;

import java.util.List;

public class WifiSendListPresenter extends FragmentPresenter<WifiSendlistFragment> implements ItemClickListener {
	private WifiSendManager wifiSendManager;
	/**
	 * Broadcasts arriving while the view is detached are dropped. The item and list extras are
	 * read as Serializable and cast to FileIndexItem and List<FileIndexItem>.
	 */
	private ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isViewAttached())
				return;
			String action = intent.getAction();
			switch (action) {
			case "ACTION_WIFI_SENDING_PROGRESS":
				FileIndexItem itemProgress = (FileIndexItem) intent.getExtras().getSerializable("item");
				getView().updateProgress(itemProgress);
				break;
			case "ACTION_WIFI_SENDING_STATUS":
				FileIndexItem itemStatus = (FileIndexItem) intent.getExtras().getSerializable("item");
				getView().updateStatus(itemStatus);
				break;
			case "ACTION_WIFI_SENDING_DATACHANGED":
				List<FileIndexItem> list = ((List<FileIndexItem>) (intent.getExtras().getSerializable("list")));
				getView().updateList(list);
				break;
			case "ACTION_WIFI_SENDING_LAST_FAIL":
				// Once the server has exited, later last-fail tips are ignored, so they do not
				// replace the exit message.
				if (!serverExited) {
					String msg = intent.getExtras().getString("msg");
					getView().showSyncTip(msg);
				}
				break;
			case "ACTION_WIFI_SERVER_EXIT"://服务器退出
				String msg = getView().getResources()
						.getString(R.string.wifi_client_server_exit);
				getView().showSyncTip(msg);
				serverExited = true;
				break;
			case "ACTION_CLOSE":
				getView().finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by ACTION_WIFI_SERVER_EXIT and never cleared in this class, so it lasts for the life of
	 * the presenter.
	 */
	private boolean serverExited;

	
	public WifiSendListPresenter(WifiSendlistFragment t) {
		super(t);
	}

	public void cancelSending() {
		wifiSendManager.cancelAll();
	}

	/**
	 * Records a delete click event with the upload-list page fields, then removes the item through
	 * the manager.
	 */
	public void deleteItem(final FileIndexItem item) {
		ArrayMap<String, String> map=new ArrayMap<>();
		map.put("page_type", "upload_list");
		map.put("page_name", "上传列表");
		map.put("cli_res_type", "delete");
		BEvent.clickEvent(map,true,null);
		wifiSendManager.removeItem(item);		
	}

	/**
	 * Closing goes through a broadcast instead of a direct call; the receiver registered in
	 * onCreate then calls finish on the view.
	 */
	public void requestClose() {
		ActionManager.sendBroadcast(new Intent("ACTION_CLOSE"));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiSendManager = WifiSendManager.getInstance();
		ArrayMap<String, String> map=new ArrayMap<>();
		map.put("page_type", "upload_list");
		map.put("page_name", "上传列表");
		map.put("cli_res_type", "show");
		BEvent.showEvent(map,true,null);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_WIFI_SENDING_PROGRESS");
		filter.addAction("ACTION_WIFI_SENDING_STATUS");
		filter.addAction("ACTION_WIFI_SENDING_DATACHANGED");
		filter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
		filter.addAction("ACTION_WIFI_SERVER_EXIT");
		filter.addAction("ACTION_CLOSE");
		filter.setPriority(1);
		ActionManager.registerBroadcastReceiver(actionReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActionManager.unregisterBroadcastReceiver(actionReceiver);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This seeds the list once; from then on it is kept current by the
		// ACTION_WIFI_SENDING_DATACHANGED broadcasts.
		getView().updateList(wifiSendManager.getSendingList());
	}
}
