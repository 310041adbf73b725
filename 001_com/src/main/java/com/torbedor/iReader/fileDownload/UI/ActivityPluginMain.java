/*
 * Shows a list of plugin entries and lets the user download, pause, resume, update, install or
 * uninstall each one. Each row's holder works out its status from the FileDownloadManager record,
 * the plugin's install state and the files on disk, and sends taps to the download or install
 * paths. initData fills the list, then checks each id in downloadIds and may start a download in
 * the background. Every download start goes through downloadWithNetCheck, which checks the network
 * type and a static per-file confirmation map before startDownload hands the path to
 * FileDownloadManager. Floats stored in SPHelperTemp under per-plugin keys decide whether an
 * update point is shown.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Slide.SlideGroup;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.AssetPlugin;
import com.torbedor.iReader.point.PointStyle;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.TTSManager;
import com.torbedor.iReader.read.TtsNew.utils.TTSDownloadUtil;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 插件管理主界面：展示插件列表并处理下载、安装、更新等操作。
 */
public class ActivityPluginMain extends ActivityPluginBase {
	/**
	 * Preference keys for the last recorded version of the dict2 and pdf plugins. saveVersion
	 * writes them and resolveStatus reads them; other code uses the same dict2 string as a
	 * literal.
	 */
	public static final String DICT2_VERSION_KEY = "dict2_plug_version";
	public static final String PDF_VERSION_KEY = "pdf_new_plug_version";

	/**
	 * Created in initData and stays null if no row is found, so the receiver and onResume check it
	 * before use.
	 */
	private PluginAdapter adapter;


