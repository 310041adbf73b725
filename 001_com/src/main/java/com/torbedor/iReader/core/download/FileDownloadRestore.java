/*
 * Downloads a backup archive, unzips it into the shared-preferences directory, deletes it on
 * success, and reports a RESTORE success or failure to an optional listener.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ApkUtil;

public class FileDownloadRestore extends Download{

	private String mPath;
	private BackupRestoreListener mListener;
	@Override
	public void init(String url, String path, int filesize, boolean isAddAttachWord) {
		url = "" + URL.appendURLParam(url);
		// Kept so onFinish can unzip and delete the file at this path.
		mPath = path;
		super.init(url, path, filesize, isAddAttachWord);
	}

	@Override
	protected void onError() {
		super.onError();
		if(mListener != null)
		{
			mListener.onFail(EventType.RESTORE);
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		ApkUtil util = new ApkUtil();
		boolean success = util.unzip(mPath, PATH.getSharePrefsDir(), true);
		if(success)
		{
			// Deleted only after a successful unzip, so a failed restore leaves the archive on
			// disk.
			FILE.delete(mPath);
			
			if(mListener != null)
			{
				mListener.onSuccess(EventType.RESTORE);
			}
			// Sent only on success, after the listener is notified.
			APP.sendEmptyMessage(621);
		}else {
			if (mListener != null) {
				mListener.onFail(EventType.RESTORE);
			}
		}
	}
	
	/**
	 * A null listener just silences the callbacks.
	 */
	public void setOnBackupRestoreEventListener(BackupRestoreListener listener)
	{
		mListener = listener;
	}
	
}
