/*
 * Keeps one process-wide map from an edit-list key to the integer positions selected under it. It
 * also offers a network check before a cartoon action, which reports no network, proceeds, or
 * first shows a reminder dialog. The static edit methods all lock the same map. The network check
 * reports its outcome only through a NetAlertCallback; when the dialog appears, the final answer
 * arrives later through onConfirm or onCancle.
 */
package com.torbedor.iReader.cartoon.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CartoonEditHelper {
   public static final String CHAPTER_EDIT_KEY = "Cartoon_Chapter_Edit";
    public static final String DOWNLOAD_EDIT_KEY = "Cartoon_Download_Edit";
	/**
	 * Insertion-ordered map that is also its own lock; each key holds positions in the order they
	 * were added, duplicates included.
	 */
	private static final LinkedHashMap<String,ArrayList<Integer>> editMap = new LinkedHashMap<String, ArrayList<Integer>>();
	/**
	 * Appends pos under type, creating the list on the first call for that key; adding the same
	 * position twice stores it twice.
	 */
	public static final  void addEdit(String type, int pos){
		synchronized (editMap) {
			if(editMap.containsKey(type)){
				editMap.get(type).add(pos);
			}else{
				ArrayList<Integer> arr = new ArrayList<Integer>();
				arr.add(pos);
				editMap.put(type, arr);
			}
		}
	}
	
	/**
	 * Replaces the positions under type, but the map ends up holding the passed list object
	 * itself, so later addEdit or removeEdit calls on this key change the caller's list.
	 */
	public static final void putEdits(String type,ArrayList<Integer> list){
		synchronized (editMap) {
			ArrayList<Integer> arr = null;
			if(editMap.containsKey(type)){
				arr = editMap.get(type);
			}else {
				arr = new ArrayList<Integer>();
			}
			arr.clear();
			arr.addAll(list);
			editMap.put(type, list);
		}
	}
	
	public static final void removeKey(String key) {
		synchronized (editMap) {
			editMap.remove(key);
		}
	}
	
	public static final boolean containsEdit(String type,int pos){
		synchronized (editMap) {
			if(editMap.containsKey(type)){
				ArrayList<Integer> arr = editMap.get(type);
				return  arr.contains(pos);
			}
			return false;
		}
	}
	
	/**
	 * Returns the stored list itself, or null for an unknown key; any reading of it after this
	 * returns happens outside the lock.
	 */
	public static final ArrayList<Integer> getEdits(String type){
		synchronized (editMap) {
			return  editMap.get(type);
		}
	}
	
	/**
	 * Because pos is an Integer, ArrayList.remove(Object) drops the first entry equal to that
	 * value, not the entry at that index.
	 */
	public static final  void removeEdit(String type, Integer pos){
		synchronized (editMap) {
			if(editMap.containsKey(type)){
				editMap.get(type).remove(pos);
			}
		}
	}
	/**
	 * Network type -1 calls onNoNetwork. Any type other than 3, while the reminder is enabled,
	 * calls onAlertShown and shows the dialog for an ActivityBase. Every other case calls
	 * onProceed at once.
	 */
	public static final void confirmNetworkAction(final Activity activity, final int event,
			final NetAlertCallback callback) {
		int networkType = DeviceInfor.getNetType(APP.getAppContext());
		if (-1 == networkType) {
			callback.onNoNetwork();
		} else if (3 != networkType && CartoonHelper.isNetRemindEnabled() ) {
			callback.onAlertShown();
			if (activity != null && activity instanceof ActivityBase) {
				ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cartoon_window_net_alert, null);
				Util.applyAlertDialogCenterMargin(view);
				TextView content = (TextView) view.findViewById(R.id.delete_source_show);
				content.setText(R.string.chapter_net_not_remind);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_source_checkbox);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// Ticking the box marks it selected and turns the reminder off, so the
						// next call skips the dialog; unticking turns the reminder back on.
						v.setSelected(!v.isSelected());
						CartoonHelper.setNetRemindEnabled(!v.isSelected());
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				ActivityBase actbase = (ActivityBase) activity;
				actbase.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {

					@Override
					public void onEvent(int e, Object obj) {
						if (callback != null) {
							// Event 1 is ignored, event 11 leads to onConfirm, and any other event
							// leads to onCancle.
							if (1 != e) {
								boolean bool = false;
								if (11 == e) {
									bool = true;
								}
								if (bool) {
									callback.onConfirm();
								} else {
									callback.onCancle();
								}
							}
						}
					}
				});
				ActivityBase parent = (ActivityBase) activity;
				parent.getAlertDialogController().showDialog(activity, view, "", event, false, false);
			}
		} else {
			callback.onProceed();
		}
	}

	public interface NetAlertCallback {
		void onNoNetwork();

		void onAlertShown();

		void onProceed();

		void onConfirm();

		void onCancle();
	}
}
