/*
 * Adds each selected cloud book that is not yet on the shelf as a local BookItem on a background
 * thread. It reports status codes 0, 1 and 2 to the listener as it starts, is cancelled or
 * finishes.
 */
package app.cloud;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.List;
import java.util.UUID;

public class BookShelfInsertThread extends Thread {
	protected List<CloudBook> books;
	private CloudFragment.OnDownloadStatusListener listener;
	private boolean cancelled = false;

	public BookShelfInsertThread(CloudFragment.OnDownloadStatusListener listener, List<CloudBook> books) {

		this.listener = listener;
		this.books = books;
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();

		// 状态：0 开始，1 取消，2 完成
		if (listener != null) {
			listener.onStatusChanged(0);
		}
		int bookSize = books == null ? 0 : books.size();
		for (int i = 0; i < bookSize; i++) {
			if (cancelled) {
				if (listener != null) {
					listener.onStatusChanged(1);
				}
				return;
			}

			CloudBook cloudBook = books.get(i);
			if (cloudBook.mSelect && !cloudBook.mIsInBookShelf) {
				// Each insert stands alone with no enclosing transaction, so a cancel keeps the
				// books already inserted; mFile gets a random UUID string, so each inserted item
				// has a distinct file value.
				BookItem item = new BookItem();
				item.mBookID = cloudBook.mBookId;
				item.mName = cloudBook.getBookName();
				item.mFile = UUID.randomUUID().toString();

				DBAdapter.getInstance().insertBook(item);

			}
		}
		if (listener != null) {
			listener.onStatusChanged(2);
		}

	}

}
