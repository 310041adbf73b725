/*
 * Confirmation listener for the shelf re-download dialog: it holds the book id, chapter index and
 * title that AddToShelfTask reads. Message type 11 posts that task to the main handler, and other
 * types are ignored.
 */
package app.callalor;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class DownloadDialogListener implements IDefaultFooterListener {

	final int chapterIndex;
	final int bookId;
	final String title;

	final private BookDownloader owner;

	DownloadDialogListener(BookDownloader bookDownloader, int bookId, int chapterIndex, String title) {
		owner = bookDownloader;
		this.bookId = bookId;
		this.chapterIndex = chapterIndex;
		this.title = title;
	}

	@Override
	public void onEvent(int msgType, Object obj) {
		if (msgType == 11) {
			IreaderApplication.getInstance().getMainHandler().post(new AddToShelfTask(this));
		}
	}
}
