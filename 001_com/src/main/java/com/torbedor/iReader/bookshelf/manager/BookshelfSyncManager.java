/*
 * Keeps the bookshelf in memory as a single shared instance. reloadShelfData reads the top-level
 * entries and the per-folder book lists from ShelfStore under shelfLock and flattens them into
 * allBooks. loadShelfData(false) fills a second list under cloudLock. Dirty flags, set by the mark
 * and on...Changed methods, make the next ensureLoaded or loadShelfData call rebuild the matching
 * list. A restore starts in showRestoreDialog: the user's choice drives startRestoreDownload,
 * whose result is merged with the live lists by mergeRestoredList, saved through the store and
 * reloaded.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.core.softUpdate.SoftUpdateDialog;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the local shelf list and a separately loaded cloud list, and merges a downloaded backup
 * into the local shelf. Entries are told apart by info.type: 1 is a single book, 2 is a folder whose
 * books live in folderBooks keyed by info.itemClass, and 5 and 6 are not counted as books.
 */
public class BookshelfSyncManager {

	public static final String KEY_SHOW_SYNC_TIP = "KEY_SHOW_SYNC_TIP";
	public static final String KEY_SHOW_SYNC_RESTORE_TIP = "KEY_SHOW_SYNC_RESTORE_TIP";
	public static final String KEY_AUTO_SYNC_BOOK_DATE = "KEY_AUTO_SYNC_BOOK_DATE";

	/**
	 * Picks a base URL by book type and adds the id. For example, type 26 with id 100 gives
	 * URL_VOICE_COVER + "100&type=2&p5=" + the LCD type. Any other type with id 0 yields an empty
	 * string, and the suffix is skipped, so the caller gets "".
	 */
	public static String buildCoverUrl(int bookType, int bookId) {
		String url;
		switch (bookType) {
		case 26:
			url = URL.URL_VOICE_COVER + bookId + "&type=2";
			break;
		case 27:
			url = URL.URL_VOICE_COVER + bookId + "&type=1";
			break;
		case 31:
			url = URL.URL_IXDATRA_COVER + bookId + "&p29=" + Device.d;
			break;
		default:
			url = bookId == 0 ? "" : URL.URL_COVER_DOWNLOAD + bookId;
			break;
		}
		if (!TextUtils.isEmpty(url)) {
			url += "&p5=" + DeviceInfor.getLCDType();
		}
		return url;
	}

	private static final int STATE_NONE = 0;
	private static final int STATE_LOCAL = 1;
	private static final int STATE_CLOUD = 2;

	private static final int MODE_KEEP_LOCAL = 0;
	private static final int MODE_OVERWRITE = 1;

	private static final String SYNC_URL_PARAM = "&enableSync=1";
	private static final int REQUEST_CODE = 20711;

	/**
	 * Top-level shelf entries in display order. They are replaced as a whole by reloadShelfData,
	 * and entries are removed in place by mergeRestoredList and removeSpecialItem.
	 */
	private volatile CopyOnWriteArrayList<ShelfEntry> shelfItems;
	/**
	 * Filled only by loadShelfData(false). It is read by the page == false branches of getItemAt,
	 * getItemCount and getListSize.
	 */
	private volatile CopyOnWriteArrayList<ShelfEntry> cloudShelfItems;
	/**
	 * Books inside each folder, keyed by the folder entry's info.itemClass. A folder entry in
	 * shelfItems holds no books itself.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfBook>> folderBooks;
	/**
	 * Flattened view of every top-level book plus every book inside folders, rebuilt on each
	 * reloadShelfData.
	 */
	private CopyOnWriteArrayList<BookShelfBook> allBooks;
	private ShelfStore repository;

	private Object shelfLock;
	private Object cloudLock;
	/**
	 * True until the second list is loaded, and set again by markCloudDirty and markDramaDirty.
	 */
	private volatile boolean needsCloudReload;
	/**
	 * Starts true so the first ensureLoaded call reads the store. It is cleared only at the end of
	 * reloadShelfData.
	 */
	private volatile boolean shelfNeedsRefresh;
	private boolean syncMessageEnabled;

	private HttpChannel httpChannel;
	private boolean statsReported;
	/**
	 * True while one of the restore dialogs is on screen. While it is set, deferDialogIfSyncing
	 * holds back a SoftUpdateDialog until the user answers.
	 */
	private boolean showingSyncDialog;
	private SoftUpdateDialog pendingDialog;
	/**
	 * When true, the download listener drops every event. It is reset to false by
	 * onRestoreFinished.
	 */
	private volatile boolean ignoreHttpEvents;

