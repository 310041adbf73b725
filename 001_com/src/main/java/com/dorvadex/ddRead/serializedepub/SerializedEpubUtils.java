/*
 * Static helpers for serialized epub books. They build five download-task keys per book id and
 * query, stop or remove them in the shared task store. They test for a local chapter list, book
 * file, resource entries and zycp files, and unpack a downloaded archive into the book's
 * directory. A finished download becomes a database record and shelf item through
 * createBookFromDownload, which relies on createBookRecord and updateShelfBook so the shelf entry
 * follows the inserted row. Opening goes through tryOpenBook or openBook, both ending in
 * startBookReader, which posts a message to the app instead of starting a screen itself.
 */
package com.dorvadex.ddRead.serializedepub;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dorvadex.ddRead.R;
import com.dorvadex.ddRead.chapterzip.DownloadTaskManager;
import com.dorvadex.ddRead.taskstate.DownloadTaskStore;
import com.dorvadex.ddRead.taskstate.ShelfStateManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.ShelfBookManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SerializedEpubUtils {

	public static final String TAG = "SERIALIZEDEPUB";
	/**
	 * Throws on every call, so the class can never be instantiated, not even through reflection.
	 */
	private SerializedEpubUtils()  {
		throw new AssertionError();
	}

	/**
	 * Checks the keys in the order _5, _1, _4, _2, _3 and returns at the first one found; for book
	 * id 42 the first key tried is "IxbeBexDownloadTask_42_5".
	 */
	public static boolean hasDownloadTask(int bookid){
		String input =  String.valueOf(bookid);
		String key5 = getIxbeBexTaskKey5(input);
		if(DownloadTaskStore.getInstance().hasTask(key5)){
			return true;
		}

		String key1 = getIxbeBexTaskKey1(input);
		if(DownloadTaskStore.getInstance().hasTask(key1)){
			return true;
		}
		String key4 = getIxbeBexTaskKey4(input);
		if(DownloadTaskStore.getInstance().hasTask(key4)){
			return true;
		}
		String input2 =  String.valueOf(bookid);;
		String key2 = getIxbeBexTaskKey2(input2);
		if(DownloadTaskStore.getInstance().hasTask(key2)){
			return true;
		}
		String input3 =  String.valueOf(bookid);;
		String key3 = getIxbeBexTaskKey3(input3);
		return DownloadTaskStore.getInstance().hasTask(key3);
	}

	public static void stopDownloadTask(int bookid){
		// Stopping goes by the numeric book id in the store, not by the string keys built here.
		DownloadTaskStore.getInstance().stopTasks(bookid);
	}

	public static void removeDownloadTasks(int bookid){
		// Issues one store removal for each of the five key variants, whether or not a task is
		// registered under it.
		String input =  String.valueOf(bookid);
		String key1 = getIxbeBexTaskKey1(input);
		DownloadTaskStore.getInstance().removeTask(key1);
		String key4 = getIxbeBexTaskKey4(input);
		DownloadTaskStore.getInstance().removeTask(key4);
		String input2 =  String.valueOf(bookid);
		String key2 = getIxbeBexTaskKey2(input2);
		DownloadTaskStore.getInstance().removeTask(key2);
		String input3 =  String.valueOf(bookid);;
		String key3 = getIxbeBexTaskKey3(input3);
		DownloadTaskStore.getInstance().removeTask(key3);
		String key5 = getIxbeBexTaskKey5(input);
		DownloadTaskStore.getInstance().removeTask(key5);
	}
	
	/**
	 * 章节包下载任务键，后缀 _4
	 * */
	public static String getIxbeBexTaskKey4(String bookid){
		// The five key builders differ only in the suffix digit, and both hasDownloadTask and
		// removeDownloadTasks must list every suffix, so a new suffix needs adding to both; for id
		// "7" this gives "IxbeBexDownloadTask_7_4".
		StringBuilder sbBuilder =new StringBuilder();
		sbBuilder.append("IxbeBexDownloadTask_").append(bookid).append("_4");
		return sbBuilder.toString();
	}
	
	/**
	 * 章节包下载任务键，后缀 _1
	 * */
	public static String getIxbeBexTaskKey1(String bookid){
		StringBuilder sbBuilder =new StringBuilder();
		sbBuilder.append("IxbeBexDownloadTask_").append(bookid).append("_1");
		return sbBuilder.toString();
	}

	/**
	 * 章节包下载任务键，后缀 _5
	 * */
	public static String getIxbeBexTaskKey5(String bookid){
		StringBuilder sbBuilder =new StringBuilder();
		sbBuilder.append("IxbeBexDownloadTask_").append(bookid).append("_5");
		return sbBuilder.toString();
	}

	/*
	 * 章节包下载任务键，后缀 _2
	 * */
	public static String getIxbeBexTaskKey2(String bookid){
		StringBuilder sbBuilder =new StringBuilder();
		sbBuilder.append("IxbeBexDownloadTask_").append(bookid).append("_2");
		return sbBuilder.toString();
	}
	/*
	 * 章节包下载任务键，后缀 _3
	 * */
	public static String getIxbeBexTaskKey3(String bookid){
		StringBuilder sbBuilder =new StringBuilder();
		sbBuilder.append("IxbeBexDownloadTask_").append(bookid).append("_3");
		return sbBuilder.toString();
	}
	/**
	 * 更新书架上的书
	 */
	public static void updateShelfBook(long oldId, BookItem chgBook) {
		// Acts only when the old id is on the shelf: it sets the refresh flag, removes the old
		// item and adds one built from chgBook, or with a null chgBook only removes the old item.
		if(ShelfBookManager.getInstance().containsBook(oldId)) {
			ShelfBookManager.getInstance().needRefresh = true;
			ShelfBookManager.getInstance().removeBook(oldId);
			if(chgBook != null) {
				ShelfItem item = new ShelfItem();
				item.id = chgBook.mID;
				item.name = chgBook.mName;
				item.type = chgBook.mType;
				item.isUserDefCover = chgBook.mIsUserDefCover;
				item.coverPath = chgBook.mCoverPath;
				item.file = chgBook.mFile;
				item.bookId = chgBook.mBookID;
				// A positive new-chapter count becomes the boolean flag, and the read percent is
				// stored in its string form.
				item.hasNewChapter = (chgBook.mNewChapCount > 0);
				item.author = chgBook.mAuthor;
				item.readSummary = chgBook.mReadSumary;
				item.readPosition = chgBook.mReadPosition;
				item.readPercent = String.valueOf(chgBook.mReadPercent);
				ShelfBookManager.getInstance().addBook(item);
			}
		}
	}
	public static boolean isChapListExist(int bookid){
		return FILE.isExist(PATH.getChapListPathName_New(bookid));
	}
	
	public static boolean isBookFileExist(String bookname, int bookid){
		String realBookName = PATH.getRealSerializedepubBookName(bookname);
		StringBuilder path = new StringBuilder();
		path.append(PATH.getSerializedEpubBookDir(bookid)).append(realBookName);
		return FILE.isExist(path.toString());
	}
	
	/**
	 * True only when the resource directory exists and lists at least one entry; a null listing
	 * counts as no resources.
	 */
	public static boolean hasSerializedEpubResources(int bookid){
		String path = PATH.getSerializedEpubBookResDir(bookid);
		File file = new File(path);
		boolean exists = FILE.isDirExist(path);
		if(exists){
			String[] list = file.list();
			if(list != null && list.length > 0){
				return true;
			}
		}
		return false;
	}
	
	public static boolean shouldDownloadSerializedEpub(String bookname, int bookid){
		// A download is wanted only for a non-empty name with a positive id when none of the three
		// local artifacts exists yet, so bookid 0 always gives false.
		if(StringUtil.isEmpty(bookname) || bookid <= 0
				|| hasSerializedEpubResources(bookid)
				|| isChapListExist(bookid)
				|| isBookFileExist(bookname, bookid)){
			return false;
		}
		return true;
	}
	
	public static boolean hasZycpFiles(int bookid){
		String path = PATH.getSerializedEpubBookDir(bookid);
		File file = new File(path);
		boolean exists = FILE.isDirExist(path);
		if(exists){
			File[] files = file.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// Matches any name ending in "zycp", with no dot required, so both "a.zycp"
					// and "azycp" count.
					return filename.endsWith("zycp");
				}
			});
			if(files != null && files.length > 0){
				return true;
			}
		}
		return false;
	}
	
	public static void openBook(String path, int bookID, int chapterId, boolean needCheckChapter) {
		// Delegates with no extra bundle data, so startBookReader creates a fresh Bundle.
		startBookReader(path, bookID, chapterId, needCheckChapter, null);
	}
	
	public static void startBookReader(String path, int bookID, int chapterId, boolean needCheckChapter, Bundle bundleData) {
		// Returns without sending anything when the app reports the path cannot be opened;
		// otherwise it marks the book current and posts message 110 with the path, id and start
		// chapter.
		if (!APP.canBookOpen(path)) {
			return;
		}
		APP.setCurrBook(path, 3);
		Message msg = new Message();
		msg.what = 110;
		// A caller-supplied bundle is filled in place, so its keys are overwritten by the values
		// below.
		Bundle bundle = bundleData == null ? new Bundle() : bundleData;
		bundle.putString("BookPathName", path);
		// Chapter ids arrive 1-based and are sent 0-based: chapterId 5 becomes 4, while 1, 0 or a
		// negative id all become 0.
		bundle.putInt("ChapID", chapterId > 0 ? (chapterId - 1) : 0);
		bundle.putInt("BookId", bookID);
		bundle.putBoolean("FromWeb", true); // 标记从网络下载过来
		bundle.putBoolean("OnlineRead", needCheckChapter);
		msg.setData(bundle);
		APP.sendMessage(msg);
	}
	
	private static boolean createBookRecord(BookCatalog bookCatalog, BookItem item, String path, int bookid, int chapterId){
		// Builds and inserts a type 24 BookItem for the path, and the passed item only supplies
		// the old shelf id. It returns true even when the insert yields -1, in which case the old
		// shelf entry is removed with no replacement. Any throwable is reported and gives false.
		try {
			BookItem mBook = new BookItem();
			mBook.mFile = path;
			// The name is the file name without its extension, then passed through the quotation
			// helper.
			mBook.mName = FILE.getNameNoPostfix(mBook.mFile);
			mBook.mName = PATH.getBookNameNoQuotation(mBook.mName);
			mBook.mCoverPath = PATH.getCoverPathName(mBook.mFile);
			mBook.mBookID = bookid;
			mBook.mDownUrl = URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + bookid);
			mBook.mReadTime = System.currentTimeMillis();
			mBook.mType = 24;
			mBook.mDownStatus = 0;
			mBook.mDownTotalSize = 0;
			// Uses the same 1-based to 0-based mapping as startBookReader, so any chapterId of 1
			// or less lands on chapter index 0.
			int chapIndex = chapterId - 1;
			if(chapIndex <= 0){
				chapIndex = 0;
			}
			mBook.mReadPosition = core.createPosition(chapIndex, 0, false);
			// Without a catalog, the resource fields fall back to 0 and an empty name.
			mBook.mResourceId = bookCatalog != null ? bookCatalog.catalogResInfo.resourceId : 0;
			mBook.mResourceName = bookCatalog != null ? bookCatalog.catalogResInfo.resourceName : "";
			mBook.mResourceType = bookCatalog != null ? bookCatalog.catalogResInfo.resourceType : 0;
			mBook.mResourceVersion = bookCatalog != null ? bookCatalog.catalogResInfo.resourceVersion : 0;
			long insertbook = DBAdapter.getInstance().insertBook(mBook);
			mBook.mID = insertbook;
			if(item != null) {
				updateShelfBook(item.mID, insertbook == -1L ? null : mBook);
			}
			return true;
		} catch (Throwable e) {
			CrashHandler.throwCustomCrash(e);
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	public static void openBookAtChapter(String path, int chapterId, boolean needCheckChapter){
		// Opens with book id 0.
		openBook(path, 0, chapterId, needCheckChapter);
	}

	public static boolean tryOpenBook(int originState, int chapterId, String bookName, int bookid, Bundle bundleData){
		// Returns false without opening anything when there is no current activity, the name is
		// empty, a TXT browser is showing, or a fee screen of type 1 is showing. True means the
		// case was handled (reader opened, toast shown or download restarted), not that the reader
		// always opened.
		if (APP.getCurrActivity() == null || StringUtil.isEmpty(bookName)) {
			return false;
		}
		if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
			return false;
		}

		if (APP.getCurrActivity() instanceof ActivityFee) {
			if (((ActivityFee)APP.getCurrActivity()).getFeeType() == 1) {
				return false;
			}
		}
		// String.replace substitutes every occurrence of the extension text, not only the trailing
		// one.
		String zyepubBookName = bookName.replace(FILE.getExt(bookName), "epub");
		StringBuilder epubPath = new StringBuilder();
		epubPath.append(PATH.getBookDir()).append(zyepubBookName);
		BookItem mBook = DBAdapter.getInstance().queryBook(epubPath.toString(), String.valueOf(bookid));
		// A stored record whose type is not 24 and whose file differs redirects the path to that
		// record's file.
		if(mBook != null && mBook.mType != 24 && !TextUtils.equals(epubPath.toString(), mBook.mFile)) {
			epubPath = new StringBuilder(mBook.mFile);
		}
		// A path with no dot is given up on.
		if(!epubPath.toString().contains(".")){
			return false;
		}
		//resource exist
		//判断epub文件是否存在
		if(FILE.isExist(epubPath.toString())){
			//判断是否为zyepub文件类型
			Book_Property property = LayoutCore.getFileBookProperty(epubPath.toString());
			// A file whose property cannot be read, or is flagged as a zyepub trial, is not
			// opened.
			if(property == null || property.isZYEpubTrail()){
				return false;
			}
			// Only originState 3 or -1 opens the reader. For -1 with a positive chapter, the
			// stored read position moves to that chapter first, so chapterId 3 becomes index 2.
			if(originState == 3 || originState == -1) {
				ShelfStateManager.getInstance().setNeedRefresh(true);
				APP.sendMessage(607, bookid, 0);
				if(mBook != null && originState == -1 && chapterId > 0){
					mBook.mReadPosition = core.createPosition(chapterId - 1, 0, false);
					DBAdapter.getInstance().updateBook(mBook);
				}
				startBookReader(epubPath.toString(), bookid, chapterId, true, bundleData);
				return true;
			}
			// Other states with a known record count as handled without opening, and state 4 also
			// hides the progress dialog and shows a toast.
			if (mBook != null) {
				if (originState == 4) {
					APP.hideProgressDialog();
					APP.showToast(APP.getString(R.string.bookshelf_exit_tip));
				}
				return true;
			}
		}else if(mBook != null && mBook.mType != 24){
			// When the file is missing, a record of another type whose download status is neither
			// 0 nor 4 has its download restarted for the same path.
			if (mBook.mDownStatus != 0 && mBook.mDownStatus != 4) {
				APP.hideProgressDialog();
				APP.showToast(APP.getString(R.string.book_download_complete_tip));
				DownloadTaskManager.getInstance().startDownload(epubPath.toString());
				return true;
			}
		}
		return false;
	}
	
		
	/**
	 * @return true if the archive was extracted
	 * */
	public static boolean extractSerializedEpub(int bookid, String destFilePath, String zyepubtrailPath){
		// Entries are routed by name: .catalog goes to the chapter list path, .zyepub to
		// zyepubtrailPath, and anything else under the book directory. The archive at destFilePath
		// is deleted in finally whether extraction succeeded or not. Any exception is reported and
		// gives false.
		if(destFilePath == null){
			return false;
		}
		ZipFile zipFile = null;
		try {

			String serializedepubBookDir = PATH.getSerializedEpubBookDir(bookid);
			File bookdirFile = new File(serializedepubBookDir);
			if(!bookdirFile.exists()){
				bookdirFile.mkdirs();
			}
			zipFile = new ZipFile(destFilePath);
			Enumeration<?> entries = zipFile.entries();
		    while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				InputStream in = zipFile.getInputStream(entry);
				// Directory entries whose path resolves outside the book directory are skipped.
				if (entry.isDirectory()) {
					File f = new File(serializedepubBookDir + entry.getName());
					if (!isInsideDir(bookdirFile, f)) {
						continue;
					}
					f.setReadable(true);
					f.setWritable(true);
		            if (!f.exists()) {
		            	f.mkdir();
					}
				} else {
					String filePath = null;
					if(entry.getName().endsWith(".catalog")){
						filePath = PATH.getChapListPathName_New(bookid);
					}else if(entry.getName().endsWith(".zyepub")){
						//just save
						filePath = zyepubtrailPath;
					}else{
						filePath = serializedepubBookDir + entry.getName();
						// Only this fallback path is checked against the book directory, because
						// the catalog and zyepub targets are fixed paths chosen here.
						if (!isInsideDir(bookdirFile, new File(filePath))) {
							continue;
						}
					}
					File file = new File(filePath);
					// Files that already exist are left as they are, so a second extraction writes
					// only new files.
					if(!file.exists()){
						File parentDir = file.getParentFile();
						if (parentDir != null && !parentDir.exists()) {
							parentDir.mkdirs();
						}
						file.createNewFile();
						file.setReadable(true);
						file.setWritable(true);
						int read;
						byte[] temp = new byte[1024*1024];
						FileOutputStream out = new FileOutputStream(file);
						// The copy runs in 1 MiB chunks and ends when read returns -1 at end of
						// stream.
						while ((read = in.read(temp)) > 0) {
							out.write(temp, 0, read);
						}
						in.close();
						out.close();
					}
				}
			}
			return true;
		} catch (Exception e) {
			CrashHandler.throwCustomCrash(e);
			e.printStackTrace();
		}finally{
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FILE.delete(destFilePath);
		}
		return false;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Both paths are canonical, so ".." segments and symlinks are resolved before comparing.
		// The trailing separator stops a sibling such as "/books/12x" from matching the base
		// "/books/12".
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	public static boolean createBookFromDownload(BookCatalog bookCatalog, DownloadInfo serializedEpubInfo, BookItem item) {
		// Returns false when there is no info or the target path is already recorded. Otherwise it
		// may replace a type 5 book whose epub is a zyepub trial, and then a related book (the
		// catalog's relBookId) of type 9 or 10. A caller-supplied item is inserted in place of a
		// new record, at most once, as tracked by itemInserted.
		if(serializedEpubInfo == null){
			return false;
		}
		int bookId = serializedEpubInfo.bookId;
		int chapterId = serializedEpubInfo.chapterId;
		String bookName = serializedEpubInfo.bookName;
		String realSerializedepubBookName = PATH.getRealSerializedepubBookName(bookName);
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(PATH.getSerializedEpubBookDir(bookId)).append(realSerializedepubBookName);
		String serializedEpubPath = sbBuilder.toString();
		
		BookItem queryBookPath = DBAdapter.getInstance().queryBook(serializedEpubPath);
		if(queryBookPath != null){
			return false;
		}
		
		String zyepubBookName = realSerializedepubBookName.replace(FILE.getExt(realSerializedepubBookName), "epub");
		sbBuilder = new StringBuilder();
		sbBuilder.append(PATH.getBookDir()).append(zyepubBookName);
		int relBaseId = 0;
		BookItem mBook = DBAdapter.getInstance().queryBook(sbBuilder.toString(), String.valueOf(bookId));
		if(mBook != null && mBook.mType != 24 && !TextUtils.equals(sbBuilder.toString(), mBook.mFile)) {
			sbBuilder = new StringBuilder(mBook.mFile);
		}
		// 已有试读版 epub 时，用连载版替换它
		boolean isReplace = false;
		boolean itemInserted = false;
		// Replacement happens only when the epub exists, the record is type 5 and its property
		// says zyepub trial. The old record is deleted first, and curid keeps its id for the shelf
		// swap.
		if (FILE.isExist(sbBuilder.toString()) && mBook != null && mBook.mType == 5) {
			Book_Property property = LayoutCore.getFileBookProperty(sbBuilder.toString());
			if (property == null || !property.isZYEpubTrail()) {
				isReplace = false;
			} else {
				long curid = mBook.mID;
				BookUtil.deleteBook(mBook);
				if (item == null) {
					isReplace = createBookRecord(bookCatalog, mBook, serializedEpubPath, bookId, chapterId);
				} else {
					long insertbook = DBAdapter.getInstance().insertBook(item);
					item.mID = insertbook;
					itemInserted = true;
					updateShelfBook(curid, (insertbook == -1L ? null : item));
					// With a caller item, isReplace stays false so the related-book step below can
					// still delete the related book.
					isReplace = false;
				}
			}

		}
		if(bookCatalog != null){
			relBaseId = bookCatalog.relBookId;
		}
		// With a catalog and a positive related id, the result comes from this branch. It is false
		// when the related book is missing, of another type, or a replacement already happened.
		if (bookCatalog != null && ((relBaseId > 0))) {
			BookItem body = DBAdapter.getInstance().queryBookID(relBaseId);
			if(body != null && (body.mType == 9 || body.mType == 10)){
				long bodyDownFolwId = body.mID;
				BookUtil.deleteBook(body);
				if(!isReplace){
					if (item == null) {
						return createBookRecord(bookCatalog, body, serializedEpubPath, bookId, chapterId);
					} else {
						// An item already inserted above keeps its id, and the shelf update gets
						// null, so the related book's shelf entry is only removed.
						long insertBook = itemInserted ? item.mID : DBAdapter.getInstance().insertBook(item);
						item.mID = insertBook;
						updateShelfBook(bodyDownFolwId, (insertBook == -1 || itemInserted ? null : item));
						return true;
					}
				}
			}
			return false;
		}
		// Without a related book, the result is whether a new record replaced the trial.
		return isReplace;
	}

}