	/**
	 * Registered in onCreate for media-mounted and package-removed actions with the package
	 * scheme. Only package removal acts here, by redrawing every visible row so each holder works
	 * out its status again.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * Returns null when the version cannot be parsed or the manager refuses to add the task;
	 * callers check for null before using the result.
	 */
	private FileDownloadInfor createDownloadInfor(SlideRowChildren child) {
		// Type 17 marks plugin records; onFileInfoUpdated and onDeleteFile skip any other type.
		// Any exception, such as a version string that Double.parseDouble rejects, is swallowed
		// and gives null. A non-null result is the property held by the task the manager returned,
		// so callers that change its status change what the manager holds.
		try {
			double version = Double.parseDouble(child.mVersion);
			String path = FileDownloadConfig.getDownloadFullPath(child.mName);
			FileDownloadInfor fileproperty = new FileDownloadInfor(17,
					path, 0, child.mURL, child.mIconURL,
					child.mName, "", child.mApplyVersion, child.mCRC,
					"", version, child.mShowName, true, null);
			fileproperty.mCRC = child.mCRC;
			FileDownload file = FileDownloadManager.getInstance().add(fileproperty);
			if (file != null) {
				return file.mFileProperty;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Takes one of three paths. With no holder (the background start from initData), it just
	 * starts the download. With startAction, it starts the download; then, if forceRefresh is
	 * positive, it treats forceRefresh as a version, for example 2.1 from the row, saves it and
	 * clears the point, and otherwise logs a download event. Without startAction, it toggles the
	 * task through changeStatus.
	 */
	private void startDownload(FileDownloadInfor property,
								final boolean startAction,
								final double forceRefresh,
								final DownloadItemHolder holder) {
		// The TTS plugin is being downloaded, so any running TTS is stopped first.
		if ("plugin_tts".equals(property.mFileName)) {
			TTSEntryUtils.stopTTS(BID.TTSStopBy.menu);
		}

		if (holder == null)
			FileDownloadManager.getInstance().start(property.getFilePath());
		else if (startAction) {
			FileDownloadManager.getInstance().start(property.getFilePath());
			if (forceRefresh > 0) {
				holder.saveVersion(property.mFileName, forceRefresh);
				adapter.notifyDataSetChanged();
				holder.pointLayout.setPointMode(0);
			} else if (holder.childRow != null) {
				BEvent.event("down_plugin", holder.childRow.mShowName);
			}
		} else {
			// The event is picked from the status before toggling: 1 logs a suspend, 0 a fresh
			// download, and any other value a continue.
			int downloadStatus = property.mDownload_INFO.downloadStatus;
			if (1 == downloadStatus) {
				ArrayMap<String, String> params = new ArrayMap<>();
				params.put("pluginID", property.mShowName);
				BEvent.event("suspend_down_plugin", params);
			} else if (0 == downloadStatus) {
				ArrayMap<String, String> params = new ArrayMap<>();
				params.put("pluginID", property.mShowName);
				BEvent.event("down_plugin", params);
			} else {
				ArrayMap<String, String> params = new ArrayMap<>();
				params.put("pluginID", property.mShowName);
				BEvent.event("continue_down_plugin", params);
			}
			FileDownloadManager.getInstance().changeStatus(holder.filePath);
		}
	}

	/**
	 * A null property, which createDownloadInfor returns on failure, is ignored here, so callers
	 * can pass its result straight in. With no network (type -1) it only shows a toast. Otherwise
	 * it goes ahead at once when the status is 1, the net type is 3, or the user already confirmed
	 * this file name; in any other case it asks first.
	 */
	private void downloadWithNetCheck(final FileDownloadInfor property,
									  final boolean startAction,
									  final double forceRefresh,
									  final DownloadItemHolder holder) {
		if (property == null) return;

		int netType = DeviceInfor.getNetType(APP.getAppContext());
		if (-1 == netType) {
			APP.showToast(APP.getString(R.string.tip_net_error));
			return;
		}
		boolean isDownload = false;
		int downloadStatus = property.mDownload_INFO.downloadStatus;

		if (downloadStatus == 1) {
			isDownload = true;
		}
		if (!isDownload) {
			isDownload = 3 == netType;
		}
		if (!isDownload) {
			// The map is created lazily and is static, so a confirmation lasts across instances of
			// this activity in the same process. It is created here, before the dialog, so the
			// callback's put never sees null.
			if (confirmedDownloads == null) {
				confirmedDownloads = new ArrayMap<>();
			}
			isDownload = confirmedDownloads.containsKey(property.mFileName)
					&& confirmedDownloads.get(property.mFileName);
		}
		if (isDownload) {
			startDownload(property, startAction, forceRefresh, holder);
		} else {
			String message = APP.getString(R.string.voice_network_not_wifi);
			APP.showDialog_custom(APP.getString(R.string.download_tip), message,
					R.array.alert_voice_btn_d, new IDefaultFooterListener() {
						// Dialog button index 1 cancels. Index 11 downloads this time without
						// remembering the choice. Any other index downloads and remembers it for
						// this file name.
						@Override
						public void onEvent(int index, Object object) {
							if (index == 1) {
								return;
							}
							if (index != 11) {
								confirmedDownloads.put(property.mFileName, true);
							}
							startDownload(property, startAction, forceRefresh, holder);
						}
					}, true, null);
		}
	}

	/**
	 * Adds an 8dp spacer as a list header. onCreate calls this before initData, so the header is
	 * in place before the posted setAdapter runs. The spacer has no tag, so onFileInfoUpdated
	 * skips it.
	 */
	private void addTopSpacer() {
		Context appContext = getApplicationContext();
		View spacer = new View(getApplicationContext());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dipToPixel(appContext, 8));
		spacer.setLayoutParams(params);
		listView.addHeaderView(spacer);
	}

	private void initData() {
		Intent intent = getIntent();
		SlideRow slideRow = null;
		// The row passed in the intent takes priority; without it, the manager's plugin row is
		// used.
		if (intent != null && intent.hasExtra("SlideRow")) {
			slideRow = (SlideRow) intent.getSerializableExtra("SlideRow");
		} else {
			slideRow = SlideManager.getInstance().getPluginRow();
		}

		if (slideRow == null) return;
		if (slideRow != null && slideRow.mArrayList != null) {
			// The loop runs backwards so that removing the dict2 and pdf entries does not shift
			// indexes it has yet to visit.
			for (int i = slideRow.mArrayList.size() - 1; i >= 0; --i) {
				if (slideRow.mArrayList.get(i).mName.equalsIgnoreCase("plugin_dict2") || slideRow.mArrayList.get(i).mName.equalsIgnoreCase("pluginwebdiff_pdf"))
					slideRow.mArrayList.remove(i);
			}
		}

		adapter = new PluginAdapter();
		// If the TTS download info is already known, the TTS entry is patched now. Otherwise the
		// info is requested, and when it arrives the entry is patched, the items are reset and
		// setAdapter is posted again so the list shows the new values.
		if (TTSDownloadUtil.instance().getFileDownloadInfor() != null) {
			updateTtsChildren(slideRow.mArrayList, TTSDownloadUtil.instance().getFileDownloadInfor());
		} else {
			final SlideRow row = slideRow;
			TTSDownloadUtil.instance().startDownloadTTS(new TTSDownloadUtil.OnPluginInfoDownLoadListener() {
				@Override
				public void onPluginInfoDownLoad(FileDownloadInfor ttsFileInfo) {
					if (ttsFileInfo != null) {
						updateTtsChildren(row.mArrayList, TTSDownloadUtil.instance().getFileDownloadInfor());
						adapter.setItems(row.mArrayList);
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								listView.setAdapter(adapter);
							}
						});
					}
				}
			});
		}
		// The list is shown at once with whatever TTS values it has; the callback above may
		// refresh it later.
		adapter.setItems(slideRow.mArrayList);
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				listView.setAdapter(adapter);
			}
		});
		// Each download id is a full download path. It is matched to a row by building the same
		// path from the row's name. An id with no matching row ends the method, so later ids are
		// not processed.
		final int idCount = downloadIds == null ? 0 : downloadIds.length;
		for (int index = 0; index < idCount; ++index) {
			final String downloadId = downloadIds[index];
			SlideRowChildren child = null;
			final int childCount = adapter.getCount();
			for (int i = 0; i < childCount; ++i) {
				SlideRowChildren tmp = (SlideRowChildren) adapter.getItem(i);
				if (FileDownloadConfig.getDownloadFullPath(tmp.mName).equals(downloadId)) {
					child = tmp;
					break;
				}
			}
			if (child == null) return;
			FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(downloadId);
			// With no manager record, an old-version zip is first moved to the current path when
			// only the old one exists. The name passed to getOldVersionZipPath is the text after
			// the last path separator.
			if (property == null) {
				try {
					String name = downloadId.substring(downloadId.lastIndexOf(File.separator) + 1);
					if (!FILE.isExist(downloadId) && FILE.isExist(PluginUtil.getOldVersionZipPath(name))) {
						FILE.rename(PluginUtil.getOldVersionZipPath(name), downloadId);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// If the file is already on disk, it is registered with status 4 and nothing is
				// downloaded. Otherwise a new record is made, the dict2 version is stored, and the
				// download starts without a holder.
				if (FILE.isExist(FileDownloadConfig.getDownloadFullPath(child.mName))) {
					property = createDownloadInfor(child);
					if (property == null) continue;
					property.mDownload_INFO.downloadStatus = 4;
					FileDownloadManager.getInstance().add(property, 4);
				} else {

					property = createDownloadInfor(child);
					if (property == null) continue;
					if ("plugin_dict2".equals(property.mFileName)) {
						SPHelperTemp.getInstance().seFloat("dict2_plug_version", (float) property.mVersion);
					}
					downloadWithNetCheck(property, true, -1, null);
				}
			} else {
				AbsPlugin plugin = PluginFactory.createPlugin(property.mFileName);
				int downloadStatus = property.mDownload_INFO.downloadStatus;
				// && binds tighter than ||, so status 0 alone triggers a new download, while
				// status 4 needs a plugin that reports an update against the newest version. The
				// old task is cancelled before the record is rebuilt from the row.
				if (downloadStatus == 0
						|| downloadStatus == 4
						&& plugin != null
						&& plugin.hasUpdate(PluginUtil.getPluginNewestVersion(property.mFileName))) {
					FileDownloadManager.getInstance().cancel(downloadId, true);
					property = createDownloadInfor(child);
					if (property == null) continue;

					if ("plugin_dict2".equals(property.mFileName)) {
						SPHelperTemp.getInstance().seFloat("dict2_plug_version", (float) property.mVersion);
					}
					downloadWithNetCheck(property, true, -1, null);
				}
			}
		}
	}

	@Override
	protected void onCancelDownload(FileDownloadInfor property) {
		if (property == null) return;
		int downloadStatus = property.mDownload_INFO.downloadStatus;
		if (0 == downloadStatus
				|| 1 == downloadStatus
				|| 2 == downloadStatus
				|| 3 == downloadStatus) {

			AbsPlugin cur_plugin = PluginFactory.createPlugin(property.mFileName);
			if (cur_plugin.isInstall(0, false)) {
				if (cur_plugin.hasUpdate(PluginUtil.getPluginNewestVersion(property.mFileName))) {
					FileDownloadManager.getInstance().cancel(property.getFilePath());
					property.mDownload_INFO.downloadStatus = 4;
					FileDownloadManager.getInstance().add(property);
				}
			} else {
				FileDownloadManager.getInstance().cancel(property.getFilePath(), true);
			}

			ArrayMap<String, String> params = new ArrayMap<>();
			params.put("pluginID", property.mShowName);
			BEvent.event("down_plugin_undo", params);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onFileInfoUpdated(FileDownloadInfor property) {
		if (property != null && property.mType != 17) return;
		int count = listView.getChildCount();
		for (int loop = 0; loop < count; ++loop) {
			Object cTag = listView.getChildAt(loop).getTag();
			if (cTag != null) {
				DownloadItemHolder holder = (DownloadItemHolder) cTag;
				if (holder.childRow != null
						&& holder.filePath.equals(property.mDownload_INFO.filePathName)) {
					holder.refreshStatus();
					return;
				}
			}
		}
	}

	@Override
	protected void onDeleteFile(FileDownloadInfor mFileProperty) {
		if (mFileProperty.mType == 17 &&
				mFileProperty.mDownload_INFO.downloadStatus == 4) {
			AbsPlugin plugin = PluginFactory.createPlugin(mFileProperty.mFileName);
			PluginInstaller.getInstance().uninstall(plugin, mFileProperty);
			if ("plugin_tts".equals(mFileProperty.mFileName)) {
				if (TTSEntryUtils.isInTTS()) {
					TTSEntryUtils.releaseWhenSpecialStatusIsOccured();
				}
				TTSilentSDownloadManager.getInstance().reset();
			}
			ArrayMap<String, String> params = new ArrayMap<>();
			params.put("pluginID", mFileProperty.mShowName);
			if ("plugin_tts".equals(mFileProperty.mFileName)) {
				params.put("tts_type", TTSManager.getTtsType());
				params.put("pluginVersion", TTSManager.getTtsPluginVersion());
			}
			BEvent.event("unload_plugin", params);
		}
	}

	/**
	 * Returns the first row across all groups whose isPlugin is true. A null list gives null, and
	 * null groups are skipped.
	 */
	public SlideRow findPluginRow(ArrayList<SlideGroup> arrayList) {
		final int groupCount = arrayList == null ? 0 : arrayList.size();
		for (int i = 0; i < groupCount; ++i) {
			SlideGroup group = arrayList.get(i);
			final int rowCount = group == null ? 0 : group.rows.size();
			for (int j = 0; j < rowCount; ++j) {
				SlideRow row = group.rows.get(j);
				if (row.isPlugin()) return row;
			}
		}
		return null;
	}

	/**
	 * Every entry named plugin_tts takes its URL, version and display name from the TTS download
	 * info. The version is stored as text so that createDownloadInfor and bindRow can parse it
	 * later.
	 */
	void updateTtsChildren(ArrayList<SlideRowChildren> items, FileDownloadInfor ttsFileInfo) {
		if (ttsFileInfo == null) return;
		if (items == null || items.size() <= 0) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			SlideRowChildren tmp = items.get(i);
			if (tmp.mName.equals("plugin_tts")) {
				tmp.mURL = ttsFileInfo.mDownloadURL;
				tmp.mVersion = ttsFileInfo.mVersion + "";
				tmp.mShowName = ttsFileInfo.mShowName;
			}
		}
	}

	/**
	 * Keeps the list by reference, so setItems with the same list only replaces the reference, and
	 * changes to that list appear on the next redraw.
	 */
	private class PluginAdapter extends BaseAdapter {
		private ArrayList<SlideRowChildren> items;

		private void setItems(ArrayList<SlideRowChildren> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items == null ? null : this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadItemHolder holder;
			// Views are recycled through their tag. bindRow therefore runs for every position,
			// because a reused holder may still hold another row.
			if (convertView == null) {
				convertView = View.inflate(ActivityPluginMain.this.getApplicationContext(),
						R.layout.download_list_status_item_layout, null);
				holder = new DownloadItemHolder();
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DownloadItemHolder) convertView.getTag();
			}
			holder.bindRow((SlideRowChildren) getItem(position));

			// The bottom divider is hidden only on the last row. It has to be set visible again on
			// the other rows because the view may be reused.
			if (position == items.size() - 1) {
				convertView.findViewById(R.id.bottom_divider_line).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.bottom_divider_line).setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void assembleToolbar() {
		setToolbarTitle(APP.getString(R.string.title_skin_plugin));
	}

	/**
	 * Holds one row's views and state. bindRow sets childRow and filePath, the full download path
	 * of the row name, which is the key into FileDownloadManager.
	 */
	private class DownloadItemHolder {
		private SlideRowChildren childRow;
		private String filePath;
		private TextView nameView;
		private ImageView iconView;
		private UIDownloadStatusTextView statusView;
		private UIPointFrameLayout pointLayout;

		/**
		 * Returns true only if the plugin directory exists after the attempt to create it. An
		 * empty name gives false.
		 */
		private boolean createPluginDir(String pluginName) {
			if (TextUtils.isEmpty(pluginName)) return false;
			String plugPath = PluginUtil.getPlugDir(pluginName);
			FILE.createDir(plugPath);
			return FILE.isDirExist(plugPath);
		}

		/**
		 * Adds the property back only when its status is not already 4, so redraws do not add it
		 * again each time.
		 */
		private void markAsDownloading(FileDownloadInfor fileProperty) {
			if (fileProperty != null) {
				DOWNLOAD_INFO download = fileProperty.mDownload_INFO;
				if (download.downloadStatus != 4) {
					download.downloadStatus = 4;
					FileDownloadManager.getInstance().add(fileProperty);
				}
			}
		}

		private void bindViews(final View contentView) {
			iconView = (ImageView) contentView
					.findViewById(R.id.download_item_Icon);
			nameView = (TextView) contentView
					.findViewById(R.id.download_item_Name);
			statusView = (UIDownloadStatusTextView) contentView
					.findViewById(R.id.tv_download_item_Status);
			pointLayout = (UIPointFrameLayout) contentView
					.findViewById(R.id.download_point_layout);

			statusView.setOnClickListener(clickListener);
			contentView.setOnClickListener(clickListener);
			contentView.setOnLongClickListener(longClickListener);
		}

		/**
		 * Checks in this order: the minimum app version, then whether a record exists. With a
		 * record, status 5 is ignored. With status 4, an installed plugin that has an update is
		 * downloaded again, and an uninstalled one of type 4 is installed. Other statuses toggle
		 * the running download. With no record, a new one is made and started. Every exit calls
		 * trackViewOnClick.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View view) {
				int appVersion = Integer.parseInt(Device.APP_UPDATE_VERSION);

				try {
					// An empty minimum counts as 0, so any app version passes. For example, app
					// 7100 against a minimum of 7200 shows a toast, starts a manual update check
					// and clears the point; saveVersion records the row version only for pdf and
					// dict2. Parse failures are swallowed and the normal handling follows.
					int min = TextUtils.isEmpty(childRow.mApplyVersion) ? 0 : Integer
							.parseInt(childRow.mApplyVersion);

					if (appVersion < min) {
						APP.showToast(R.string.plugin_update_software);
						SoftUpdateHelper.checkUpdateManually();
						pointLayout.setPointMode(0);
						saveVersion(childRow.mName, Double.parseDouble(childRow.mVersion));
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}
				} catch (Exception e) {
				}

				final FileDownloadInfor fileProperty = FileDownloadManager.getInstance()
						.getProperty(filePath);
				if (fileProperty != null) {

					releaseTtsIfUpdating(fileProperty);

					if (fileProperty.mDownload_INFO.downloadStatus == 5) {
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}

					if (fileProperty.mDownload_INFO.downloadStatus == 4) {
						AbsPlugin plugin = PluginFactory.createPlugin(fileProperty.mFileName);
						if (plugin != null) {
							if (plugin.isInstall(0, false)) {
								// An empty or unparsable row version becomes -1 before the
								// hasUpdate check.
								double version = -1;
								try {
									if (!TextUtils.isEmpty(childRow.mVersion))
										version = Double.parseDouble(childRow.mVersion);
								} catch (NumberFormatException e) {
									version = -1;
								}
								if (plugin.hasUpdate(version)) {
									FileDownloadManager.getInstance().cancel(filePath, true);
									// The new record gets status 7 before the network check, and a
									// null record is dropped inside downloadWithNetCheck. The row
									// version is passed as forceRefresh, so startDownload saves it
									// and clears the point once the download starts.
									final FileDownloadInfor property = outerActivity().createDownloadInfor(childRow);
									if (property != null) property.mDownload_INFO.downloadStatus = 7;
									outerActivity().downloadWithNetCheck(property, true, version, DownloadItemHolder.this);
								}
							} else {
								if (plugin.getType() == 4)
									PluginInstaller.getInstance().install(plugin, fileProperty);
							}
						} else {
							APP.showToast(APP.getString(R.string.install_fail_and_update));
						}
					} else {
						// For any other status, a network check and the plugin directory come
						// first. startAction is false, so startDownload toggles the existing task
						// instead of starting a new one.
						if (-1 == DeviceInfor.getNetType(APP
								.getAppContext())) {
							APP.showToast(APP.getString(R.string.tip_net_error));
							SensorsDataAutoTrackHelper.trackViewOnClick(view);
							return;
						}

						if (!createPluginDir(fileProperty.mFileName)) {
							APP.showToast(R.string.create_folder_fail);
						} else {
							outerActivity()
									.downloadWithNetCheck(fileProperty, false, -1, DownloadItemHolder.this);
						}
					}
				} else {
					if (-1 == DeviceInfor.getNetType(APP.getAppContext())) {
						APP.showToast(APP.getString(R.string.tip_net_error));
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}
					final FileDownloadInfor property = outerActivity().createDownloadInfor(childRow);
					if (property == null) {
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}
					releaseTtsIfUpdating(property);
					if (!createPluginDir(property.mFileName)) {
						APP.showToast(R.string.create_folder_fail);
					} else {
						// A non-null property means createDownloadInfor has already parsed this
						// version string, so parsing it again here succeeds. Passing it as
						// forceRefresh makes startDownload save the dict2 version.
						if ("plugin_dict2".equals(childRow.mName)) {
							outerActivity().downloadWithNetCheck(property, true, Double.parseDouble(childRow.mVersion), DownloadItemHolder.this);
						} else {
							outerActivity().downloadWithNetCheck(property, true, -1, DownloadItemHolder.this);
						}
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		};

		/**
		 * 根据下载信息与本地情况，决定当前条目显示的插件状态，
		 * 必要时启动安装。
		 */
		private int resolveStatus(FileDownloadInfor property) {
			// Runs only for records that pass isCRC and have a plugin. When an update exists, the
			// record is marked 4 and the method returns 5 while installing and 7 otherwise. With
			// 7, the point shows when the stored version is below the row version; for example,
			// stored 0.0 (never saved) and row 2.1 give type 0, while stored 2.1 gives -1. Both
			// values are compared as floats.
			double version = -1;
			try {
				if (!TextUtils.isEmpty(childRow.mVersion))
					version = Double.parseDouble(childRow.mVersion);
			} catch (NumberFormatException e) {
				version = -1;
			}
			if (property != null && property.isCRC()) {
				AbsPlugin plugin = PluginFactory.createPlugin(property.mFileName);
				if (plugin != null) {
					if (plugin.hasUpdate(version)) {
						markAsDownloading(property);
						if (PluginInstaller.getInstance().isInstalling(plugin)) {
							return 5;
						} else {
							float dict2Version;
							if (property.mFileName.equalsIgnoreCase(("pluginwebdiff_pdf"))) {
								dict2Version = SPHelperTemp.getInstance()
										.getFloat(PDF_VERSION_KEY, 0.0f);
							} else if (property.mFileName.equalsIgnoreCase("plugin_dict2")) {
								dict2Version = SPHelperTemp.getInstance()
										.getFloat("dict2_plug_version", 0.0f);
							} else if (property.mFileName.equalsIgnoreCase("plugin_tts")) {
								dict2Version = SPHelperTemp.getInstance()
										.getFloat("tts_plug_version", 0.0f);
							} else {
								dict2Version = 0;
							}

							PointStyle pointStyle = new PointStyle();
							if (dict2Version < (float) version) {
								pointStyle.type = 0;
								pointLayout.setPointStyle(pointStyle);
								if ("pluginwebdiff_pdf".equalsIgnoreCase(childRow.mName)) {
									SlideManager.getInstance().setPdfUpdate(true);
								}
							} else {
								pointStyle.type = -1;
								pointLayout.setPointStyle(pointStyle);
							}
							return 7;
						}
					} else {
						// With no update: the pdf update flag is cleared; an installed plugin
						// returns 6; a file on disk returns 4 for type 4, and any other type
						// starts installing and returns 5.
						if ("pluginwebdiff_pdf".equalsIgnoreCase(childRow.mName)) {
							SlideManager.getInstance().setPdfUpdate(false);
						}
						if (plugin.isInstall(0, false)) {
							markAsDownloading(property);
							return 6;
						} else {
							if (FILE.isExist(FileDownloadConfig.getDownloadFullPath(property.mFileName))) {
								if (plugin.getType() == 4) {
									return 4;
								} else {
									PluginInstaller.getInstance().install(plugin, property);
									return 5;
								}
							} else {
								// With no file left, the record is reset and the row is drawn from
								// it. The method then returns 0, so the outer refreshStatusView
								// draws 0 unless its type-4 install check sets 6.
								property.mDownload_INFO.reset();
								refreshStatusView(property);
							}
						}
					}
				}
			}
			return 0;
		}

		/**
		 * With no record, an old zip is moved first, and then the row may be registered with
		 * status 4 so that the later steps have a record to work from. With a record, the percent
		 * comes from its sizes, statuses 4 and 5 go through resolveStatus, and an installed type-4
		 * plugin always shows 6.
		 */
		private void refreshStatusView(FileDownloadInfor property) {
			pointLayout.setPointMode(0);
			int status = 0;
			if (property == null) {
				if (!FILE.isExist(filePath) && FILE.isExist(PluginUtil.getOldVersionZipPath(childRow.mName))) {
					FILE.rename(PluginUtil.getOldVersionZipPath(childRow.mName), filePath);
				}
				AbsPlugin plugin = PluginFactory.createPlugin(childRow.mName);
				if (plugin != null && "plugin_dict2".equals(childRow.mName)) {
					AbsPlugin tempPlugin = PluginFactory.createPlugin("plugin_dict");
					// Grouped as (old dict meta exists and old dict installed) or old dict zip
					// exists. In that case dict2 shows status 7, with the point only when no dict2
					// version has been saved. The record stays null, so percent stays 0.
					if (FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && tempPlugin.isInstall(0, false)
							|| FILE.isExist(FileDownloadConfig.getDownloadFullPath("plugin_dict"))) {
						float dict2Version = SPHelperTemp.getInstance()
								.getFloat("dict2_plug_version", 0.0f);
						PointStyle pointStyle = new PointStyle();

						boolean isZero = Float.compare(dict2Version, 0) == 0;
						if (isZero) {
							pointStyle.type = 0;
						} else {
							pointStyle.type = -1;
						}
						pointLayout.setPointStyle(pointStyle);
						status = 7;
					} else if (plugin.isInstall(0, false) && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
							|| (FILE.isExist(filePath) && FILE.getSize(filePath) > 1024)) {
						property = createDownloadInfor(childRow);
						if (property != null) {
							property.mDownload_INFO.downloadStatus = 4;
							FileDownloadManager.getInstance().add(property, 4);
						}
					}
				} else {
					// Any other plugin is registered with status 4 when it is installed or its
					// download file exists.
					if (plugin.isInstall(0, false) || FILE.isExist(filePath)) {
						property = createDownloadInfor(childRow);
						if (property != null) {
							property.mDownload_INFO.downloadStatus = 4;
							FileDownloadManager.getInstance().add(property, 4);
						}
					}
				}
			}
			double percent = 0;
			if (property != null) {
				percent = DOWNLOAD_INFO.createDownloadProgress(property.mDownload_INFO.fileTotalSize,
						property.mDownload_INFO.downloadSize);
				status = property.mDownload_INFO.downloadStatus;

				if (status == 4
						|| status == 5) {
					status = resolveStatus(property);
				}

				AbsPlugin plugin = PluginFactory.createPlugin(childRow.mName);
				if (plugin != null && plugin.getType() == 4
						&& plugin.isInstall(0, false)) {
					status = 6;
				}
			}
			statusView.setStatus(status, percent, false);
		}

		/**
		 * Reads the record from the manager again, so the redraw uses the latest status.
		 */
		private void refreshStatus() {
			final FileDownloadInfor property = FileDownloadManager.getInstance()
					.getProperty(filePath);
			refreshStatusView(property);
		}

		private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final FileDownloadInfor property = FileDownloadManager.getInstance()
						.getProperty(filePath);

				if (property != null) {
					AbsPlugin cur_plugin = PluginFactory.createPlugin(childRow.mName);
					if (cur_plugin.getType() == 4) {
						boolean hasInstalled = cur_plugin.isInstall(0, false);
						if (!hasInstalled && (property.mDownload_INFO.downloadStatus == 4 ||
								property.mDownload_INFO.downloadStatus == 0)) {
							return true;
						}
						if (cur_plugin.isInstall(0, false)) {
							property.mDownload_INFO.downloadStatus = 4;
						}
					}
					if (property.mDownload_INFO.downloadStatus != 5) {
						handleDownloadClick(property);
						ArrayMap<String, String> params = new ArrayMap<>();
						params.put("pluginID", property.mShowName);
						if ("plugin_tts".equals(property.mFileName)) {
							params.put("tts_type", TTSManager.getTtsType());
							params.put("pluginVersion", TTSManager.getTtsPluginVersion());
						}
						BEvent.event("press_plugin", params);
					}
				}
				return true;
			}
		};

		private void releaseTtsIfUpdating(FileDownloadInfor property) {
			// Goes on only when the file name is a substring of "plugin_tts". An empty or
			// unparsable row version counts as 0. A running TTS instance is released only if the
			// plugin reports an update.
			if (!"plugin_tts".contains(property.mFileName)) return;

			AbsPlugin plugin = PluginFactory.createPlugin(property.mFileName);
			double version = 0;
			try {
				if (!TextUtils.isEmpty(childRow.mVersion))
					version = Double.parseDouble(childRow.mVersion);
			} catch (NumberFormatException e) {
				version = 0;
			}
			if (plugin.hasUpdate(version) && TTSEntryUtils.isInTTS()) {
				TTSEntryUtils.releaseInstance();
			}
		}

		private void bindRow(SlideRowChildren row) {
			// A null row keeps the previous childRow and filePath. The built-in icon is picked by
			// name, with module_lack as the fallback.
			if (row != null) {
				childRow = row;
				filePath = FileDownloadConfig.getDownloadFullPath(row.mName);
			}
			int id = R.drawable.module_lack;

			if (childRow.mName.equalsIgnoreCase("pluginwebdiff_pdf")) {
				id = R.drawable.module_pdf;
			} else if (childRow.mName.equalsIgnoreCase("plugin_tts")) {
				id = R.drawable.module_tts;
			} else if (childRow.mName.equalsIgnoreCase("plugin_dict2")) {
				id = R.drawable.module_dict;
			} else if (childRow.mName.equalsIgnoreCase("plugin_office")) {
				id = R.drawable.module_office;
			}

			// The old bitmap is cleared so a reused view does not show the previous row's icon
			// while the new one loads.
			iconView.setImageBitmap(null);
			iconView.setBackgroundResource(id);
			nameView.setText(childRow.mShowName);

			VolleyLoader.getInstance().get(childRow.mIconURL, FileDownloadConfig.getDownloadFullIconByUrlPath(childRow.mIconURL),
					new ImageListener() {
						@Override
						public void onResponse(ImageContainer response, boolean isImmediate) {
							// The response is used only if its cache key matches this holder's
							// current icon path, because the holder may be bound to another row
							// before the load finishes.
							if (!BitmapUtil.isRecycled(response.mBitmap)
									&& response.mCacheKey.equals(FileDownloadConfig.getDownloadFullIconByUrlPath(childRow.mIconURL))) {
								response.mBitmap.setDensity((int) (displayDensity * 240.0F));
								iconView.setImageBitmap(response.mBitmap);
								iconView.postInvalidate();
							}
						}
						@Override
						public void onErrorResponse(ErrorVolley error) {
						}
					});
			FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(filePath);
			// If the record's version differs from the row's, its temp file and task are removed
			// and the row is drawn as having no record. A null record or unparsable version goes
			// to the catch, which leaves the property as it was.
			try {
				double version = Double.parseDouble(row.mVersion);
				if (property.mVersion != version) {
					FILE.delete(property.mDownload_INFO.mTmpFilePath);
					FileDownloadManager.getInstance().removeTask(filePath);
					property = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshStatusView(property);
		}

		/**
		 * Only pdf and dict2 versions are stored; other names are ignored. resolveStatus and
		 * refreshStatusView compare these values to decide whether to show the point.
		 */
		private void saveVersion(String name, double version) {
			if ("pluginwebdiff_pdf".equalsIgnoreCase(name)) {
				SPHelperTemp.getInstance().seFloat(
						PDF_VERSION_KEY,
						(float) version);

			} else if ("plugin_dict2".equalsIgnoreCase(name)) {
				SPHelperTemp.getInstance().seFloat(
						"dict2_plug_version",
						(float) version);
			}
		}

		/**
		 * Lets the holder's listeners call the activity's private download helpers.
		 */
		final ActivityPluginMain outerActivity() {
			return ActivityPluginMain.this;
		}
	}

	@Override
	protected String getActScreenName() {
		return APP.getString(R.string.title_skin_plugin);
	}

	@Override
	protected String getActTitle() {
		return APP.getString(R.string.title_skin_plugin);
	}

	/**
	 * Keyed by plugin file name. An entry set to true means downloads of that file skip the
	 * network prompt for the rest of the process.
	 */
	private static ArrayMap<String, Boolean> confirmedDownloads;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Trace calls at the start and end wrap each lifecycle method. The order matters: the
		// spacer is added before initData posts setAdapter, and the receiver registered here is
		// unregistered in onDestroy.
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onCreate", true);
		super.onCreate(savedInstanceState);
		addTopSpacer();
		initData();

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onCreate", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(packageReceiver);
	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onResume", true);
		super.onResume();

		com.torbedor.iReader.adThird.SensorsDataHelper.enterPage("插件页","插件页");

		// A cached dict2 manifest is dropped when plugin.meta is missing on disk. The list is then
		// redrawn so every row gets its status again when the activity comes back.
		AssetPlugin dict2 = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
		if (dict2 != null && dict2.getPluginManifest() != null) {
			if (!FILE.isExist(PluginUtil.getPlugDir("plugin_dict2")
					+ "plugin.meta")) {
				dict2.setPluginManifest(null);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onResume", false);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityPluginMain", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
