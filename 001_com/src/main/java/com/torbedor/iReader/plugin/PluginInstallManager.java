/*
 * Runs plugin installs and uninstalls on background threads, at most one of each per plugin at a
 * time. This is enforced by pendingTasks keys guarded by the class lock. installPlugin marks the
 * download info, checks the zip, calls plugin.install() and, on success, stores versions, reports,
 * notifies the download handler and broadcasts "action_plugin_install". Failures go through
 * onInstallFailed, which notifies and broadcasts with actionSuccess false. Uninstall can show a
 * progress dialog, then hides it and notifies through the application handler whatever the
 * outcome.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;
import androidx.collection.ArrayMap;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.adThird.AdThirdTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.DownloadEventHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

public class PluginInstallManager {
	// holds pluginId + "install" / pluginId + "uninstall" while such a task is running
	private ArrayMap<String, Object> pendingTasks = new ArrayMap<String, Object>();
	private static PluginInstallManager instance;

	/**
	 * Resets the status to 0, or to 7 when a newer version is available. It skips the toast for
	 * web plugins and reports "fail" only for type 2. It then notifies, broadcasts the failure and
	 * sends message 920040 carrying the plugin type.
	 */
	private void onInstallFailed(final AbsPlugin plugin, final FileDownloadInfor infor, final boolean preInstalled) {
		infor.mDownload_INFO.downloadStatus = 0;
		if (plugin.hasUpdate(PluginUtil.getPluginNewestVersion(plugin.pluginId))) {
			infor.mDownload_INFO.downloadStatus = 7;
		}
		if (!PluginUtil.isWebPlugin(infor.mFileName)) APP.showToast(R.string.install_fail);
		if (plugin.getType() == 2) {
			reportInstallResult("fail", preInstalled);
		}
		DownloadEventHandler.notifyHandler(infor);

		Intent intent = new Intent("action_plugin_install");
		intent.putExtra("pluginId", plugin.pluginId);
		intent.putExtra("pluginVersion", plugin.getCurrVersion());
		intent.putExtra("actionSuccess", false);
		ActionManager.sendBroadcast(intent);

		APP.sendMessage(920040, plugin.getType());
	}

	private PluginInstallManager() {
	}

	/**
	 * Double-checked creation locks on the class object, the same lock that guards pendingTasks.
	 */
	public static PluginInstallManager getInstance() {
		if (instance == null) {
			synchronized (PluginInstallManager.class) {
				if (instance == null) {
					instance = new PluginInstallManager();
				}
			}
		}
		return instance;
	}

	/**
	 * preInstalled picks one of two position labels. Any exception while building or tracking the
	 * event is swallowed, so reporting cannot break the install flow.
	 */
	private void reportInstallResult(String result, boolean preInstalled) {
		try {
			JSONObject jsonData = new JSONObject();
			String position = preInstalled ? "更新" : "安装";
			jsonData.put("position", position);
			jsonData.put("result", result);
			AdThirdTracker.trackEvent("tts_Install", jsonData);
		} catch (Exception ex) {
		}
	}

	/**
	 * Type 2 gets a fixed tips string; other types get the plugin name followed by the generic
	 * success text.
	 */
	private void showInstallSuccess(int pluginType, String pluginName) {
		if ((pluginType == 2)) {
			APP.showToast(APP.getString(R.string.tts_install_success_tips));
		} else {
			APP.showToast(pluginName + APP.getResources().getString(R.string.install_success));
		}
	}

	/**
	 * A null argument, or a second call while this plugin's install is pending, returns with no
	 * effect. Otherwise status 4 is set and announced before the thread starts.
	 */
	public void installPlugin(final AbsPlugin plugin, final FileDownloadInfor infor) {
		if (plugin == null || infor == null) return;
		synchronized (PluginInstallManager.class) {
			if (pendingTasks.get(plugin.pluginId + "install") != null) return;
			pendingTasks.put(plugin.pluginId + "install", new Object());
		}
		infor.mDownload_INFO.downloadStatus = 4;
		DownloadEventHandler.notifyHandler(infor);
		new Thread() {
			public void run() {
				// For type 2, installed state is read before install() so the report can tell an
				// update from a first install.
				boolean preInstalled = false;
				try {
					if (plugin.getType() == 2) {
						preInstalled = plugin.isInstall(0, false);
					}
					// A missing zip for a web plugin only cancels its download. No failure toast,
					// notification or broadcast follows; the finally block still clears the
					// pending key.
					if (!FILE.isExist(PluginUtil.getZipPath(infor.mFileName))) {
						if (PluginUtil.isWebPlugin(infor.mFileName)) {
							FileDownloadManager.getInstance().cancel(infor.getFilePath(), true);
						} else {
							onInstallFailed(plugin, infor, preInstalled);
							return;
						}
					}else {
						if (plugin.install()) {
							infor.mDownload_INFO.downloadStatus = 4;

							// Types 4 and 5 skip the toast, version storing and reporting, but
							// still reach the notification and broadcast below.
							if (plugin.getType() != 4 && plugin.getType() != 5) {
								// The success toast is skipped for hot-fix plugins and whenever
								// the TTS player page isn't the one in front.
								if (!PluginUtil.isHotFix(plugin.pluginId) && TTSEntryUtils.isTTSPlayerFragment())
									showInstallSuccess(plugin.getType(), infor.mShowName);

								// Type 1 stores its version under "pdf_new_plug_version" and
								// refreshes SlideManager. Type 2 stores under "tts_plug_version"
								// and reports success.
								if (plugin.getType() == 1) {
									SPHelperTemp.getInstance().seFloat("pdf_new_plug_version", (float) plugin.getCurrVersion());
									SlideManager.getInstance().refresh();
								} else if (plugin.getType() == 2) {
									SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) plugin.getCurrVersion());
									reportInstallResult("success", preInstalled);
								}
							}
							DownloadEventHandler.notifyHandler(infor);

							Intent intent = new Intent("action_plugin_install");
							intent.putExtra("pluginId", plugin.pluginId);
							intent.putExtra("pluginVersion", plugin.getCurrVersion());
							intent.putExtra("actionSuccess", true);
							ActionManager.sendBroadcast(intent);
						} else {
							onInstallFailed(plugin, infor, preInstalled);
						}
					}
				} catch (Exception e) {
					// Here preInstalled is read again after the failed attempt, so it reflects the
					// state after install rather than before.
					if (plugin.getType() == 2) {
						preInstalled = plugin.isInstall(0, false);
					}
					onInstallFailed(plugin, infor, preInstalled);
				} finally {
					// This runs on every path, including the early return, so a later call can
					// retry.
					synchronized (PluginInstallManager.class) {
						pendingTasks.remove(plugin.pluginId + "install");
					}
				}
			}

			;
		}.start();
	}

	public boolean isInstalling(AbsPlugin plugin) {
		synchronized (PluginInstallManager.class) {
			// The read takes the same lock as the writers, so it never sees a half-updated map.
			return pendingTasks.get(plugin.pluginId + "install") != null;
		}

	}

	public void uninstallPlugin(final AbsPlugin plugin, final FileDownloadInfor infor) {
		// Always shows the progress dialog.
		uninstallPluginWithProgress(plugin, infor, true);
	}

	public void uninstallPluginWithProgress(final AbsPlugin plugin, final FileDownloadInfor infor, final boolean showProgress) {
		if (plugin == null || infor == null) return;
		synchronized (PluginInstallManager.class) {
			// Uses a separate key from install, so an uninstall is not blocked by a pending
			// install of the same plugin.
			if (pendingTasks.get(plugin.pluginId + "uninstall") != null) return;
			pendingTasks.put(plugin.pluginId + "uninstall", new Object());
		}
		if (showProgress) {
			IreaderApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					APP.showProgressDialog(APP.getString(R.string.plugin_uninstalling));
				}
			});
		}

		new Thread() {
			public void run() {

				try {
					// On success the download file at the plugin's full download path is cancelled
					// with true. A false result only shows a toast, and exceptions are swallowed.
					if (plugin.uninstall()) {
						String path = FileDownloadConfig.getDownloadFullPath(plugin.pluginId);
						FileDownloadManager.getInstance().cancel(path, true);
					} else {
						APP.showToast(APP.getString(R.string.uninstall_failed));
					}
				} catch (Exception e) {
				} finally {
					synchronized (PluginInstallManager.class) {
						pendingTasks.remove(plugin.pluginId + "uninstall");
					}
					// Hiding the dialog and notifying happen even when showProgress was false or
					// uninstall threw.
					IreaderApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							APP.hideProgressDialog();
							DownloadEventHandler.notifyHandler(infor);
						}
					});

				}
			}

			;
		}.start();

	}
}
