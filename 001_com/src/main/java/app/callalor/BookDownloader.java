/*
 * Turns download commands into downloads, book openings or shelf entries; each command is a JSON
 * object carrying Data.DownloadInfo and Data.Charging. The entry methods first hand read-order
 * purchases to FeeDispatcher. They then route by the catalog's resource type and by
 * DownloadInfo.Type: to the cartoon helpers, to ChapterCacheManager for single chapters, or to
 * FeeDownloadManager for whole books. Before a whole book is downloaded, tryOpenLocalBook looks
 * for a local plain or serialized copy and either adds it to the shelf or asks through
 * showDownloadDialog whether to download again. Shelf and download results are posted as app
 * messages by sendDownloadResult, and notifyDownloadStatus relays download events to a web page as
 * JavaScript calls.
 */
package app.callalor;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.ebk3.PackageDownloadManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.online.OnlineBookChecker;
import com.torbedor.iReader.online.OnlineDataManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.crashcollect.CrashReporter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.readhistory.ReadHistoryDbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so calls share no instance state; the shared state it touches is static, such as
 * APP fields, JsBridgeActions.lastActionTime and the singleton managers.
 */
public class BookDownloader {

	/** True once the fee download of this path has reached the finished status. */
	private static boolean isTaskFinished(String path) {
		// A path with no download info counts as unfinished, so callers treat an unknown task id
		// like one still running.
		com.torbedor.iReader.core.download.DOWNLOAD_INFO info = FeeDownloadManager.getInstance().getDownloadInfo(path);
		return info != null && info.downloadStatus == com.torbedor.iReader.core.download.Download.STATUS_FINISH;
	}

