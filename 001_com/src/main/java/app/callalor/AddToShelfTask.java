/*
 * Runs where it is posted; in the code shown, on the main handler after a type-11 confirmation. It
 * replaces the book's row by id with one at the listener's chapter and title, then reports
 * success.
 */
package app.callalor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonUtil;

class AddToShelfTask implements Runnable {

	final private DownloadDialogListener dialogListener;

	AddToShelfTask(DownloadDialogListener downloadDialogListener) {
		dialogListener = downloadDialogListener;
	}

	@Override
	public void run() {
		// The old row is deleted first, so the insert below leaves a single entry for this book
		// id.
		DBAdapter.getInstance().deleteBookByBookId(dialogListener.bookId);
		CartoonUtil.insert("" + dialogListener.bookId, dialogListener.chapterIndex, 1, dialogListener.title);
		APP.sendEmptyMessage(10110);
		BookDownloader.sendDownloadResult(dialogListener.bookId, true);
	}
}
