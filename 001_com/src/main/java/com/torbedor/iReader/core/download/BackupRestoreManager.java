/*
 * Runs at most one config backup and one config restore at a time through a single instance
 * created on first use. backup writes the config into the zip at backupPath and hands it to a
 * BackupTask. restore hands the same path to a FileDownloadRestore. Both tasks report to one
 * shared listener, which clears the matching in-progress flag, shows a result toast, deletes the
 * zip, and hides the progress dialog only if the user has not already dismissed it.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class BackupRestoreManager {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static BackupRestoreManager instance;
	private BackupRestoreListener listener;

	private BackupTask backupTask;
	private FileDownloadRestore restoreTask;

	private boolean backing;
	private boolean restoring;

	private String backupPath;

	/**
	 * True while the progress dialog opened by backup or restore is up; the dialog's cancel
	 * callback resets it, so a later success or failure does not hide a dialog the user already
	 * closed.
	 */
	private boolean showingProgress;

	public static BackupRestoreManager getInstance() {
		if (instance == null) {
			instance = new BackupRestoreManager();
		}
		return instance;
	}

	private BackupRestoreManager() {
		initListener();
		this.backupPath = PATH.getConfigZipFile_Baidu();
	}

	private void initListener() {
		listener = new BackupRestoreListener() {

			@Override
			public void onFail(EventType mode) {
				switch (mode) {
				case BACKUP:
					backing = false;
					APP.showToast(AppStrings.BACKUP_FAILED);
					// The zip at backupPath is temporary: it is removed after every outcome,
					// success or failure, of either task.
					FILE.delete(backupPath);
					break;
				case RESTORE:
					restoring = false;
					APP.showToast(AppStrings.RESTORE_FAILED);
					FILE.delete(backupPath);
					break;
				default:
					break;
				}

				if(showingProgress)
					APP.hideProgressDialog();
			}

			@Override
			public void onSuccess(EventType mode) {
				switch (mode) {
				case BACKUP:
					backing = false;
					APP.showToast(AppStrings.BACKUP_SUCCESS);
					FILE.delete(backupPath);
					break;
				case RESTORE:
					restoring = false;
					APP.showToast(AppStrings.RESTORE_SUCCESS);
					FILE.delete(backupPath);
					break;
				default:
					break;
				}

				if(showingProgress)
					APP.hideProgressDialog();
			}
		};
	}

	public void backup(String privateKey) {
		// A backup already in progress shows a toast and returns without rewriting the zip or
		// starting another task.
		if(backing) {
			APP.showToast(AppStrings.BACKUP_IN_PROGRESS);
			return;
		}

		// 备份前先把配置信息写入zip文件，再上传该文件
		if (ConfigMgr.getInstance().saveToZipFile(backupPath)) {
			backing = true;
		} else {
			APP.showToast(AppStrings.BACKUP_ERROR);
			return;
		}

		backupTask = new BackupTask();
		backupTask.init(backupPath, privateKey, "localSet", true);
		backupTask.setOnBackupRestoreEventListener(listener);
		APP.showProgressDialog(AppStrings.BACKUP_PROGRESS_MESSAGE, new APP.DialogCancelListener() {
			@Override
			public void onCancel(Object obj) {
				showingProgress = false;
			}
		}, backupTask.toString());
		showingProgress = true;
		backupTask.start();
	}

	public void restore(String privateKey) {
		// Like backup, a restore already in progress produces a toast and returns without starting
		// a new task.
		if(restoring) {
			APP.showToast(AppStrings.RESTORE_IN_PROGRESS);
			return;
		}
		// Set before the task starts and cleared only by the listener's onSuccess or onFail for
		// RESTORE.
		restoring = true;

		restoreTask = new FileDownloadRestore();
		restoreTask.init(privateKey, backupPath, 0, true);
		restoreTask.setOnBackupRestoreEventListener(listener);
		APP.showProgressDialog(AppStrings.RESTORE_PROGRESS_MESSAGE, new APP.DialogCancelListener() {
			@Override
			public void onCancel(Object obj) {
				showingProgress = false;
			}
		}, restoreTask.toString());
		showingProgress = true;
		restoreTask.start();
	}

}