	/**
	 * Only successful results reach the chapter recommendation manager. An exception there is
	 * logged and swallowed, so it cannot undo the message that sendDownloadResult has already
	 * sent.
	 */
	private static void notifyChapterRecShelf(int bookId, boolean done) {
		if (!done) {
			return;
		}
		try {
			ChapterRecBookManager.getInstance().fixAddShelf(bookId, true);
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	/**
	 * Posts a pooled Message whose what is 920006 on success and 920007 on failure, with the book
	 * id in arg1, then lets notifyChapterRecShelf act on a success. It is called from the shelf,
	 * dialog and options paths below and from AddToShelfTask.
	 */
	public static void sendDownloadResult(int bookId, boolean done) {
		Message msg = Message.obtain();
		msg.what = done ? 920006 : 920007;
		msg.arg1 = bookId;
		APP.sendMessage(msg);
		notifyChapterRecShelf(bookId, done);
	}

	/**
	 * The plain download of a book known only by its id, when no download command came with it:
	 * its first chapter is requested from the chapter cache, at once when it is to be read,
	 * otherwise queued.
	 */
	public static void downloadBook(int bookId, boolean openReading) {
		ChapterCacheManager.getInstance().requestChapter(bookId, 1,
				openReading ? ChapterCacheManager.MODE_SYNC : ChapterCacheManager.MODE_ASYNC);
	}

	/**
	 * Only a non-empty otherParams.previous_page changes the open-read source, and setting it also
	 * clears the billboard. A missing or empty value leaves both fields as they were.
	 */
	private void saveOpenReadSource(JSONObject data) {
		if (!data.has("otherParams")) {
			return;
		}
		JSONObject otherParams = data.optJSONObject("otherParams");
		if (otherParams != null && !TextUtils.isEmpty(otherParams.optString("previous_page"))) {
			APP.mCurOpenReadFrom = otherParams.optString("previous_page");
			APP.mCurOpenReadBillboard = null;
		}
	}

	/**
	 * When a row with this book id already exists, it reports success without inserting, so
	 * repeated adds never create duplicates. Otherwise it builds a BookItem from the path alone:
	 * the name without extension, a cover path derived from the path, read time now, type from the
	 * extension, total size 0 and the shelf's current class. An insertBook result of 0 or more
	 * counts as success.
	 */
	private void addBookToShelf(int bookId, String bookPath, String downloadUrl, int downloadStatus) {
		if (DBAdapter.getInstance().queryBookIDIsExist(bookId)) {
			sendDownloadResult(bookId, true);
			return;
		}

		BookItem book = new BookItem();
		book.mName = FILE.getNameNoPostfix(bookPath);
		book.mCoverPath = PATH.getCoverPathName(bookPath);
		book.mBookID = bookId;
		book.mFile = bookPath;
		book.mDownUrl = downloadUrl;
		book.mReadTime = System.currentTimeMillis();
		book.mType = FileItem.getBookType(FILE.getExt(bookPath));
		book.mDownStatus = downloadStatus;
		book.mDownTotalSize = 0;
		book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;

		if (DBAdapter.getInstance().insertBook(book) >= 0) {
			sendDownloadResult(bookId, true);
		}
		else {
			sendDownloadResult(bookId, false);
		}
	}

	/**
	 * Returns the path unchanged when the title is empty or already appears in it; otherwise the
	 * whole name becomes the title in 《》 plus the text after the last dot. Example: ("12345.epub",
	 * "Dune") gives "《Dune》.epub". A name with no dot, such as "12345", gives "《Dune》.12345",
	 * because split returns the whole string as its only element.
	 */
	private String withBookTitle(String filePath, String bookTitle) {
		if (TextUtils.isEmpty(bookTitle) || filePath.contains(bookTitle)) {
			return filePath;
		}
		String[] split = filePath.split("\\.");
		if (split.length > 0) {
			return "《" + bookTitle + "》." + split[split.length - 1];
		}
		return filePath;
	}

	/**
	 * Returns true when a local copy let it handle the request, either by adding the copy to the
	 * shelf or by showing the re-download dialog. It returns false for a null object, a
	 * non-positive id, an empty bookName, no usable local copy, or an exception while handling
	 * one.
	 */
	private boolean tryOpenLocalBook(boolean openReading, int bookId, JSONObject openJson) {
		if (openJson == null || bookId <= 0) {
			return false;
		}

		String originalFileName = openJson.optString("bookName");
		if (StringUtil.isEmptyNull(originalFileName)) {
			return false;
		}

		String extension = FILE.getExt(originalFileName);
		String serializedPath = "";
		boolean foundInBookDb = false;
		if (!StringUtil.isEmptyNull(extension)) {
			// The serialized copy sits in the book's serialized directory under the book name with
			// the extension text replaced by zyepub, e.g. "12345.epub" becomes "12345.zyepub".
			// With no extension, serializedPath stays empty and foundInBookDb stays false.
			String serializedName = originalFileName.replace(extension, "zyepub");
			serializedPath = PATH.getSerializedEpubBookDir(bookId) + serializedName;
			foundInBookDb = ReadOrderTaskManager.getInstance().getHelper().hasTask(serializedPath);
		}

		String bookPath = openJson.optString("filePathName");
		BookItem existingBook = DBAdapter.getInstance().queryBook(bookPath, String.valueOf(bookId));
		// A shelf row of any type but 24 whose file differs from the requested path takes over:
		// its file becomes bookPath and is written back into openJson. The dialog later deletes or
		// adds that file rather than the requested one.
		if (existingBook != null && existingBook.mType != 24 && !TextUtils.equals(bookPath, existingBook.mFile)) {
			bookPath = existingBook.mFile;
			try {
				openJson.put("filePathName", bookPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A plain file is enough only when openReading is false. Otherwise, or when the file is
		// missing, a serialized file or a pending read-order task is required, and without either
		// the method returns false.
		if (!FILE.isExist(bookPath) || openReading) {
			if (!FILE.isExist(serializedPath) && !foundInBookDb) {
				return false;
			}
		}

		try {
			// Add-only requests put a copy on the shelf with download status 0: the plain file
			// when it exists and openReading is false, else the serialized path. All other
			// requests go to the dialog, flagged as serialized when that copy or task exists, so
			// the dialog deletes the serialized book.
			if (openJson.optBoolean("jsonClientAddToBookshelfOnly", false)) {
				String targetPath = (FILE.isExist(bookPath) && !openReading)
						? bookPath : serializedPath;
				String downloadUrl = openJson.optString("downloadURL", "");
				addBookToShelf(bookId, targetPath, downloadUrl, 0);
			}
			else {
				if (FILE.isExist(serializedPath) || foundInBookDb) {
					openJson.put("serializedEpubBookPath", serializedPath);
					openJson.put("isSerializedEpubBook", true);
				}
				showDownloadDialog(openJson, serializedPath);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Shows one of two confirmation dialogs; both listeners get this same data object back as obj
	 * and rebuild the download parameters from it. The first dialog is used only when there is no
	 * fee URL and the current activity is an ActivityFee.
	 */
	private void showDownloadDialog(JSONObject data, final String serializedPath) {
		final String feeUrl = data.optString("feeURL", "");
		if (StringUtil.isEmpty(feeUrl) && APP.getCurrActivity() instanceof ActivityFee) {
			APP.showDialog(APP.getString(R.string.download_book), APP.getString(R.string.down_chap2Pack), new IDefaultFooterListener() {

				public void onEvent(int msgType, Object obj) {
					// Anything but a JSONObject ends the handler. A missing filePathName, bookId,
					// feeURL or downloadURL makes the getters below throw, which ends it without
					// action.
					if (obj == null || !(obj instanceof JSONObject)) {
						return;
					}

					JSONObject json = (JSONObject) obj;
					try {
						int resourceType = 0;
						int resourceId = 0;
						String resourceName = "";
						int version = 0;
						JSONObject bookCatalog = json.optJSONObject("bookCatalog");
						if (bookCatalog != null) {
							JSONObject schema = bookCatalog.optJSONObject("data");
							resourceType = bookCatalog.optInt("type");
							if (schema != null) {
								resourceName = schema.optString("genreName");
								resourceId = schema.optInt("genreId");
								version = schema.optInt("orderId");
							}
						}

						String bookPath = json.getString("filePathName");
						int bookId = json.getInt("bookId");
						String feeURL = json.getString("feeURL");
						String downloadURL = json.getString("downloadURL");
						int VersionInt = json.optInt("Version");
						boolean DRM = json.optBoolean("getDrmAuth", true);

						// Message type 1 returns at once, and any type other than 11 also falls
						// through without action.
						if (msgType == 1) {
							return;
						}
						else if (msgType == 11) {
							// Type 11 turns automatic download on, closes the current activity and
							// removes the existing file, its cache and its row. It then downloads
							// again into the book directory under the legalised bookName, which
							// may differ from the deleted filePathName.
							FeeDownloadManager.getInstance().setAutoDownload(true);
							APP.getCurrActivity().finish();

							FILE.delete(bookPath);
							FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
							DBAdapter.getInstance().deleteBook(bookPath);

							String filename = PATH.getBookDir() + Util.getLegalFileName(json.getString("bookName"));
							HashMap<String, Object> params = new HashMap<>();
							params.put("getDRMAuth", DRM);
							params.put("bookVersion", VersionInt);
							params.put("resourceName", resourceName);
							params.put("resourceId", resourceId);
							params.put("resourceType", resourceType);
							params.put("resourceVersion", version);
							FeeDownloadManager.getInstance().downloadChapterWithFee(bookId, filename, 0, feeURL, downloadURL, params);
						}
					} catch (Exception e) {
					}
				}
			}, data);
		}
		else {
			APP.showDialog(APP.getString(R.string.re_download), APP.getString(R.string.redown_exist_book), new IDefaultFooterListener() {

				public void onEvent(int msgType, Object obj) {
					if (obj == null || !(obj instanceof JSONObject)) {
						return;
					}
					JSONObject json = (JSONObject) obj;

					try {
						int resourceType = 0;
						int resourceId = 0;
						int version = 0;
						String resourceName = "";

						JSONObject bookCatalog = json.optJSONObject("bookCatalog");
						if (bookCatalog != null) {
							JSONObject schema = bookCatalog.optJSONObject("data");
							resourceType = bookCatalog.optInt("type");
							if (schema != null) {
								resourceName = schema.optString("genreName");
								resourceId = schema.optInt("genreId");
								version = schema.optInt("orderId");
							}
						}

						String bookPath = json.getString("filePathName");
						int bookId = json.getInt("bookId");
						String feeURL = json.getString("feeURL");
						String downloadURL = json.getString("downloadURL");
						int VersionInt = json.optInt("Version");
						boolean DRM = json.optBoolean("getDrmAuth", true);

						// Type 11 removes the local copy before downloading again. For a
						// serialized book, its read-order tasks are cancelled and its files, task
						// entry and shelf item removed; otherwise the plain file, its cache and
						// its row are removed. It then downloads as in the first dialog and posts
						// message 10110.
						if (msgType == 11) {
							if (json.optBoolean("isSerializedEpubBook", false)) {
								SerializedEpubHelper.cancelIxbeBexTasks(bookId);
								String serializedEpubBookPath = json.optString("serializedEpubBookPath", "");
								if (!StringUtil.isEmptyNull(serializedEpubBookPath)) {
									BookItem serializedBook = DBAdapter.getInstance().queryBook(serializedEpubBookPath);
									// With no database row, only the directory is deleted. With a
									// row, the book-level delete handles both, and then the shelf
									// entry is dropped (its count listeners hear of it).
									if (serializedBook == null) {
										FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(bookId)));
									}
									else {
										BaseBook.deleteBook2(serializedBook);
									}
									ReadOrderTaskManager.getInstance().getHelper().removeTask(serializedEpubBookPath);
									if (serializedBook != null && ShelfItemManager.getInstance().containsId(serializedBook.mID)) {
										ShelfItemManager.getInstance().removeById(serializedBook.mID);
									}
								}
							}
							else {
								FILE.delete(bookPath);
								FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
								DBAdapter.getInstance().deleteBook(bookPath);
							}

							String filename = PATH.getBookDir() + Util.getLegalFileName(json.getString("bookName"));
							HashMap<String, Object> params = new HashMap<>();
							params.put("getDRMAuth", DRM);
							params.put("bookVersion", VersionInt);
							params.put("resourceName", resourceName);
							params.put("resourceId", resourceId);
							params.put("resourceType", resourceType);
							params.put("resourceVersion", version);
							FeeDownloadManager.getInstance().downloadChapterWithFee(bookId, filename, 0, feeURL, downloadURL, params);
							Message msg = Message.obtain();
							msg.what = 10110;
							APP.sendMessage(msg);
						}
						else {
							// Any other type keeps the copy. When no row has this id, a new row
							// points at the plain file if it exists, else at the captured
							// serializedPath with type 24, and insertBook must return more than 0
							// to count as success. When the row exists, only an add-only request
							// reports, and it reports failure.
							if (!DBAdapter.getInstance().queryBookIDIsExist(bookId)) {
								BookItem book = new BookItem();
								book.mName = FILE.getNameNoPostfix(bookPath);
								book.mBookID = bookId;

								if (FILE.isExist(bookPath)) {
									book.mFile = bookPath;
									book.mType = FileItem.getBookType(FILE.getExt(bookPath));
								}
								else {
									book.mFile = serializedPath;
									book.mType = 24;
								}

								book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
								sendDownloadResult(bookId, DBAdapter.getInstance().insertBook(book) > 0);
							}
							else if (data.optBoolean("jsonClientAddToBookshelfOnly", false)) {
								sendDownloadResult(bookId, false);
							}
						}
					} catch (Exception e) {
					}
				}
			}, data);
		}
	}

	// 下载当前书籍除外的其他书籍
	public void downloadBatchExceptCurrent(JSONObject json) {
		try {
			// Each other command goes through downloadStateHandler with openReading false and
			// checkLocal true. FileId is compared as a string, so currentBookId "123" skips a
			// FileId of 123. An exception in any command stops the loop and leaves later commands
			// unprocessed.
			JSONArray commandsData = json.optJSONArray("commands");
			String currentBookId = json.optString("currentBookId");
			for (int i = 0; i < commandsData.length(); i++) {
				JSONObject objCommands = commandsData.optJSONObject(i);
				if (!currentBookId.equals(objCommands.optJSONObject("Data").optJSONObject("DownloadInfo").optString("FileId"))) {
					JsBridgeActions.downloadStateHandler.downloadBook(objCommands, false, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.E("json", "download error");
		}
	}

	/**
	 * 下载多本书籍
	 */
	public void downloadBatch(JSONObject json) {
		try {
			// Works like downloadBatchExceptCurrent without the skip; an exception stops all
			// remaining commands.
			JSONArray commandsData = json.optJSONArray("commands");

			for (int i = 0; i < commandsData.length(); i++) {
				JSONObject objCommands = commandsData.optJSONObject(i);

				JsBridgeActions.downloadStateHandler.downloadBook(objCommands, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.E("json", "download error");
		}
	}

	/**
	 * 下载书籍
	 * 
	 * @param json
	 * @param openReading
	 *            是否需要打开书籍阅读
	 * @param checkLocal
	 *            是否检测本地是否已有书籍
	 */
	public void downloadBook(JSONObject json, boolean openReading, boolean checkLocal) {
		// Read-order purchases are dispatched first, and resource type 2 goes to the cartoon
		// handling, which always returns. Otherwise an existing FeeDownloadManager task is paused,
		// or a local file is opened when reading. Failing those, after storage checks,
		// DownloadInfo.Type 2 downloads one chapter, Type 1 the whole book, and other types do
		// nothing. Any exception, including a missing required key, is logged and reported
		// together with the whole command.
		try {
			JSONObject data = json.getJSONObject("Data");
			// Automatic download is switched off before anything else, so it stays off for this
			// request even if a dialog turned it on earlier.
			FeeDownloadManager.getInstance().setAutoDownload(false);

			JSONObject downLoadInfo = data.getJSONObject("DownloadInfo");
			JSONObject charging = data.getJSONObject("Charging");
			JSONObject catalog = data.optJSONObject("bookCatalog");
			saveOpenReadSource(data);
			int type = downLoadInfo.getInt("Type");

			int genreId = 0;
			int resourceType = 0;
			int version = 0;
			String resourceName = "";
			if (catalog != null) {
				// A catalog with bookType 1 sends Type 2 and Type 5 commands to FeeDispatcher
				// before any path or price is read.
				if (catalog.optInt("bookType") == 1 && (type == 2 || type == 5)) {
					// 是阅读包购买书籍，调用阅读包自己的下载流程
					FeeDispatcher.getInstance().dispatchReadOrder(json);
					return;
				}
				JSONObject genre = catalog.optJSONObject("data");
				resourceType = catalog.optInt("type");
				if (genre != null) {
					resourceName = genre.optString("genreName");
					genreId = genre.optInt("genreId");
					version = genre.optInt("orderId");
				}
			}
			int bookVersion = downLoadInfo.optInt("Version");
			boolean getDrmAuth = downLoadInfo.optBoolean("getDrmAuth", true);
			String bookPath = PATH.getBookPath(Util.getLegalFileName(downLoadInfo.getString("FileName")));
			int fileId = downLoadInfo.getInt("FileId");
			String downloadURL = downLoadInfo.getString("DownloadUrl");
			int chapterId = -1;
			// Type 2 commands store ChapterId one lower, e.g. ChapterId 5 becomes chapterId 4;
			// every other case keeps -1.
			if (type == 2 && downLoadInfo.has("ChapterId")) {
				chapterId = downLoadInfo.getInt("ChapterId") - 1;
			}

			String feeURL = "";
			String price = charging.getString("Price");
			// Any Price other than the exact string "0" needs OrderUrl, e.g. "0.00" still counts
			// as priced. If OrderUrl is then missing, the getter throws.
			if (!price.equals("0")) {
				feeURL = charging.getString("OrderUrl");
			}

			if (resourceType == 2) { // 漫画下载
				if (!openReading) {
					PluginRely.mRefreshBookDetail = true;
				}
				// A batch with at least one chapter makes one painter task per chapter, with the
				// first set to autosave, queues them together under the book id and returns. An
				// empty batch falls through to single-chapter handling.
				if (data.has("batchData")) {
					JSONObject batchData = data.getJSONObject("batchData");
					JSONArray chapters = batchData.getJSONArray("batchChapters");
					boolean toDownloadManager = batchData.optBoolean("toManager", true);
					int size = chapters.length();
					if (size > 0) {
						ArrayList<CartoonPaintTasker> taskers = new ArrayList<CartoonPaintTasker>();
						for (int i = 0; i < size; i++) {
							JSONObject tmp = chapters.getJSONObject(i);
							int itemCID = tmp.getInt("id");
							String itemURL = tmp.getString("downloadURL");
							CartoonPaintTasker couponTasker = CartoonDownloadManager.getInstance().createTasker(String.valueOf(fileId), itemCID, "",
									URL.appendURLParam(itemURL));
							if (i == 0) {
								couponTasker.setAutoSave(true);
							}
							taskers.add(couponTasker);
						}
						CartoonDownloadManager.getInstance().addTasks(String.valueOf(fileId), taskers);
						APP.showToast(R.string.response_download_task_added);
						APP.sendEmptyMessage(603);

						if (toDownloadManager) {
							CartoonUtil.showSelectionsFragment(String.valueOf(fileId), "", chapterId);
						}
						CartoonUtil.insert("" + fileId, chapterId, 1);
						return;
					}
				}

				// pid takes ChapterId unchanged and defaults to 1, while chapterId above is one
				// lower; e.g. ChapterId 5 gives pid 5 and chapterId 4.
				int pid = downLoadInfo.optInt("ChapterId", 1);
				// Reading prefers the shelf row's saved position, then the read history. With
				// neither, control falls through to opening pid below.
				if (openReading) { // 阅读
					BookItem bookItem = DBAdapter.getInstance().queryBookID(fileId);
					if (bookItem != null) {
						int[] positions = CartoonUtil.parseReadPosition(bookItem.mReadPosition);
						CartoonUtil.openCartoonDefault(fileId, positions[0], positions[1]);
						return;
					} else {
						ReadHistoryModel readInfo = ReadHistoryDbAdapter.getInstance().queryByBookId(String.valueOf(fileId));
						if (readInfo != null) {
							PluginRely.openBook(readInfo);
							return;
						}
					}

				} else { // single下载
					String type2 = charging.optString("FeeType");
					int feeUnit = downLoadInfo.optInt("FeeUnit"); // 计费单位
					// The fee tip shows only when FeeType is not "0" and FeeUnit is 10.
					if (!type2.equals("0") && feeUnit == 10) {
						CartoonHelper.showFeeTip(true);
					}
				}
				String filePath = PATH.getPaintPath(String.valueOf(fileId), String.valueOf(pid));
				// A page already stored opens at once. Otherwise a command received from the
				// bookstore only adds the book, and any other command shows a tip and opens it.
				if (FILE.isExist(filePath)) {
					CartoonUtil.openCartoonDefault(fileId, pid, 1);
				}
				else {
                    if (data != null && data.optBoolean("isNewReceiveFromBookstore", false)) {
                        CartoonUtil.insert(String.valueOf(fileId), pid, 1);
                    } else {
                        CartoonHelper.showTip(true);
                        CartoonUtil.openCartoonDefault(fileId, pid, 1);
                    }
				}
				return;
			}

			// A book already known to FeeDownloadManager is paused if running, and only a toast
			// follows, so a repeated request acts as a pause, not a restart.
			if (FeeDownloadManager.getInstance().contains(bookPath)) {
				if (FeeDownloadManager.getInstance().isDownloading(bookPath)) {
					FeeDownloadManager.getInstance().pause(bookPath);
				}
				APP.showToast(APP.getAppContext().getResources().getString(R.string.book_download_complete_tip));
			}
			else {
				// 上次打开失败的书籍，有网络时删除后重新下载
				if (FILE.isExist(bookPath) && FILE.isExist(PATH.getBookNameCheckOpenFail(bookPath))&& Device.getNetType() != -1) {
					// Deleting both files makes the checks below see no local file, so the book is
					// downloaded again.
					FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
					FILE.delete(bookPath);
				}

				// Opening needs both the file and APP.canBookOpen. The book is registered as
				// current before ChapterCacheManager opens it at chapterId.
				if (openReading && FILE.isExist(bookPath)) { // 阅读
					if (!APP.canBookOpen(bookPath)) {
						return;
					}
					APP.setCurrBook(bookPath, 3);
					ChapterCacheManager.openBook(bookPath, fileId, chapterId, true);
				}
				else {
					// Storage failures only show a toast, and nothing is queued.
					if (!StorageUtil.isSdcardAvailable()) {
						APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
					}
					else if (!StorageUtil.hasEnoughSpace()) {
						APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
					}
					else {
						if (type == 2)
						{
							if (charging.has("NextCacheMaxNum")) {
								ChapterCacheManager.getInstance().setNextCacheMaxNum(charging.getInt("NextCacheMaxNum"));
							}
							// A chapter already present is opened directly after the same
							// canBookOpen check, skipping the download.
							if (!Ebk3Book.needsChapterDownload(bookPath, chapterId)) {
								if (!APP.canBookOpen(bookPath)) {
									return;
								}
								APP.setCurrBook(bookPath, 3);
								ChapterCacheManager.openBook(bookPath, chapterId, false);
								return;
							}
							final String chapPathName = PATH.getChapPathName(fileId, chapterId);
							// A chapter path already queued in the chapter cache is not queued a
							// second time.
							if (ChapterCacheManager.getInstance().contains(chapPathName)) {
								LOG.I("ireader2", "do_download chap return");
								APP.showToast(R.string.book_download_complete_tip);
								return;
							}
							// A book that OnlineBookChecker reports as free is downloaded without
							// the fee URL.
							if (OnlineBookChecker.getInstance().isFreeDownload(fileId)) {
								feeURL = "";
							}
							ChapterCacheManager.showDownloadProgress(APP.getAppContext().getResources().getString(R.string.opening_tip), chapPathName);
							ChapterCacheManager.getInstance().addDownloadTask(fileId, chapterId, bookPath, feeURL, downloadURL, null);
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("bid", fileId + "");
							hashMap.put("cid", chapterId + "");
							hashMap.put("cag", "1");
							BEvent.event("down", hashMap);
						}
						else if (type == 1)
						{
							// openJson carries what tryOpenLocalBook and the re-download dialog
							// read. tryOpenLocalBook receives checkLocal as its openReading
							// argument, so with checkLocal true a plain local file alone does not
							// end the request there.
							JSONObject openJson = new JSONObject();
							openJson.put("bookId", fileId);
							openJson.put("filePathName", bookPath);
							openJson.put("feeURL", feeURL);
							openJson.put("downloadURL", downloadURL);
							openJson.put("Version", bookVersion);
							openJson.put("getDrmAuth", getDrmAuth);
							openJson.put("bookCatalog", catalog);
							openJson.put("bookName", downLoadInfo.optString("FileName"));

							if (tryOpenLocalBook(checkLocal, fileId, openJson)) {
								return;
							}

							// With checkLocal set, an existing file whose property reports no
							// trial stops the request. A trial file, or one for which LayoutCore
							// returns no property, is downloaded again.
							if (FILE.isExist(bookPath) && checkLocal) {
								Book_Property bookProperty = LayoutCore.getFileBookProperty(bookPath);
								if (bookProperty != null && !bookProperty.isZYEpubTrail()) {
									// 已有本地正式试看书，不走下载流程
									return;
								}
							}

							HashMap<String, Object> params = new HashMap<>();
							params.put("getDRMAuth", getDrmAuth);
							params.put("bookVersion", bookVersion);
							params.put("resourceName", resourceName);
							params.put("resourceId", genreId);
							params.put("resourceType", resourceType);
							params.put("resourceVersion", version);
							// downloadChapterWithFee returns the task id that the checks below
							// use; the cancelable progress appears only while that task is neither
							// finished nor waiting.
							String downloadTaskId = FeeDownloadManager.getInstance().downloadChapterWithFee(fileId, bookPath, 0, feeURL, downloadURL, params);
							if (!isTaskFinished(downloadTaskId) && !FeeDownloadManager.getInstance().isWaiting(
									downloadTaskId)) {
								FeeDownloadManager.showCancelableProgress(APP.getAppContext().getResources().getString(R.string.opening_tip), bookPath);
							}
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("bid", fileId + "");
							hashMap.put("cid", "0");
							hashMap.put("cag", 0 + "");
							BEvent.event("down", hashMap);
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "download catch" + e.getMessage());
			CrashReporter.reportError("开书流程异常", json.toString(), e, null);
			e.printStackTrace();
			LOG.E("json", "download error");
		}
	}

	/**
	 * A variant with explicit options: withBookTitle adds the book title to the file name, and
	 * force removes an existing task so the book downloads anew. Several outcomes are reported
	 * through sendDownloadResult. The open-read source is not recorded, there is no
	 * chapter-download branch, and after the storage checks only DownloadInfo.Type 1 does
	 * anything.
	 */
	public void downloadBookWithOptions(JSONObject json, boolean openReading, boolean checkLocal, boolean force) {
		try {
			FeeDownloadManager.getInstance().setAutoDownload(false);

			JSONObject data = json.getJSONObject("Data");

			JSONObject downLoadInfo = data.getJSONObject("DownloadInfo");
			JSONObject charging = data.getJSONObject("Charging");
			JSONObject catalog = data.optJSONObject("bookCatalog");

			int type = downLoadInfo.getInt("Type");
			int genreId = 0;
			int resourceType = 0;
			int version = 0;
			String resourceName = "";
			if (catalog != null) {
				if (catalog.optInt("bookType") == 1 && (type == 2 || type == 5)) {
					// 是阅读包购买书籍，调用阅读包自己的下载流程
					FeeDispatcher.getInstance().dispatchReadOrder(json);
					return;
				}
				JSONObject genre = catalog.optJSONObject("data");
				resourceType = catalog.optInt("type");
				if (genre != null) {
					resourceName = genre.optString("genreName");
					genreId = genre.optInt("genreId");
					version = genre.optInt("orderId");
				}
			}
			int bookVersion = downLoadInfo.optInt("Version");
			boolean getDrmAuth = downLoadInfo.optBoolean("getDrmAuth", true);
			String bookPath = PATH.getBookPath(Util.getLegalFileName(withBookTitle(downLoadInfo.getString("FileName"), downLoadInfo.getString("BookName"))));
			int fileId = downLoadInfo.getInt("FileId");
			String downloadURL = downLoadInfo.getString("DownloadUrl");

			int chapterId = -1;
			if (type == 2 && downLoadInfo.has("ChapterId")) {
				chapterId = downLoadInfo.getInt("ChapterId") - 1;
			}

			String feeURL = "";
			String price = charging.getString("Price");
			if (!price.equals("0")) {
				feeURL = charging.getString("OrderUrl");
			}

			if (resourceType == 2) { // 漫画下载
				boolean isCloudSync = false;
				BookItem bookItem = DBAdapter.getInstance().queryBookID(fileId);
				// bookName is the titled file name without its extension, e.g. "12345.epub" with
				// the title "Dune" gives "《Dune》".
				String bookName = FILE.getNameNoPostfix(withBookTitle(downLoadInfo.getString("FileName"), downLoadInfo.getString("BookName")));

				if (catalog != null && catalog.optBoolean("isCloudSync")) {
					isCloudSync = true;
				}
				// A book not on the shelf, or a cloud sync, is inserted on the main thread with
				// its chapter, its title and the cloudBookPathTmp value. Only the non-sync case
				// reports success.
				if (bookItem == null || isCloudSync) {
					final int bookId = fileId;
					final int cid = chapterId;
					final String title = bookName;
					final boolean cloudSync = isCloudSync;
					final JSONObject finalJson = json;
					IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
						public void run() {
							CartoonUtil.insert("" + bookId, cid, 1, title, 4, cloudSync, finalJson.optString("cloudBookPathTmp"));
							if (!cloudSync) {
								sendDownloadResult(bookId, true);
							}
						}
					});
					return;
				}
				else { // 书架已有，确认后重新下载
					// A book already on the shelf needs confirmation first. When its file is gone,
					// the wording switches to the shelf-download texts, and confirming runs
					// AddToShelfTask through DownloadDialogListener.
					String title = APP.getString(R.string.re_download);
					String msg = APP.getString(R.string.redown_exist_book);
					if (!FILE.isExist(bookItem.mFile)) {
						title = APP.getString(R.string.shelf_downbook_title);
						msg = APP.getString(R.string.shelf_downbook_content);
					}
					APP.showDialog(title, msg, new DownloadDialogListener(this, fileId, chapterId, bookName), "");

					return;
				}
			}

			if (force) {
				// 强制下载时先移除已有任务
				FeeDownloadManager.getInstance().remove(bookPath);
			}

			// With force set, the removed task no longer blocks. Otherwise an existing task is
			// paused if running, and the request still reports success.
			if (FeeDownloadManager.getInstance().contains(bookPath) && !force) {
				if (FeeDownloadManager.getInstance().isDownloading(bookPath)) {
					FeeDownloadManager.getInstance().pause(bookPath);
				}
				APP.showToast(APP.getAppContext().getResources().getString(R.string.book_download_complete_tip));
				sendDownloadResult(fileId, true);
			}
			else {
				// 上次打开失败的书籍，有网络时删除后重新下载
				if (FILE.isExist(bookPath) && FILE.isExist(PATH.getBookNameCheckOpenFail(bookPath)) && Device.getNetType() != -1) {
					FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
					FILE.delete(bookPath);
				}

				// Opening a local file here reports nothing through sendDownloadResult.
				if (openReading && FILE.isExist(bookPath)) { // 阅读
					if (!APP.canBookOpen(bookPath)) {
						return;
					}
					APP.setCurrBook(bookPath, 3);
					ChapterCacheManager.openBook(bookPath, chapterId, true);
				}
				else {
					// Each storage failure reports failure for this file id.
					if (!StorageUtil.isSdcardAvailable()) {
						APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
						sendDownloadResult(fileId, false);
					}
					else if (!StorageUtil.hasEnoughSpace()) {
						APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
						sendDownloadResult(fileId, false);

					}
					else {
						JSONObject openJson;
						switch (type) {
						case 1:
							openJson = new JSONObject();
							openJson.put("bookId", fileId);
							openJson.put("filePathName", bookPath);
							openJson.put("feeURL", feeURL);
							openJson.put("downloadURL", downloadURL);
							openJson.put("Version", bookVersion);
							openJson.put("getDrmAuth", getDrmAuth);
							openJson.put("bookCatalog", catalog);
							openJson.put("bookName", downLoadInfo.optString("FileName"));
							// The add-only flag is read from the top-level command, not from Data.
							// It makes tryOpenLocalBook add a local copy to the shelf instead of
							// showing the dialog.
							openJson.put("jsonClientAddToBookshelfOnly", json.optBoolean("jsonClientAddToBookshelfOnly", false));

							if (tryOpenLocalBook(checkLocal, fileId, openJson)) {
								return;
							}

							if (FILE.isExist(bookPath) && checkLocal) {
								Book_Property bookProperty = LayoutCore.getFileBookProperty(bookPath);
								if (bookProperty != null && !bookProperty.isZYEpubTrail()) {
									// 已有本地正式试看书，不走下载流程
									return;
								}
							}

							HashMap<String, Object> params = new HashMap<>();
							params.put("getDRMAuth", getDrmAuth);
							params.put("bookVersion", bookVersion);
							params.put("resourceName", resourceName);
							params.put("resourceId", genreId);
							params.put("resourceType", resourceType);
							params.put("resourceVersion", version);
							// The value passed as isWifi is true only when getNetType returns 3.
							// force and cloudBookPathTmp are passed on to downloadChapterInternal.
							boolean isWifi = Device.getNetType() == 3;
							FeeDownloadManager.getInstance().downloadChapterInternal(fileId, bookPath, 0, downloadURL, isWifi, params, force, json
									.optString("cloudBookPathTmp"));
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("bid", fileId + "");
							hashMap.put("cid", "0");
							hashMap.put("cag", 0 + "");
							BEvent.event("down", hashMap);
							break;

						// Any other Type does nothing and reports nothing.
						default:
							break;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.E("json", "download error");
		}
	}

	/**
	 * Forwards a download event for one book to the page in mWebchapText as a javascript: URL
	 * calling download_book_status(bookid,'json'). For example, a Start event for book 42 loads
	 * javascript:download_book_status(42,'{"status":"download_start"}'). Nothing happens for book
	 * id 0, an empty event, a null view, a view with download JS disabled, or an unknown event.
	 */
	protected void notifyDownloadStatus(CustomWebView mWebchapText, String event, Bundle bundle) {
		int bookid = bundle.getInt("bookid", 0);
		if (bookid == 0) {
			return;
		}
		else if (StringUtil.isEmptyNull(event)) {
			return;
		}

		if (mWebchapText != null && mWebchapText.isEnableDownloadBookJS()) {
			// 点击取消
			if (event.equals("com.torbedor.iReader.download.Cancel")) {
				if (mWebchapText != null) {
					String finish = "javascript:" + "download_book_status(" + bookid + ",'{\"status\":\"download_cancel\"}')";
					mWebchapText.loadUrl(finish);
					// Each URL is loaded on the view and also handed to
					// SensorsDataAutoTrackHelper.loadUrl2; the branches below do the same.
					SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
				}
			}
			// 等待
			else if (event.equals("com.torbedor.iReader.download.Wait")) {
				if (mWebchapText != null) {
					String finish = "javascript:" + "download_book_status(" + bookid + ",'" + "{\"status\":\"download_wait\"}" + "')";
					mWebchapText.loadUrl(finish);
					SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
				}
			}
			// 开始
			else if (event.equals("com.torbedor.iReader.download.Start")) {
				if (mWebchapText != null) {
					String finish = "javascript:" + "download_book_status(" + bookid + ",'{\"status\":\"download_start\"}')";
					mWebchapText.loadUrl(finish);
					SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
				}
			}
			// 暂停
			else if (event.equals("com.torbedor.iReader.download.Pause")) {
				if (mWebchapText != null) {
					String finish = "javascript:" + "download_book_status(" + bookid + ",'" + "{\"status\":\"download_pause\"}" + "')";
					mWebchapText.loadUrl(finish);
					SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
				}
			}
			// 失败
			else if (event.equals("com.torbedor.iReader.download.Error")) {
				String finish = "javascript:" + "download_book_status(" + bookid + ",'" + "{\"status\":\"download_error\"}" + "')";
				mWebchapText.loadUrl(finish);
				SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
			}
			// 成功
			else if (event.equals("com.torbedor.iReader.download.Finish")) {
				if (mWebchapText != null) {
					String finish = "javascript:" + "download_book_status(" + bookid + ",'" + "{\"status\":\"download_finish\"}" + "')";
					mWebchapText.loadUrl(finish);
					SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
				}
			}
			// 改变
			else if (event.equals("com.torbedor.iReader.download.Change")) {
				// Change events carry the percent as a string, e.g. 37.5f becomes "37.5".
				float percent = bundle.getFloat("percent", 0);
				JSONObject data = new JSONObject();
				try {
					data.put("status", "download_change");
					data.put("data", String.valueOf(percent));
				} catch (Exception e) {
					return;
				}

				// 时间拦截500毫秒
				long now = SystemClock.uptimeMillis();
				if (now > JsBridgeActions.lastActionTime + 500) {
					JsBridgeActions.lastActionTime = now;
				}
				else {
					return;
				}

				if (mWebchapText != null) {
					String finish = "javascript:" + "download_book_status(" + bookid + ",'" + data.toString() + "')";
					mWebchapText.loadUrl(finish);
					SensorsDataAutoTrackHelper.loadUrl2(mWebchapText, finish);
				}
			}
		}
	}

	/**
	 * 根据开始章和结束章下载
	 */
	public boolean downloadChapters(JSONObject json) {
		// Either dispatches a read-order purchase or queues a package download of chapters
		// StartIndex to EndIndex through PackageDownloadManager, returning true in both cases. Any
		// exception, such as a missing key, gives false.
		int startChap = 0;
		int endChap = 0;
		int bookId = 0;
		try {
			JSONObject data = json.getJSONObject("Data");
			// bookCatalog is read as a string and parsed again; bookType 1 is dispatched whatever
			// the Type.
			String strBookCatalog = data.optString("bookCatalog");
			if (!StringUtil.isEmpty(strBookCatalog)) {
				JSONObject jsonBookCatalog = new JSONObject(strBookCatalog);
				if (jsonBookCatalog.optInt("bookType") == 1) {
					// 是阅读包购买书籍，调用阅读包自己的下载流程
					FeeDispatcher.getInstance().dispatchReadOrder(json);
					return true;
				}
			}
			startChap = data.getInt("StartIndex");
			endChap = data.getInt("EndIndex");
			String feeURL = data.getString("Price");
			bookId = data.getInt("BookId");
			String payURL = data.getString("PayURL");
			String downloadURL = data.getString("DownloadURL");
			String bookPath = PATH.getBookPath(Util.getLegalFileName(data.getString("FileName")));
			// Unlike the single-book paths, only the open-fail marker is checked here, not the
			// book file.
			if (FILE.isExist(PATH.getBookNameCheckOpenFail(bookPath)) && Device.getNetType() != -1) {
				FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
				FILE.delete(bookPath);
			}

			// The image source is appended to the download URL before the package is queued, and
			// the Price string goes in the fee URL position.
			downloadURL = BookshelfInternalFileManager.getInstance().appendImageSource(downloadURL, bookId);
			PackageDownloadManager.getInstance().downloadChapterPackage(bookId, feeURL, startChap, endChap, payURL, downloadURL, bookPath);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 只下载或者打开
	 * 
	 * @param json
	 */
	public void openOrDownloadBook(JSONObject json) {
		// With openReading true and checkLocal false, a local file opens directly; otherwise the
		// type-specific download runs.
		downloadBook(json, true, false);
	}

	/**
	 * Only Type 5 with catalog bookType 1 goes to FeeDispatcher here. A running task is paused,
	 * and an existing file opens through openLocalBook. Otherwise a whole-book download with
	 * progress starts as in downloadBook's Type 1 path, whatever DownloadInfo.Type is.
	 */
	public void downloadFreeBook(JSONObject json) {
		try {
			JSONObject data = json.getJSONObject("Data");
			FeeDownloadManager downloadManager = FeeDownloadManager.getInstance();
			downloadManager.setAutoDownload(false);

			JSONObject downLoadInfo = data.getJSONObject("DownloadInfo");
			JSONObject charging = data.getJSONObject("Charging");
			JSONObject catalog = data.optJSONObject("bookCatalog");

			int type = downLoadInfo.getInt("Type");
			int genreId = 0;
			int resourceType = 0;
			int version = 0;
			String resourceName = "";
			if (catalog != null) {
				if (catalog.optInt("bookType") == 1 && type == 5) {
					FeeDispatcher.getInstance().dispatchReadOrder(json);
					return;
				}
				JSONObject genre = catalog.optJSONObject("data");
				resourceType = catalog.optInt("type");
				if (genre != null) {
					resourceName = genre.optString("genreName");
					genreId = genre.optInt("genreId");
					version = genre.optInt("orderId");
				}
			}
			int bookVersion = downLoadInfo.optInt("Version");
			boolean getDrmAuth = downLoadInfo.optBoolean("getDrmAuth", true);
			int fileId = downLoadInfo.getInt("FileId");
			String bookPath = PATH.getBookPath(Util.getLegalFileName(downLoadInfo.getString("FileName")));
			String downloadURL = downLoadInfo.getString("DownloadUrl");
			if (type == 2 && downLoadInfo.has("ChapterId")) {
				downLoadInfo.getInt("ChapterId");
			}

			String feeURL = "";
			String price = charging.getString("Price");
			if (!price.equals("0")) {
				feeURL = charging.getString("OrderUrl");
			}

			// A task that exists but is not running falls through to the file checks.
			if (downloadManager.contains(bookPath) && downloadManager.isDownloading(bookPath)) {
				downloadManager.pause(bookPath);
				return;
			}else if (FILE.isExist(bookPath)) { // 阅读
				if (!APP.canBookOpen(bookPath)) {
					return;
				}
				APP.setCurrBook(bookPath, 3);
				ChapterCacheManager.openLocalBook(bookPath);
			}
			else {
				if (!StorageUtil.isSdcardAvailable()) {
					APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
				}
				else if (!StorageUtil.hasEnoughSpace()) {
					APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
				}
				else {
					JSONObject openJson;
					openJson = new JSONObject();
					openJson.put("bookId", fileId);
					openJson.put("filePathName", bookPath);
					openJson.put("feeURL", feeURL);
					openJson.put("downloadURL", downloadURL);
					openJson.put("Version", bookVersion);
					openJson.put("getDrmAuth", getDrmAuth);
					openJson.put("bookCatalog", catalog);
					openJson.put("bookName", downLoadInfo.optString("FileName"));

					// tryOpenLocalBook gets false for openReading, and the plain file is known to
					// be missing here, so only a serialized copy or a read-order task can handle
					// the request.
					if(tryOpenLocalBook(false, fileId, openJson)) {
						return;
					}

					HashMap<String, Object> params = new HashMap<>();
					params.put("getDRMAuth", getDrmAuth);
					params.put("bookVersion", bookVersion);
					params.put("resourceName", resourceName);
					params.put("resourceId", genreId);
					params.put("resourceType", resourceType);
					params.put("resourceVersion", version);
					String taskId = FeeDownloadManager.getInstance().downloadChapterWithFee(fileId, bookPath, 0, feeURL, downloadURL, params);
					if (!isTaskFinished(taskId) && !FeeDownloadManager.getInstance().isWaiting(taskId)) {
						FeeDownloadManager.showCancelableProgress(APP.getAppContext().getResources().getString(R.string.opening_tip), bookPath);
					}
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("bid", fileId + "");
					hashMap.put("cid", "0");
					hashMap.put("cag", 0 + "");
					BEvent.event("down", hashMap);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestDownload(JSONObject json) {
		// When OnlineDataManager is enabled, the whole command goes to it; otherwise it becomes a
		// plain download without opening or local checks.
		if (OnlineDataManager.getInstance().isEnabled()) {
			OnlineDataManager.getInstance().download(json);
		}
		else {
			downloadBook(json, false, false);
		}
	}

	public void updateReadPosition(JSONObject json) {
		try {

			// Opens the chapter list for BookId at the chapter of its saved read position, or at 0
			// when there is no row or position. BookName is passed through as the catalog string.
			String bookIdStr = json.getString("BookId");
			String sCatalogs = json.optString("BookName", "");
			BookItem bookItem = CartoonUtil.queryBook(bookIdStr);
			int nChap = 0;
			if (bookItem != null && !StringUtil.isEmpty(bookItem.mReadPosition)) {
				int[] pos = CartoonUtil.parseReadPosition(bookItem.mReadPosition);
				nChap = pos[0];
			}

			CartoonUtil.openChapters(bookIdStr, nChap, sCatalogs);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.E("json", "download error");
		}
	}

	public void purchaseBook(JSONObject json) {
		try {
			// Charging is read straight from the given object, with no Data level, and its
			// OrderUrl opens in the current activity.
			JSONObject charging = json.getJSONObject("Charging");
			CartoonUtil.openReFee(APP.getCurrActivity(), charging.getString("OrderUrl"));
		} catch (Exception e) {
			e.printStackTrace();
			LOG.E("json", "download error");
		}
	}
}
