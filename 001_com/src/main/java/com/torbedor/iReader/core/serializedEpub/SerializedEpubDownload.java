/*
 * Downloads a serialized epub through the Download base class and reports progress to the app and
 * the read-order task list. start checks the account state and reports once at once; each onRecv
 * posts message 121 with the download info, and onFileTotalSize stores the total size on the book
 * row, both only while that row exists. On finish it marks status 4, finishes the order task,
 * clears the row's download status, tells listeners and posts 122, plus 123 when mShowToast is
 * set. On error it pauses and posts 124 and 120.
 */
package com.torbedor.iReader.core.serializedEpub;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.read.Book.BookItem;

import app.ixbebex.ReadOrderTaskManager;

/**
 * 连载书籍 下载线程
 *
 */
public final class SerializedEpubDownload extends Download {

	/**
	 * 是否在下载结束后showToast提示吧
	 */
	private boolean mShowToast = false;

	private void recvSize() {
		BookItem bookItem = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName);
		if (bookItem == null) {
			return;
		}
		Message msg = new Message();
		msg.what = 121;
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadInfo", mDownloadInfo);
		bundle.putInt("fromSerializedEpub", 1);
		msg.setData(bundle);
		APP.sendMessage(msg);
	}

	public SerializedEpubDownload(boolean showToast) {
		mShowToast = showToast;
		// Data is received in chunks of 4096 bytes.
		setRecvBufSize(4096);
	}

	@Override
	protected void onFileTotalSize() {
		BookItem bookItem = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName);
		if (bookItem == null) {
			return;
		}
		bookItem.mDownTotalSize = mDownloadInfo.fileTotalSize;
		DBAdapter.getInstance().updateBook(bookItem);
	}

	/**
	 * 停止下载
	 */
	@Override
	public void pause() {
		super.pause();
		// The task-list refresh is posted to the main thread.
		IreaderApplication.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ReadOrderTaskManager.getInstance().getHelper().notifyTaskChanged();
			}
		});
	}

	@Override
	public void cancel() {
		// Cancel only pauses, so the same task-list refresh follows.
		pause();
	}

	@Override
	public void start() {
		super.start();
		BaseAccountHandler.checkAccountState();
		// Reports once right after starting, before any data arrives.
		onRecv();
	}

	@Override
	protected void onFinish() {
		mDownloadInfo.downloadStatus = 4;
		// The order task is finished before the book row is checked, so it ends even when the row
		// is gone; in that case only 120 is sent and listeners are not told.
		ReadOrderTaskManager.getInstance().getHelper().finishTask(mDownloadInfo.filePathName);
		BookItem bookItem = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName);
		if (bookItem == null) {
			APP.sendMessage(120, mDownloadInfo.filePathName);
			return;
		}
		bookItem.mDownStatus = 0;
		DBAdapter.getInstance().updateBook(bookItem);

		if (mDownloadListenerList != null) {
			for (DownloadListener2 listener : mDownloadListenerList) {
				listener.onFinish();
			}
		}

		APP.sendMessage(122, mDownloadInfo.filePathName);
		if (mShowToast) {
			Bundle bd = new Bundle();
			bd.putString("book_file_path", mDownloadInfo.filePathName);
			if (!TextUtils.isEmpty(bookItem.mName)) {
				bd.putString("book_file_name", "《" + bookItem.mName + "》");
			}
			Message doneMsg = Message.obtain();
			doneMsg.what = 123;
			doneMsg.arg1 = bookItem.mBookID;
			doneMsg.setData(bd);
			APP.sendMessage(doneMsg);
		}

		// For a sync download whose temp path has a fee download registered, that download is
		// finished instead of the task list being refreshed.
		if (mIsDownloadSyncBook && FeeDownloadManager.getInstance().getDownload(mCloudTmpPath) != null) {
			FeeDownloadManager.getInstance().getDownload(mCloudTmpPath).finish();
		} else {
			IreaderApplication.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					ReadOrderTaskManager.getInstance().getHelper().notifyTaskChanged();
				}
			});

		}
	}

	@Override
	protected void onError() {
		pause();
		APP.sendMessage(124, mDownloadInfo.filePathName);
		APP.sendMessage(120, mDownloadInfo.filePathName);
		// The messages are sent before the base error handling runs.
		super.onError();
	}

	@Override
	protected void onRecv() {
		super.onRecv();
		recvSize();
	}
}