	private static BookshelfSyncManager sInstance;

	private BookshelfSyncManager() {
		shelfLock = new Object();
		cloudLock = new Object();
		needsCloudReload = true;
		shelfNeedsRefresh = true;

		repository = new ShelfStore();
		statsReported = false;
	}

	public void reloadShelfData() {
		// The whole rebuild runs under shelfLock, so loadFolderBooks cannot swap a folder list
		// halfway through.
		synchronized (shelfLock) {

			repository.reload();

			shelfItems = repository.getShelfEntries();
			folderBooks = repository.getFolderMap();
			// Must run after shelfItems and folderBooks are assigned, because flattenShelfBooks
			// reads both fields rather than the store.
			allBooks = flattenShelfBooks();

			// The shelf counts are sent only on the first reload in this instance's lifetime.
			// Later reloads skip the profile update even if the counts changed.
			if (!statsReported) {
				try {
					JSONObject stats = new JSONObject();
					JSONObject counts = stats;
					
					counts.put("bookstore_complete_quantity", repository.getCompletedCount());
					counts.put("bookstore_uncomplete_quantity", repository.getUnfinishedCount());
					counts.put("bookstore_total_quantity", repository.getValidItemCount());
					counts.put("bookstore_reading_over_quantity", repository.getFullyReadCount());
					SensorsDataHelper.profileSetWithPackage(stats);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				statsReported = true;
			}

			shelfNeedsRefresh = false;
		}
	}

	/**
	 * Walks shelfItems in order. A folder entry contributes all of its folderBooks children, and
	 * any other entry contributes its book only when the book and its name are non-null. This
	 * means types 5 and 6 can appear here, though countItems skips them.
	 */
	private CopyOnWriteArrayList<BookShelfBook> flattenShelfBooks() {
		CopyOnWriteArrayList<BookShelfBook> allBooks = new CopyOnWriteArrayList<>();
		if (shelfItems != null && !shelfItems.isEmpty()) {
			for (ShelfEntry entry : shelfItems) {
				if (entry == null) {
					continue;
				}
				FolderInfo folder = entry.info;
				if (folder != null) {
					if (folder.type == 2) {
						CopyOnWriteArrayList<BookShelfBook> children = getFolderBooks(entry.info.itemClass);
						if (children != null) {
							for (int i = 0; i < children.size(); i++) {
								allBooks.add(children.get(i));
							}
						}
					} else if (entry.book != null && entry.book.getName() != null) {
						allBooks.add(entry.book);
					}
				}
			}
		}
		return allBooks;
	}

	public static boolean isFolder(ShelfEntry entry) {
		return entry != null && entry.info != null && entry.info.type == 2;
	}

	/**
	 * Loads the shelf first if it is empty, because the shelf size picks the dialog. A non-empty
	 * shelf gets the three-button dialog, and an empty shelf on the bookshelf page gets the
	 * two-button one. An empty shelf elsewhere starts the download straight away in overwrite
	 * mode.
	 */
	private void showRestoreDialog(String message, String url, final boolean notifyOnFinish, final boolean isBookshelfPage) {
		if (shelfItems == null || shelfItems.size() == 0) {
			reloadShelfData();
		}

		String title = APP.getString(R.string.bookshelf_sync_restore_tip_title);
		if (shelfItems != null && shelfItems.size() != 0) {
			showingSyncDialog = true;
			GlobalFieldRely.isShowShelfSync = true;
			APP.showDialog(title, message, R.array.cloud_restore, new IDefaultFooterListener() {
				@Override
				public void onEvent(int i, Object object) {
					boolean isClick = false;
					ArrayMap<String, String> stat = new ArrayMap<>();
					// Code 11 merges keeping local entries, 13 overwrites with the backup, and 12
					// only logs a cancel. Any answer without a download still calls
					// onRestoreFinished when notifyOnFinish is set.
					if (i == 11) {
						startRestoreDownload(url, MODE_KEEP_LOCAL, notifyOnFinish, isBookshelfPage);
						stat.put("cli_res_type", "hold");
						isClick = true;
					} else if (i == 13) {
						startRestoreDownload(url, MODE_OVERWRITE, notifyOnFinish, isBookshelfPage);
						stat.put("cli_res_type", "empty");
						isClick = true;
					} else if (i == 12) {
						stat.put("cli_res_type", "cancel");
					}
					if (!isClick && notifyOnFinish) {
						onRestoreFinished(true);
					}
					
					stat.put("page_type", isBookshelfPage ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
					stat.put("page_name", isBookshelfPage ? "书架" : "书籍备份设置页面");
					stat.put("block_type", "window");
					stat.put("block_name", "同步书籍备份弹窗1");
					BEvent.clickEvent(stat, true, null);

					showingSyncDialog = false;
					GlobalFieldRely.isShowShelfSync = false;
					// Shows the update dialog that deferDialogIfSyncing held back while this
					// dialog was open, then drops the reference so it is shown once.
					if (pendingDialog != null) {
						pendingDialog.show();
						pendingDialog = null;
					}
				}
			}, null);
			ArrayMap<String, String> stat = new ArrayMap<>();
			stat.put("page_type", isBookshelfPage ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
			stat.put("page_name", isBookshelfPage ? "书架" : "书籍备份设置页面");
			stat.put("cli_res_type", "expose");
			stat.put("block_type", "window");
			stat.put("block_name", "同步书籍备份弹窗1");
			BEvent.showEvent(stat, true, null);
		} else if (isBookshelfPage) {
			showingSyncDialog = true;
			GlobalFieldRely.isShowShelfSync = true;
			APP.showDialog(title, message, R.array.cloud_restore_localEmpty, new IDefaultFooterListener() {
				@Override
				public void onEvent(int i, Object object) {
					boolean isClick = false;
					ArrayMap<String, String> stat = new ArrayMap<>();
					if (i == 11) {
						// With an empty local shelf there is nothing to keep, so the single
						// restore button uses overwrite mode.
						startRestoreDownload(url, MODE_OVERWRITE, notifyOnFinish, isBookshelfPage);
						stat.put("cli_res_type", "recovery");
						isClick = true;
					} else if (i == 12) {
						stat.put("cli_res_type", "cancel");
					}
					if (!isClick && notifyOnFinish) {
						onRestoreFinished(true);
					}
					stat.put("page_type", isBookshelfPage ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
					stat.put("page_name", isBookshelfPage ? "书架" : "书籍备份设置页面");
					stat.put("block_type", "window");
					stat.put("block_name", "同步书籍备份弹窗2");
					BEvent.clickEvent(stat, true, null);

					showingSyncDialog = false;
					GlobalFieldRely.isShowShelfSync = false;
					if (pendingDialog != null) {
						pendingDialog.show();
						pendingDialog = null;
					}
				}
			}, null);
			ArrayMap<String, String> stat = new ArrayMap<>();
			stat.put("page_type", isBookshelfPage ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
			stat.put("page_name", isBookshelfPage ? "书架" : "书籍备份设置页面");
			stat.put("cli_res_type", "expose");
			stat.put("block_type", "window");
			stat.put("block_name", "同步书籍备份弹窗2");
			BEvent.showEvent(stat, true, null);
		} else {
			startRestoreDownload(url, MODE_OVERWRITE, notifyOnFinish, isBookshelfPage);
		}
		// Runs right after the dialog is shown, before the user answers, so the cached cloud file
		// is deleted whatever the choice.
		clearCloudCache();
	}

	/**
	 * In overwrite mode the backup list is returned unchanged. Otherwise local entries replace
	 * their matching cloud entries in place, and all leftover local entries are appended. This
	 * mutates the live shelfItems and folderBooks, so the caller must save the result and reload.
	 * If the backup is empty, the live shelfItems list itself is returned.
	 */
	private List<ShelfEntry> mergeRestoredList(List<ShelfEntry> cloudItems, int mode) {
		if (mode == MODE_OVERWRITE) {
			return cloudItems;
		}
		if (cloudItems == null || cloudItems.size() == 0 || shelfItems == null) {
			return shelfItems;
		}

		// drop cloud entries whose book type is above 27
		HashMap<String, ArrayList<BookShelfBook>> updatedFolders = new HashMap<>();
		// Iterates backwards so that removing index i does not shift entries not yet visited. A
		// folder emptied by the filter is removed entirely.
		for (int i = cloudItems.size() - 1; i >= 0; --i) {
			ShelfEntry entry = cloudItems.get(i);
			if (entry.info.type == 2) {
				ArrayList<BookShelfBook> folder = entry.folderBooks;
				for (int j = folder.size() - 1; j >= 0; --j) {
					BookShelfBook book = folder.get(j);
					if (book.bookType > 27) {
						folder.remove(j);
					}
				}
				if (folder.size() > 0) {
					// Stores the same list object as entry.folderBooks. Books added to it later in
					// the local merge step land inside the cloud folder entry.
					updatedFolders.put(entry.info.itemClass, folder);
				} else {
					cloudItems.remove(i);
				}
			} else {
				BookShelfBook book = entry.book;
				if (book.getType() > 27) {
					cloudItems.remove(i);
				}
			}
		}

		// Indexes local top-level books by id, skipping id 0, and local folder books with a
		// positive id by bookId. If an id repeats, SparseArray keeps the last one put.
		SparseArray<ShelfEntry> pendingShelfEntries = new SparseArray<>(shelfItems.size());
		SparseArray<FolderBookRef> pendingFolderRefs = new SparseArray<>(folderBooks.size() * 2);
		for (ShelfEntry entry : shelfItems) {
			if (entry.info.type == 1 && entry.book.getId() != 0) {
				pendingShelfEntries.put(entry.book.getId(), entry);
			}
		}
		for (String folderId : folderBooks.keySet()) {
			CopyOnWriteArrayList<BookShelfBook> folder = folderBooks.get(folderId);
			for (BookShelfBook book : folder) {
				if (book.bookId > 0) {
					FolderBookRef ref = new FolderBookRef();
					ref.folderId = folderId;
					ref.book = book;
					pendingFolderRefs.put(book.bookId, ref);
				}
			}
		}

		int lastSplicePosition = 0;
		// Stops early once every indexed local book has been matched. Each matched book is removed
		// from the index, so it can replace at most one cloud slot.
		for (int i = 0; i < cloudItems.size() && (pendingShelfEntries.size() > 0 || pendingFolderRefs.size() > 0); ++i) {
			ShelfEntry entry = cloudItems.get(i);
			if (entry.info.type == 2) {
				ArrayList<BookShelfBook> folder = cloudItems.get(i).folderBooks;
				for (int j = 0; j < folder.size(); ++j) {
					BookShelfBook book = folder.get(j);
					// 优先从书架排列中获取
					int index = pendingShelfEntries.indexOfKey(book.bookId);
					if (index >= 0) {
						ShelfEntry origin = pendingShelfEntries.valueAt(index);
						pendingShelfEntries.remove(book.bookId);
						shelfItems.remove(origin);
						// Swaps the cloud copy for the local book object at the same index. The
						// add then remove keeps the list size and order unchanged.
						folder.add(j, origin.book);
						folder.remove(j + 1);
						continue;
					}
					// 其次从文件夹获取
					index = pendingFolderRefs.indexOfKey(book.bookId);
					if (index >= 0) {
						FolderBookRef ref = pendingFolderRefs.valueAt(index);
						pendingFolderRefs.remove(book.bookId);
						folderBooks.get(ref.folderId).remove(ref.book);
						folder.add(j, ref.book);
						folder.remove(j + 1);
						continue;
					}
				}
			} else{
				// 优先从书架排列中获取
				int index = pendingShelfEntries.indexOfKey(entry.book.getId());
				if (index >= 0) {
					ShelfEntry origin = pendingShelfEntries.valueAt(index);
					pendingShelfEntries.remove(entry.book.getId());
					shelfItems.remove(origin);
					// Example: local top-level book 7 and cloud entry 3 for book 7. Cloud slot 3
					// becomes the local entry, and the entry leaves shelfItems so it is not
					// appended again below.
					cloudItems.add(i, origin);
					cloudItems.remove(i + 1);
					continue;
				}
				// 其次从文件夹获取
				index = pendingFolderRefs.indexOfKey(entry.book.getId());
				if (index >= 0) {
					FolderBookRef ref = pendingFolderRefs.valueAt(index);
					pendingFolderRefs.remove(entry.book.getId());
					// A local book found in a folder but listed at top level in the backup is
					// taken out of its folder. It gets a new top-level entry of type 1 in the
					// backup's position.
					folderBooks.get(ref.folderId).remove(ref.book);
					ShelfEntry newEntry = new ShelfEntry();
					newEntry.book = ref.book;
					newEntry.info = new FolderInfo();
					newEntry.info.type = 1;
					cloudItems.add(i, newEntry);
					cloudItems.remove(i + 1);
					continue;
				}
			}
		}
		// merge local
		for (; lastSplicePosition < shelfItems.size(); ++lastSplicePosition) {
			ShelfEntry entry = shelfItems.get(lastSplicePosition);
			switch (entry.info.type) {
				case 1:
					cloudItems.add(entry);
					break;
				case 2:
					// A local folder with the same itemClass as a surviving cloud folder is merged
					// into it. Otherwise it is appended only if it still holds books.
					entry.folderBooks = toArrayList(folderBooks.get(entry.info.itemClass));
					if (updatedFolders.containsKey(entry.info.itemClass)) {
						updatedFolders.get(entry.info.itemClass).addAll(entry.folderBooks);
					} else {
						if (entry.folderBooks.size() > 0) {
							cloudItems.add(entry);
						}
					}
					break;
			}
		}

		return cloudItems;
	}

	/**
	 * Returns null for a null input. Otherwise it returns a plain ArrayList with the same book
	 * objects in the same order.
	 */
	private ArrayList<BookShelfBook> toArrayList(CopyOnWriteArrayList<BookShelfBook> list) {
		if (list == null) {
			return null;
		}
		ArrayList<BookShelfBook> lst = new ArrayList<>();
		for (BookShelfBook book : list) {
			lst.add(book);
		}
		return lst;
	}

	/**
	 * Builds the upload payload from the live shelf. Books with id 0 are dropped, and folders left
	 * without books are omitted. Returns null when nothing remains. It writes the filtered list
	 * into each kept folder entry's folderBooks field, so the folder's books are serialized under
	 * "folder".
	 */
	private String buildEncryptedBackup() {
		ArrayList<ShelfEntry> filtered = new ArrayList<>();
		for (int i = 0; i < shelfItems.size(); ++i) {
			ShelfEntry entry = shelfItems.get(i);
			if (entry.info.type == 2) {
				CopyOnWriteArrayList<BookShelfBook> folder = folderBooks.get(entry.info.itemClass);
				if (folder != null) {
					ArrayList<BookShelfBook> folderBooks = new ArrayList<>();

					for (int j = 0; j < folder.size(); ++j) {
						BookShelfBook book = folder.get(j);
						if (book.bookId != 0) {
							folderBooks.add(folder.get(j));
						}
					}

					if (folderBooks.size() > 0) {
						entry.folderBooks = folderBooks;
						filtered.add(entry);
					}
				}
			} else if (entry.book.getId() != 0) {
				filtered.add(entry);
			}
		}
		if (filtered.size() == 0) {
			return null;
		}
		String json = JSON.toJSONString(filtered);
		return Util.encrypt(json);
	}

	/**
	 * Each call creates a new HttpChannel and replaces the previous one.
	 */
	private void startRestoreDownload(String url, final int mode, final boolean notifyOnFinish, final boolean isBookshelfPage) {
		ArrayMap<String, String> stat = new ArrayMap<>();
		stat.put("page_type", "recovery");
		stat.put("cli_res_type", "recovery");
		stat.put("status", "begin");
		BEvent.clickEvent(stat, true, null);
		APP.showToast(R.string.bookshelf_sync_restoring);
		httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
				if (ignoreHttpEvents) {
					return;
				}
				switch (what) {
				// Event 0 only shows a failure toast. It does not reset ignoreHttpEvents or call
				// onRestoreFinished.
				case 0:
					APP.showToast(isBookshelfPage ? R.string.bookshelf_sync_restore_bookshelf_fail : R.string.bookshelf_sync_restore_fail);
					break;
				case 6:
					// Success path: decompress the bytes, decode them as UTF-8, pass the text
					// through Util.encrypt, parse it into ShelfEntry objects, merge according to
					// mode, save through the store, then reload so shelfItems matches what was
					// saved.
					try {
						byte[] data = (byte[]) msg;
						data = ApkUtil.decompress(data);
						String json = new String(data, "UTF-8");
						json = Util.encrypt(json);
						List<ShelfEntry> restored = JSON.parseArray(json, ShelfEntry.class);
						restored = mergeRestoredList(restored, mode);
						repository.saveShelfEntries(restored);
						reloadShelfData();
						APP.hideProgressDialog();
						APP.showToast(isBookshelfPage ? R.string.bookshelf_sync_restore_success_tip2 : R.string.bookshelf_sync_restore_success);

						if (syncMessageEnabled) {
							APP.sendEmptyMessage(10112);
						}
						ArrayMap<String, String> stat = new ArrayMap<>();
						stat.put("page_type", "recovery");
						stat.put("cli_res_type", "recovery");
						stat.put("status", "finish");
						BEvent.clickEvent(stat, true, null);

						if (notifyOnFinish) {
							onRestoreFinished(true);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						APP.showToast(isBookshelfPage ? R.string.bookshelf_sync_restore_bookshelf_fail : R.string.bookshelf_sync_restore_fail);
					}
					break;
				}
			}
		});
		httpChannel.getUrlByteArray(url);
	}

	/**
	 * Counts books, not entries. A type 1 entry counts 1, a folder counts its folderBooks size (0
	 * if missing), types 5 and 6 count 0, and any other type counts 1. Null entries and entries
	 * without info are skipped.
	 */
	private int countItems(CopyOnWriteArrayList<ShelfEntry> items) {
		if (items == null) {
			return 0;
		}

		int count = 0;
		for (ShelfEntry entry : items) {
			if (entry == null) {
				continue;
			}
			FolderInfo folder = entry.info;
			if (folder != null) {
				if (folder.type == 1) {
					count++;
				} else if (folder.type == 2) {
					CopyOnWriteArrayList<BookShelfBook> children = getFolderBooks(entry.info.itemClass);
					if (children != null) {
						count += children.size();
					}
				} else if (folder.type == 6 || folder.type == 5) {
					continue;
				} else {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Lazily creates the single instance, checking again inside the class lock so concurrent first
	 * calls build only one.
	 */
	public static BookshelfSyncManager getInstance(){
		if (sInstance == null){
			synchronized (BookshelfSyncManager.class){
				if (sInstance == null){
					sInstance = new BookshelfSyncManager();
				}
			}
		}
		return sInstance;
	}

	public void init() {
	}

	/**
	 * Collects ids of books that have a positive id, are not flagged and have type 24. It looks at
	 * top-level books and at books inside folders, in shelf order.
	 */
	public List<Integer> getPendingBookIds() {
		ensureLoaded();
		List<Integer> ids = new ArrayList<>();

		final int size = getShelfSize();
		for (int i = 0; i < size; i++) {
			final ShelfEntry item = getItem(i);
			if (item != null && item.info != null) {
				switch (item.info.type) {
				case 1:
					if (item.book.getId() > 0 && !item.book.isFlagged() && item.book.getType() == 24) {
						ids.add(item.book.getId());
					}
					break;
				case 2:
					CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(item.info.itemClass);
					if (books != null) {
						for (BookShelfBook book : books) {
							if (book.bookId > 0 && !book.isFlagged() && book.bookType == 24) {
								ids.add(book.bookId);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return ids;
	}

	public boolean needsShelfRefresh() {
		return shelfNeedsRefresh;
	}

	public boolean needsCloudReload() {
		return needsCloudReload;
	}

	public void ensureLoaded() {
		loadShelfData(true);
	}

	/**
	 * page true rebuilds the local shelf only when it is dirty and then tells BookshelfManager.
	 * page false reloads the second list only when needsCloudReload is set.
	 */
	public void loadShelfData(boolean page) {
		if (page) {
			if (shelfNeedsRefresh) {
				reloadShelfData();
				BookshelfManager.getInstance().onShelfReloaded();
			}
		} else if (needsCloudReload) {
			synchronized (cloudLock) {
				cloudShelfItems = repository.loadDramaEntries();
				needsCloudReload = false;
			}
		}
	}

	public void onLauncherChanged(LauncherByType newType) {
		clearCloudCache();
	}

	public void disableSyncMessage() {
		syncMessageEnabled = false;
	}

	public void enableSyncMessage() {
		syncMessageEnabled = true;
	}
	
	public void markShelfDirty() {
		shelfNeedsRefresh = true;
	}

	/** A shelf table (booklist, shelfitem, book_ext) changed: the shelf is rebuilt on its next load. */
	public void onShelfChanged() {
		markShelfDirty();
	}

	/** The dramaitem table changed: the shelf, which lists the dramas put on it, and the drama list are rebuilt on their next load. */
	public void markDramaDirty() {
		shelfNeedsRefresh = true;
		needsCloudReload = true;
	}

	public void onDramaChanged() {
		markDramaDirty();
	}

	public void notifyDramaItemChanged() {
		markDramaDirty();
	}

	public void markCloudDirty() {
		needsCloudReload = true;
	}

	public void onCloudCacheReset() {
		clearCloudCache();
	}

	/**
	 * Rereads one folder from the store and replaces its cached list. If the shelf has not been
	 * loaded yet, the list is returned without being cached.
	 */
	public CopyOnWriteArrayList<BookShelfBook> loadFolderBooks(String folderId) {
		synchronized (shelfLock) {
			CopyOnWriteArrayList<BookShelfBook> books = repository.loadFolderBooks(folderId);
			if (folderBooks != null) {
				folderBooks.put(folderId, books);
			}
			return books;
		}
	}

	/**
	 * Never returns null. Before the first reload it installs and returns an empty list, which the
	 * next reload replaces.
	 */
	public CopyOnWriteArrayList<BookShelfBook> getAllBooks() {
		if (allBooks == null) {
			allBooks = new CopyOnWriteArrayList<>();
		}
		return allBooks;
	}

	/**
	 * If several type 6 entries exist, only the last one found is removed.
	 */
	public void removeSpecialItem() {
		if (shelfItems == null) {
			return;
		}

		ShelfEntry specialItem = null;
		for (ShelfEntry entry : shelfItems) {
			if (entry != null && entry.info != null && entry.info != null) {
				int type = entry.info.type;
				if (6 == type) {
					specialItem = entry;
				}
			}
		}
		if (specialItem != null) {
			shelfItems.remove(specialItem);
		}
	}

	/**
	 * Updates the file and cover paths of the first book whose id matches, checking top-level
	 * entries before folder contents. It expects the shelf to be loaded, since shelfItems and
	 * folderBooks are read without null checks.
	 */
	public void updateBookFile(BookItem bookItem) {
		boolean itemIsOriginal = false;
		for (ShelfEntry entry : shelfItems) {
			if (entry.info.type == 1 && bookItem.mBookID == entry.book.getId()) {
				itemIsOriginal = true;
				entry.book.filePath = bookItem.mFile;
				entry.book.coverPath = bookItem.mCoverPath;
				break;
			}
		}
		if (!itemIsOriginal) {
			for (CopyOnWriteArrayList<BookShelfBook> lst : folderBooks.values()) {
				for (BookShelfBook book : lst) {
					if (book.bookId == bookItem.mBookID) {
						itemIsOriginal = true;
						book.filePath = bookItem.mFile;
						book.coverPath = bookItem.mCoverPath;
						break;
					}
				}
				if (itemIsOriginal) {
					break;
				}
			}
		}
	}

	/**
	 * Flags only the book whose id equals id, and clears the flag on all other books, so at most
	 * one ends up set.
	 */
	public void setCurrentBookFlag(int id, boolean flag) {
		// Works on the store's book list, not on shelfItems or folderBooks. If the store has no
		// list, nothing changes.
		CopyOnWriteArrayList<BookShelfBook> books = repository.getBookList();
		if (books == null) return;
		for (int i = 0; i < books.size(); i++) {
			BookShelfBook book = books.get(i);
			book.isPlaying = id == book.bookId && flag;
		}
	}

	/**
	 * Re-enables handling of download events and loads the shelf if it is still empty.
	 */
	public void onRestoreFinished(boolean allowRequestFromCloud) {
		ignoreHttpEvents = false;
		if (shelfItems == null || shelfItems.size() == 0) {
			reloadShelfData();
		}
	}
	
	/**
	 * False for an empty shelf, or when the only entry has type 6. With two or more entries it
	 * returns true even if one of them has type 6.
	 */
	public boolean hasNonSpecialItems() {
		int len = getShelfSize();
		if (len == 0) {
			return false;
		}
		ShelfEntry item = len == 1 ? getItem(0) : null;
		if (item != null && item.info != null && 6 == item.info.type) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the caller may show the dialog now. Otherwise it keeps the dialog for the
	 * restore dialog's handler to show, and a later call replaces any dialog already kept.
	 */
	public boolean deferDialogIfSyncing(SoftUpdateDialog dialog) {
		if (showingSyncDialog) {
			pendingDialog = dialog;
			return false;
		}
		return true;
	}

	public static class SyncOption {
		public String a;
		public String b;
		/**
		 * Excluded from JSON output, while a and b are serialized.
		 */
		@JSONField(serialize = false)
		public boolean c;
	}

	/**
	 * JSON shape of one backup entry. info is written as "item", a single book as "book", and a
	 * folder's books as "folder".
	 */
	public static class ShelfEntry {
		@JSONField(name = "item")
		public FolderInfo info;

		@JSONField(name = "book")
		public BookShelfBook book;

		@JSONField(name = "folder")
		public ArrayList<BookShelfBook> folderBooks;
	}

	/**
	 * Remembers which local folder a book came from, so the merge can remove it from that folder
	 * when the backup claims it.
	 */
	private static class FolderBookRef {
		public String folderId;
		public BookShelfBook book;
	}

	public void clearCloudCache() {
		FILE.delete(PATH.getCloudCachePath());
	}

	/**
	 * Only top-level entries that carry a book are included. Books inside folders are not listed.
	 */
	public List<Integer> getShelfBookIds() {
		List<Integer> ids = new ArrayList<>();
		if (Util.isEmpty(shelfItems)) {
			return ids;
		}
		for (ShelfEntry shelfEntry : shelfItems) {
			if (shelfEntry.book != null) {
				ids.add(Integer.valueOf(shelfEntry.book.bookId));
			}
		}
		return ids;
	}

	public List<Integer> getDbShelfBookIds() {
		return DBAdapter.getInstance().queryALLShelfBookId();
	}

	public ShelfEntry getItem(int position) {
		if (shelfItems == null || position < 0 || position >= shelfItems.size()) {
			return null;
		}
		return shelfItems.get(position);
	}

	/**
	 * page true reads the local shelf and page false reads the second list. An out-of-range or
	 * negative position gives null.
	 */
	public ShelfEntry getItemAt(int position, boolean page) {
		if (page) {
			if (shelfItems == null || position < 0 || position >= shelfItems.size()) {
				return null;
			}
			return shelfItems.get(position);
		} else {
			if (cloudShelfItems == null || cloudShelfItems.isEmpty() || position < 0 || position >= cloudShelfItems.size()) {
				return null;
			}
			return cloudShelfItems.get(position);
		}
	}

	/**
	 * Id 0 is never matched. Otherwise it returns the first book with that id in shelf order,
	 * checking each folder's books where the folder sits.
	 */
	public BookShelfBook findBookById(int id) {
		if (id == 0) {
			return null;
		}

		ensureLoaded();
		final int size = getShelfSize();
		for (int i = 0; i < size; i++) {
			final ShelfEntry item = getItem(i);
			if (item == null || item.info == null) {
				continue;
			}
			switch (item.info.type) {
			case 1:
				if (item.book.getId() == id) {
					return item.book;
				}
				break;
			case 2:
				CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(item.info.itemClass);
				if (books != null) {
					for (BookShelfBook book : books) {
						if (book.bookId == id) {
							return book;
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return null;
	}

	public int getItemCount() {
		return getItemCount(true);
	}

	/**
	 * Counts books through countItems. getListSize returns the raw number of entries instead.
	 */
	public int getItemCount(boolean page) {
		if (page) {
			return countItems(shelfItems);
		} else {
			return countItems(cloudShelfItems);
		}
	}

	/**
	 * Uses the same test as getPendingBookIds, but returns as soon as one matching book is found.
	 */
	public boolean hasPendingBook() {
		ensureLoaded();
		final int size = getShelfSize();
		for (int i = 0; i < size; i++) {
			final ShelfEntry item = getItem(i);
			if (item == null || item.info == null) {
				continue;
			}
			switch (item.info.type) {
			case 1:
				if (item.book.getId() > 0 && !item.book.isFlagged() && item.book.getType() == 24) {
					return true;
				}
				break;
			case 2:
				CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(item.info.itemClass);
				if (books != null) {
					for (BookShelfBook book : books) {
						if (book.getId() > 0 && !book.isFlagged() && book.getType() == 24) {
							return true;
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	public int getShelfSize() {
		return shelfItems == null ? 0 : shelfItems.size();
	}

	public int getListSize(boolean page) {
		if (page) {
			return shelfItems == null ? 0 : shelfItems.size();
		} else {
			return cloudShelfItems == null ? 0 : cloudShelfItems.size();
		}
	}

	/**
	 * Returns null both before the first load and for a folder id that has no cached list.
	 */
	public CopyOnWriteArrayList<BookShelfBook> getFolderBooks(String id) {
		return folderBooks == null ? null : folderBooks.get(id);
	}
}
