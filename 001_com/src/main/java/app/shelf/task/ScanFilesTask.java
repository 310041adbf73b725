/*
 * Lists book files under a directory on the task's thread and hands the sorted result to the
 * Handler. A flat scan reads one directory and falls back to the root when the path is not a
 * directory. It also starts a FileObserver that forwards create and delete events from that
 * directory. A recursive scan descends into subdirectories and keeps only importable files. Each
 * file found is also reported to the optional FileItemCallback. run() posts 809, then 807 with the
 * path, and finally 802 with the list, the sort type and scannedCount.
 */
package app.shelf.task;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;

import app.bookfile.ExtensionFileFilter;
import app.bookfile.FileItemCallback;

public class ScanFilesTask extends FileTask{
	/** 扫描得书被数目 */
	public int scannedCount;
	/** 文件路径 */
	private String path = "";

	/** FileObserver */
	protected FileEventObserver fileObserver;
	/** 匹配对象 */
	protected Matcher matcher;

	/** FileItemCallback */
	private FileItemCallback listener;

	private String[] fileSuffixes;
	// 是否是递归的
	private boolean recursive;

	/**
	 * 初始化ScanFilesTask
	 *
	 * @param filePath
	 *            路径
	 * @param mHandler
	 *            回调Handler
	 * @param suffixes
	 *            文件后缀
	 * @param recursive
	 *            是否递归
	 */
	public ScanFilesTask(String filePath, Handler mHandler, String[] suffixes,
			boolean recursive) {
		super(mHandler);
		path = filePath;
		this.recursive = recursive;
		fileSuffixes = suffixes;
		// The starting sort comes from the saved fileSortType preference, and falls back to 2
		// (size) when nothing is saved.
		setSortType(SPHelper.getInstance().getInt("fileSortType",
				2));
	}

	/**
	 * 获取当前路径所有文件
	 *
	 * @return
	 */
	private ArrayList<FileItem> listFiles() {
		try {
			scannedCount = 0;
			File directory = new File(path);
			// A missing or non-directory path falls back to "/" once, and the field keeps "/"
			// afterward. If "/" itself fails the check, the method returns null.
			if (!directory.exists() || !directory.isDirectory()) {
				if (path.equals("/"))
					return null;
				path = "/";
				directory = new File(path);
			}
			// The previous observer is stopped before it is replaced, so earlier directories stop
			// reporting events.
			stopObserving();
			fileObserver = new FileEventObserver(path, FileObserver.MOVED_FROM
					| FileObserver.MOVED_TO | FileObserver.CREATE
					| FileObserver.DELETE | FileObserver.MOVE_SELF);				// 修改不被关注
			fileObserver.startWatching();
			final ArrayList<FileItem> items = new ArrayList<FileItem>();
			// The filter does the real work. Its accept builds the FileItems as a side effect, and
			// the array that listFiles returns is not used.
			directory.listFiles(new ExtensionFileFilter(fileSuffixes, true) {
				@Override
				public boolean accept(File dir, String name) {
					if (cancelled)
						return false;
					boolean result = super.accept(dir, name);
					if (!result)
						return false;
					// cancelled is checked again after super.accept, so a cancel that arrives
					// during that call keeps this file out of the list.
					if (cancelled)
						return false;

					if (currentFile.canRead() == false) {
						return false;
					}

					FileItem item = new FileItem(currentFile);
					// Every readable accepted file is added, but scannedCount counts only
					// importable ones, so arg2 of 802 can be smaller than the list size.
					if (item.canImport()) {
						scannedCount++;
					}
					items.add(item);
					if (listener != null) {
						listener.onItemChanged(item, scannedCount);
					}
					return result;
				}
			});
			return items;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * 目录递归查询
	 *
	 * @param directory
	 * @param items
	 */
	private void scanRecursive(File directory,
			final ArrayList<FileItem> items) {

		// Each subdirectory is scanned from inside its parent's filter callback, so recursion
		// depth follows directory depth.
		if (cancelled)
			return;
		try {
			directory.listFiles(new ExtensionFileFilter(fileSuffixes, false) {
				@Override
				public boolean accept(File dir, String name) {
					if (cancelled)
						return false;

					boolean result = super.accept(dir, name);
					if (result) {
						FileItem item = new FileItem(currentFile);
						if (item.canImport()) {
							if (cancelled)
								return false;
							scannedCount++;

							// Items from a recursive scan are stored unselected.
							item.mSelected = false;
							items.add(item);

							if (listener != null) {
								listener.onItemChanged(item, scannedCount);
							}
						}
					} else {
						// Directories are reached only through the rejected branch, so descending
						// depends on the filter rejecting directory entries.
						if (currentFile.isDirectory()) {
							scanRecursive(currentFile, items);
						}
					}
					return result;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知路径改变
	 */
	private void notifyPathChanged() {
		Message msg = handler.obtainMessage();
		msg.what = 807;
		msg.obj = path;
		handler.sendMessage(msg);
	}

	/**
	 * Set FileItemCallback
	 *
	 * @param listener
	 */
	public void setListener(FileItemCallback listener) {
		this.listener = listener;
	}

	/**
	 * 事件观察事件
	 */
	protected class FileEventObserver extends FileObserver {
		String path;

		public FileEventObserver(String path) {
			super(path);
			this.path = path;
		}

		public FileEventObserver(String path, int mask) {
			super(path, mask);
			this.path = path;
		}

		@Override
		public void onEvent(int event, String path) {
			Message msg = new Message();
			// Only events that carry a name and whose top four bits equal 0x40000000 are handled.
			// The low 28 bits then select CREATE (803) or DELETE (804), with the name sent as obj.
			// Move events allowed by the mask reach this method but are dropped here.
			if (path != null && (event & 0xf0000000) == 0x40000000) {
				msg.obj = path;
				switch (event & 0x0fffffff) {
				case FileObserver.CREATE:
					msg.what = 803;
					handler.sendMessage(msg);
					break;
				case FileObserver.DELETE:
					msg.what = 804;
					handler.sendMessage(msg);
					break;

				default:
					break;
				}
			}
		}
	}

	protected final void stopObserving() {
		if (fileObserver != null)
			fileObserver.stopWatching();
	}

	@Override
	public void run() {
		scannedCount = 0;
		if (cancelled)
			return;

		Message msg = handler.obtainMessage();
		msg.what = 809;
		msg.arg1 = (recursive)?1:0;
		msg.obj =  APP.getString(R.string.file_come_frist);
		handler.sendMessage(msg);

		// A trailing slash is trimmed, so "/sdcard/Books/" becomes "/sdcard/Books". A path of "/"
		// becomes the empty string, which listFiles then treats as missing and replaces with "/".
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}

		notifyPathChanged();
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		if (recursive) {
			scanRecursive(new File(path), items);
		} else {
			items = listFiles();
		}
		// Sorting is skipped when nothing was found or no comparator is set. If the comparator
		// throws, the list stays in scan order.
		if (items != null && !items.isEmpty()) {
			if (sortComparator != null) {
				try {
					Collections.sort(items, sortComparator);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		handler.removeMessages(809);

		msg = handler.obtainMessage();
		msg.what = 802;
		// obj is null when listFiles returned null, so the receiver has to handle a missing list.
		msg.obj = items;
		msg.arg1 = sortType;
		msg.arg2 = scannedCount;
		handler.sendMessage(msg);
	}
}
