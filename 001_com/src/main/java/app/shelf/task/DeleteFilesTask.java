/*
 * Deletes, on the task's own thread, the items that are both selected and importable, and removes
 * each deleted file's book record through DBAdapter. It posts 809 with a deleting hint first, 810
 * after each successful delete, and 806 at the end whether or not anything was deleted. Each
 * deleted item is removed from the list, so afterwards the list holds failures, unselected items
 * and any items not reached before cancel.
 */
package app.shelf.task;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

import app.bookfile.FileUtils;

/**
 * 删除文件及其书籍信息的类
 *
 */
public class DeleteFilesTask extends FileTask {

	private FileUtils fileDeleter;
	private ArrayList<FileItem> pendingItems;

	/**
	 * 构造方法
	 *
	 * @param mHandler
	 *            ，回调
	 * @param item
	 *            ，删除的目标文件
	 */
	public DeleteFilesTask(FileItem item, Handler mHandler) {
		super(mHandler);
		pendingItems = new ArrayList<FileItem>();
		pendingItems.add(item);

		fileDeleter = new FileUtils();
	}

	/**
	 * 构造方法
	 *
	 * @param files
	 *            ，删除的文件
	 */
	public DeleteFilesTask(ArrayList<FileItem> files, Handler mHandler) {
		super(mHandler);
		// The caller's own list is kept, so the removals made in run() are visible to the caller.
		pendingItems = files;
		fileDeleter = new FileUtils();
	}

	@Override
	public void run() {
		if (pendingItems != null && pendingItems.size() > 0) {
			/* 提示正在删除 */
			Message msg = handler.obtainMessage();
			msg.arg1 = 5;
			msg.obj = APP.getResources()
					.getString(R.string.tip_hint_book_del);
			msg.what = 809;
			handler.sendMessage(msg);
			DBAdapter dbAdapter = DBAdapter.getInstance();
			/* 删除文件 */
			for (int i = 0; i < pendingItems.size();) {
				FileItem item = pendingItems.get(i);
				if(cancelled)
					break;
				if (item.canImport() && item.mSelected) {
					// Any queued 810 is dropped before a new one is posted, so progress messages
					// do not pile up in the queue.
					handler.removeMessages(810);
					if (fileDeleter.delete(item.mFile)) {
						dbAdapter.deleteBook(item.getFullPath());
						pendingItems.remove(i);
						processedCount++;
						handler.sendEmptyMessage(810);
					} else {
						i++;
					}
				} else {
					i++;
				}
			}
		}
		handler.sendEmptyMessage(806);
	}
}
