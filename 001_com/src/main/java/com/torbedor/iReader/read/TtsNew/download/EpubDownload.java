/*
 * Handles a whole EPUB bought for the TTS flow. downloadBook builds a fee URL for the order,
 * checks the network and opens a subscribe session that writes into the book directory. It then
 * shows a cancellable progress dialog, and cancelling the dialog releases that session by path.
 * onFeeSuc brings the book item's download state in line with the running session and may close
 * the TTS player.
 */
package com.torbedor.iReader.read.TtsNew.download;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.LOG;

public class EpubDownload extends	EngineDownload {

	public EpubDownload(BaseBook book) {
		super(book);
	}

	@Override
	public void downloadBook(int orderId, String name) {
		// An order id of 0 returns at once, with no toast, session or dialog.
		if (orderId == 0)return;
		try {
			String url = URL.appendURLParam(FeeDownloadManager.getInstance().getFeeUrl(orderId) + "&pk=EPS");
			String path = PATH.getBookDir() + name + ".epub";

			// A net type of -1 is treated as no network, so the session is never opened and only
			// the error toast is shown.
			if (Device.getNetType() == -1) {
				APP.showToast(R.string.tip_net_error);
				return;
			}
			SubscribeManager.getInstance().openSession(url, path, 4);

			// The path is handed to the dialog as its tag object, so the cancel listener casts it
			// back to a String and releases the session keyed by that same path.
			APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.DialogCancelListener() {
				@Override
				public void onCancel(Object objact) {
					String path = (String) objact;
					SubscribeManager.getInstance().releaseSession(path);
				}
			}, path);
		} catch (Exception e) {
			LOG.e(e);
		}

	}

	@Override
	void onFeeSuc() {
		if (SubscribeManager.getInstance().isNeedsRefresh()) {
			if (SubscribeManager.getInstance().hasPendingOrder()) {
				if (mBook.getBookItem() != null)
					mBook.getBookItem().mAutoOrder = 1;
			}
			boolean isRunning = SubscribeManager.getInstance().isSessionPlaying();
			String url = SubscribeManager.getInstance().getSessionLabel();
			// The item is marked with status 3 and the session string only while a session is
			// playing. For resource type 1, this also requires the item's file to equal the
			// session label.
			if (isRunning && (mBook.getBookItem().mResourceType != 1 || mBook.getBookItem().mFile.equals(url))) {
				mBook.getBookItem().mDownStatus = 3;
				mBook.getBookItem().mDownUrl = SubscribeManager.getInstance().getSessionString();
			}
			SubscribeManager.getInstance().flushPendingOrder();
		}

		// For book type 5, when the TTS player fragment is showing, the current activity is
		// finished after the fee succeeds.
		if (mBook != null && mBook.getBookProperty2() != null && mBook.getBookProperty2().getBookType() == 5) {
			if (TTSEntryUtils.isTTSPlayerFragment()) {
				APP.getCurrActivity().finish();
			}
		}

	}
}
