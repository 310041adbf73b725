/*
 * Manages serialized (chapter-pack) books stored on the device: it builds the keys of their
 * download tasks, checks which of their files exist, swaps their database and shelf records,
 * unpacks downloaded packs and starts reading or TTS playback. The five ixbeBexTaskKey builders
 * are the only source of task keys, so removeIxbeBexTasks and hasIxbeBexTask stay in step through
 * them. importDownloadedBook chooses whether a trial epub or a related book of type 9 or 10 is
 * replaced, going through insertCatalogBook or a direct insert, and both paths end in
 * refreshShelfBook so the shelf follows the database. unzipIxbeBex writes the catalog entry to the
 * same chapter-list path that isChapListExist checks, and the book entry to the caller's path.
 * Opening goes through sendOpenBookMessage, while TTS entry builds a start position from a pending
 * TTSEntryUtils request, the saved history or the requested chapter.
 */
package com.torbedor.iReader.core.serializedEpub;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.module.proxy.MainProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.bookfile.FileUtils;

/**
 * 串接书工具类
 */
public final class SerializedEpubHelper {

    public static final String SERIALIZED_EPUB_TAG = "SERIALIZEDEPUB";

    /**
     * The private constructor throws, so even reflection cannot create an instance and the class
     * is used only through its static methods.
     */
    private SerializedEpubHelper() {
        throw new AssertionError();
    }

    /**
     * 取消后台下载任务
     */
    public static void cancelIxbeBexTasks(int bookId) {
        // Cancels by book id through the task manager, without using the key strings built below.
        ReadOrderTaskManager.getInstance().autoCancelAllBackgroundTasks(bookId);
    }

    /**
     * 取消章节包的所有相关任务
     *
     * @param bookId 书籍id
     */
    public static void removeIxbeBexTasks(int bookId) {
        // The five task keys differ only by their suffix (_1 to _5). All five must be cancelled,
        // otherwise a queued chapter-pack task for this book survives. For bookId 42 the first key
        // is "IxbeBexDownloadTask_42_1".
        String id = "" + bookId;
        String prefix = ixbeBexTaskKey1(id);
        ReadOrderTaskManager.getInstance().cancelTask(prefix);
        prefix = ixbeBexTaskKey4(id);
        ReadOrderTaskManager.getInstance().cancelTask(prefix);
        prefix = ixbeBexTaskKey2(id);
        ReadOrderTaskManager.getInstance().cancelTask(prefix);
        prefix = ixbeBexTaskKey3(id);
        ReadOrderTaskManager.getInstance().cancelTask(prefix);
        prefix = ixbeBexTaskKey5(id);
        ReadOrderTaskManager.getInstance().cancelTask(prefix);
    }

    /**
     * 描述：生成章节包任务的key值（_4）
     *
     * @param bookId
     * @return
     */
    public static String ixbeBexTaskKey4(String bookId) {
        // The id arrives as a string, so callers that hold an int turn it into text first, as
        // removeIxbeBexTasks does with "" + bookId.
        return "IxbeBexDownloadTask_" + bookId + "_4";
    }

    /**
     * 描述：生成章节包任务的key值（_1）
     *
     * @param bookId
     * @return
     */
    public static String ixbeBexTaskKey1(String bookId) {
        // For id "7" this gives "IxbeBexDownloadTask_7_1"; the other builders differ only in the
        // final digit.
        return "IxbeBexDownloadTask_" + bookId + "_1";
    }

    /**
     * 描述：生成章节包任务的key值（_2）
     *
     * @param bookId
     * @return
     */
    public static String ixbeBexTaskKey2(String bookId) {
        // Same pattern with suffix _2; cancel and lookup both reach it through this method.
        return "IxbeBexDownloadTask_" + bookId + "_2";
    }

    /**
     * 描述：生成章节包任务的key值（_5）
     *
     * @param bookId
     * @return
     */
    public static String ixbeBexTaskKey5(String bookId) {
        // Same pattern with suffix _5.
        return "IxbeBexDownloadTask_" + bookId + "_5";
    }

    /**
     * 描述：生成章节包任务的key值（_3）
     *
     * @param bookId
     * @return
     */
    public static String ixbeBexTaskKey3(String bookId) {
        // Same pattern with suffix _3.
        return "IxbeBexDownloadTask_" + bookId + "_3";
    }

    /**
     * 刷新书架
     *
     * @param downloadMessageId 书架上的书籍ID
     * @param localItem         更新完成的局部更新书籍信息
     */
    public static void refreshShelfBook(long downloadMessageId, BookItem localItem) {
        // 判断书架是否存在
        if (ShelfItemManager.getInstance().containsId(downloadMessageId)) {
            // 删除对象
            // The old shelf entry is removed before the rebuilt one is added. If localItem is null
            // the book simply disappears from the shelf, which is how callers report a failed
            // insert (id -1).
            ShelfItemManager.getInstance().removeById(downloadMessageId);
            // 添加刷新数据
            if (localItem != null) {
                // A fresh shelf object is filled from the database item, so any field not copied
                // below keeps BookShelfBook's default value.
                BookShelfBook book = new BookShelfBook();
                // The database id is a long and is narrowed to int here, because the shelf stores
                // row ids as int.
                book.rowId = (int) localItem.mID;
                book.bookName = localItem.mName;
                book.bookType = localItem.mType;
                // The flag is inverted: a user-defined cover means the default cover is not used.
                book.coverUseDef = !localItem.mIsUserDefCover;
                book.coverPath = localItem.mCoverPath;
                book.filePath = localItem.mFile;
                book.bookId = (localItem.mBookID);
                // Only a positive new-chapter count marks the book as updated.
                book.updateCount = Math.max(0, localItem.mNewChapCount);
                book.author = (localItem.mAuthor);

                book.readSummary = localItem.mReadSumary;
                book.readPositionText = localItem.mReadPosition;
                // The read percent is stored on the shelf as text, in String.valueOf form.
                book.readPercent = String.valueOf(localItem.mReadPercent);

                // Added only after the old entry was removed, so the shelf does not keep the old
                // record next to the new one.
                ShelfItemManager.getInstance().addItem(book);
            }
        }
    }

    /**
     * 是否存在相关任务
     *
     * @param bookId
     * @return
     */
    public static boolean hasIxbeBexTask(int bookId) {
        // Returns on the first key found, so the order of checks affects only speed. Every suffix
        // that removeIxbeBexTasks cancels must also be listed here.
        String id = "" + bookId;
        String prefix = ixbeBexTaskKey5(id);
        if (ReadOrderTaskManager.getInstance().hasTask(prefix)) {
            return true;
        }
        prefix = ixbeBexTaskKey1(id);
        if (ReadOrderTaskManager.getInstance().hasTask(prefix)) {
            return true;
        }
        prefix = ixbeBexTaskKey4(id);
        if (ReadOrderTaskManager.getInstance().hasTask(prefix)) {
            return true;
        }
        prefix = ixbeBexTaskKey2(id);
        if (ReadOrderTaskManager.getInstance().hasTask(prefix)) {
            return true;
        }
        prefix = ixbeBexTaskKey3(id);
        if (ReadOrderTaskManager.getInstance().hasTask(prefix)) {
            return true;
        }
        return false;
    }

    /**
     * 判断章节列表文件是否存在
     *
     * @param bookId
     * @return
     */
    public static boolean isChapListExist(int bookId) {
        // The chapter list path depends only on the book id; unzipIxbeBex writes the ".catalog"
        // entry to this same path.
        String chapListFilePath = PATH.getChapListPathName_New(bookId);
        return FILE.isExist(chapListFilePath);
    }

    /**
     * 判断串接书文件是否存在
     *
     * @param epubUrl
     * @param bookId
     * @return
     */
    public static boolean isBookFileExist(String epubUrl, int bookId) {
        // The file name comes from the URL and the folder from the id.
        String bookFileName = PATH.getRealSerializedepubBookName(epubUrl);

        String bookDir = PATH.getSerializedEpubBookDir(bookId);
        // The path is built by plain concatenation, so the folder string must end with a
        // separator, as unzipIxbeBex also assumes.
        String bookPathFilePath = bookDir + bookFileName;
        return FILE.isExist(bookPathFilePath);
    }

    /**
     * 判断资源文件夹是否存在、是否有资源
     *
     * @param bookId
     * @return
     */
    public static boolean hasResourceFiles(int bookId) {
        String dirPath = PATH.getSerializedEpubBookResDir(bookId);
        File file = new File(dirPath);
        if (FILE.isDirExist(dirPath)) {
            // list() returns null when the folder cannot be read, and that counts as having no
            // resources.
            String[] files = file.list();
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在章节包
     *
     * @param bookId
     * @return
     */
    public static boolean hasZycpFiles(int bookId) {
        String dirPath = PATH.getSerializedEpubBookDir(bookId);
        File file = new File(dirPath);
        if (FILE.isDirExist(dirPath)) {
            // The filter is a plain, case-sensitive suffix test: "3.zycp" matches and "3.ZYCP"
            // does not.
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("zycp");
                }
            });
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否没有资源文件
     *
     * @param epubUrl
     * @param bookId
     * @return
     */
    public static boolean isBookAbsent(String epubUrl, int bookId) {
        // The checks short-circuit, so an empty URL or an id of 0 or less returns false (not
        // absent) without touching the disk; true needs all three local artefacts to be missing.
        return !StringUtil.isEmpty(epubUrl) && bookId > 0
                && hasResourceFiles(bookId) == false
                && isChapListExist(bookId) == false
                && isBookFileExist(epubUrl, bookId) == false;
    }

    /**
     * 打开串接书
     *
     * @param serializedEpubUrl
     * @param bookId
     * @param chapId
     */
    public static void openBook(String serializedEpubUrl, int bookId, int chapId, boolean isOnlineRead) {
        // Passes no Bundle, so sendOpenBookMessage creates an empty one.
        sendOpenBookMessage(serializedEpubUrl, bookId, chapId, isOnlineRead, null);
    }

    /**
     * 打开串接书
     *
     * @param serializedEpubUrl 串接书地址
     * @param bookId            书籍id
     * @param chapId            章节id
     * @param isOnlineRead      是否在线阅读
     * @param mess              打开书籍的的数据
     */
    public static void sendOpenBookMessage(String serializedEpubUrl, int bookId, int chapId, boolean isOnlineRead, Bundle mess) {
        // When the app refuses this path, the method returns silently: no message is sent and the
        // current book stays as it was.
        if (!APP.canBookOpen(serializedEpubUrl)) {
            return;
        }

        // The book is marked as current before the message is posted.
        APP.setCurrBook(serializedEpubUrl, 3);
        Message msg = new Message();
        msg.what = 110;
        // A caller's Bundle is changed in place, and the keys set below overwrite any values with
        // the same names.
        Bundle bookParam = mess != null ? mess : new Bundle();
        bookParam.putString("BookPathName", serializedEpubUrl);
        // The chapter id is 1-based and becomes a 0-based index: chapId 5 gives 4, and 0 or a
        // negative id gives 0.
        bookParam.putInt("ChapID", chapId > 0 ? (chapId - 1) : 0);
        bookParam.putInt("BookId", bookId);
        bookParam.putBoolean("FromWeb", true);
        bookParam.putBoolean("OnlineRead", isOnlineRead);
        msg.setData(bookParam);
        APP.sendMessage(msg);
    }

    /**
     * 打开串接书
     *
     * @param serializedEpubUrl 串接书地址
     * @param chapId            章节id
     */
    public static void openBookWithoutId(String serializedEpubUrl, int chapId, boolean isOnlineRead) {
        // The book id 0 is passed on and ends up in the Bundle as BookId.
        openBook(serializedEpubUrl, 0, chapId, isOnlineRead);
    }

    /**
     * 新TTS进入打开TTS播放页
     *
     * @param path
     * @param bookId
     * @param curChapPosition
     */
    public static void enterTtsPlay(String path, int bookId, int curChapPosition) {
        // Shows the progress dialog and starts playback at once.
        openTtsPlayScreen(path, bookId, curChapPosition, true, true);
    }

    /**
     * 点击进入TTS阅读
     */
    public static void enterTtsPlayAsync(String path, int bookId, int curChapPosition, boolean isFromBookRead) {
        if (isFromBookRead) {
            // Inside the reader, entry is postponed to a front task; UpdateListener keeps the
            // arguments and reaches the main thread when the task manager notifies it.
            ReadOrderTaskManager.getInstance().postStartFrontTask(new UpdateListener(path, bookId, curChapPosition));
        } else {
            enterTtsPlay(path, bookId, curChapPosition);
        }
    }

    /**
     * 打开TTS播放界面
     */
    public static void openTtsPlayScreen(String path, int bookId, int curChapPosition, boolean isShowProgressDialog, boolean autoPlay) {
        APP.hideProgressDialog();

        boolean openFromTTSBookDetail = false;
        MainProxy proxy = ProxyFactory.createProxy(MainProxy.class);
        if (proxy != null) {
            // The flag is read and then cleared, so it affects only this one entry; further down
            // it stops the chapter reset when the same book resumes.
            openFromTTSBookDetail = proxy.getSpBoolean("com.torbedor.iReader.SharedPreferences", "from_book_detail_to_play_page", false);
            proxy.setSpBoolean("com.torbedor.iReader.SharedPreferences", "from_book_detail_to_play_page", false);
        }
        // This return comes after the flag was cleared, so an entry with no activity still uses up
        // the flag.
        if (APP.getCurrActivity() == null) {
            return;
        }

        String coverPath = PATH.getBookCoverPath(path);
        TTSSaveBean ttsBean;

        try {
            // Keeps the stored file path in step with the path being played; any failure here is
            // swallowed so playback can still open.
            BookItem item = DBAdapter.getInstance().queryBookForBookId(bookId);
            if (item != null) {
                if (!Objects.equals(path, item.mFile)) {
                    DBAdapter.getInstance().updateBookFilePath(bookId + "", path);
                }
            }
        } catch (Throwable e) {
        }

        // Without a local cover file, a remote cover URL is built from the type 24 and the book
        // id.
        if (TextUtils.isEmpty(coverPath) || !FileUtils.isExistingFile(coverPath)) {
            coverPath = BookshelfSyncManager.buildCoverUrl(24, bookId);
        }

        ttsBean = UtilTools.getTTSBeanFromSp();
        // Read before the pending request is reset below, so the download flag still reaches
        // entryTTSPlayScreen.
        boolean downloadStatus = TTSEntryUtils.mOpenFromDownload;

        String catalogPosition = null;
        // A pending position is used only when it targets this same positive book id, and all four
        // pending fields are reset so a later entry cannot pick them up again.
        if (bookId == TTSEntryUtils.mOpenBookId && bookId > 0) {
            catalogPosition = TTSEntryUtils.mOpenBookPosition;
            TTSEntryUtils.mOpenBookId = -1;
            TTSEntryUtils.mOpenBookPosition = null;
            TTSEntryUtils.mOpenBookPath = null;
            TTSEntryUtils.mOpenFromDownload = false;
        }

        // A new bean is made when none is saved or the saved one belongs to another book, and any
        // running engine is released first.
        if (ttsBean == null || ttsBean.getBookID() != bookId) {
            // 若之前有初始化过就将其终止
            TTSEntryUtils.releaseTTSInstance();
            if (TextUtils.isEmpty(catalogPosition)) {
                BookHistory bookHistory = DBAdapter.getInstance().queryBookHistory(bookId);
                if (bookHistory != null) {
                    catalogPosition = bookHistory.readPosition;
                }
            }
            // Order of choice: pending position, then saved history, then the start of the
            // requested chapter; curChapPosition 3 gives catalog index 2 at offset 0.
            String position = catalogPosition == null ? core.createPosition(curChapPosition - 1, 0, false) : catalogPosition;
            ttsBean = UtilTools.createTTSBean(bookId, path, position, curChapPosition - 1, "", false, coverPath);
            UtilTools.saveTTSBeanToSp(ttsBean);
        } else {
            // 是否起播指定章节
            if (curChapPosition > 1) {
                // 从同本书的指定章节起播
                String position = catalogPosition == null ? core.createPosition(curChapPosition - 1, 0, false) : catalogPosition;
                ttsBean.setCurPositon(position);
            } else {
                if (catalogPosition != null) {
                    ttsBean.setCurPositon(catalogPosition);
                } else if (TTSEntryUtils.getInstance() != null && TTSEntryUtils.getInstance().mEngineManager != null && TTSEntryUtils.getInstance().mEngineManager.mBaseCore != null) {
                    // Finds which chapter the running engine's saved position lies in.
                    int chapId = TTSEntryUtils.getInstance().mEngineManager.mBaseCore.getPositionCatalogIndex(ttsBean.getCurPositon());
                    // Here curChapPosition is 1 or less, so the expected index is 0 or less; a
                    // saved position in chapter index 5 differs and is reset to the first catalog
                    // entry, unless entry came from the book detail page.
                    if (chapId != curChapPosition - 1 && !openFromTTSBookDetail) {
                        int position = 0;
                        ttsBean.setCurPositon(TTSEntryUtils.getInstance().mEngineManager.createPositionByCatalog(position));
                    }
                }

            }
        }

        TTSEntryUtils.entryTTSPlayScreen(ttsBean, autoPlay, isShowProgressDialog, downloadStatus, null);
    }

    /**
     * 将串接书插入数据库书籍表
     *
     * @param item           待刷新的书架书籍
     * @param newLocalBookPath 串接书的本地路径
     * @param bookId         书籍id
     * @param chapId         章节id
     */
    private static boolean insertCatalogBook(BookCatalog serCatalog, BookItem item, String newLocalBookPath, int bookId, int chapId) {
        try {
            BookItem curItem = new BookItem();
            curItem.mFile = newLocalBookPath;
            curItem.mName = FILE.getNameNoPostfix(newLocalBookPath);
            curItem.mName = PATH.getBookNameNoQuotation(curItem.mName);
            curItem.mCoverPath = PATH.getCoverPathName(newLocalBookPath);
            curItem.mBookID = bookId;
            // The download URL is the fixed header plus the book id, then passed through
            // appendURLParam.
            curItem.mDownUrl = URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + bookId);
            curItem.mReadTime = System.currentTimeMillis();
            curItem.mType = 24;
            curItem.mDownStatus = 0;
            curItem.mDownTotalSize = 0;
            // 具体位置从第一页开始
            int position = chapId - 1;
            // chapId 1 or less gives index 0; chapId 6 gives 5.
            if (position <= 0) {
                position = 0;
            }
            curItem.mReadPosition = core.createPosition(position, 0, false);

            // Without a catalog the resource fields become 0 and an empty name; with one, its
            // catalogResInfo is read directly.
            int resourceId = serCatalog != null ? serCatalog.catalogResInfo.resourceId : 0;
            String resourceName = serCatalog != null ? serCatalog.catalogResInfo.resourceName : "";
            int resourceType = serCatalog != null ? serCatalog.catalogResInfo.resourceType : 0;
            int resourceVersion = serCatalog != null ? serCatalog.catalogResInfo.resourceVersion : 0;
            curItem.mResourceId = resourceId;
            curItem.mResourceName = resourceName;
            curItem.mResourceType = resourceType;
            curItem.mResourceVersion = resourceVersion;

            // The returned id is stored on the item even when it is -1, the failure value tested
            // below.
            long downloadMessageId = DBAdapter.getInstance().insertBook(curItem);
            curItem.mID = downloadMessageId;
            if (item != null) {
                // The shelf entry of the replaced book is swapped for the new row, or only removed
                // when the insert returned -1.
                refreshShelfBook(item.mID, downloadMessageId != -1 ? curItem : null);
            }
            // true is returned even after an insert of -1; only a thrown exception leads to false.
            return true;
        } catch (Throwable e) {
            // The error goes to the crash handler and is printed, then the method returns false.
            CrashHandler.throwCustomCrash(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries to handle a book through a full epub already on the device and returns true when the
     * request was handled here; an empty path, a missing activity, an open TXT reader or a fee
     * page of type 1 all return false at once.
     */
    public static boolean openLocalEpubIfExists(int messOpen, int chapIndex, String markBookPath, int bookId, Bundle messBundle) {
        if (APP.getCurrActivity() == null) {
            return false;
        }

        if (StringUtil.isEmpty(markBookPath)) {
            return false;
        }

        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            return false;
        }

        if (APP.getCurrActivity() instanceof ActivityFee && ((ActivityFee) APP.getCurrActivity()).getPageType() == 1) {
            return false;
        }

        String nameExt = FILE.getExt(markBookPath);
        // String.replace swaps every occurrence of the extension text, not only the trailing one.
        String bookKey = markBookPath.replace(nameExt, "epub");
        String bookPathName = PATH.getBookDir() + bookKey;

        // For a stored record whose type is not 24, its own file path takes the place of the
        // derived one.
        BookItem oldEpub = DBAdapter.getInstance().queryBook(bookPathName, String.valueOf(bookId));
        if (oldEpub != null && oldEpub.mType != 24) {
            if (!TextUtils.equals(bookPathName, oldEpub.mFile))
                bookPathName = oldEpub.mFile;
        }

        // A path with no dot is refused.
        if (!bookPathName.contains(".")) {
            return false;
        }

        if (FILE.isExist(bookPathName)) {
            Book_Property p = LayoutCore.getFileBookProperty(bookPathName);
            // Only full epubs are handled here; a trial epub falls through to false.
            if (p != null && !p.isZYEpubTrail()) {
                // Modes 3 and -1 open the book; with mode -1 and chapIndex 4 the saved position
                // first moves to chapter index 3.
                if (messOpen == 3 || messOpen == -1) {
                    FeeDispatcher.getInstance().setOrderShown(true);
                    APP.sendMessage(607, bookId, 0);
                    if (oldEpub != null && messOpen == -1 && chapIndex > 0) {
                        int position = chapIndex - 1;
                        oldEpub.mReadPosition = core.createPosition(position, 0, false);
                        DBAdapter.getInstance().updateBook(oldEpub);
                    }
                    // chapIndex is passed as 1-based; sendOpenBookMessage subtracts one again.
                    sendOpenBookMessage(bookPathName, bookId, chapIndex, true, messBundle);
                    return true;
                } else if (oldEpub != null) {
                    // For other modes, an existing record counts as handled; mode 4 also shows the
                    // exit tip.
                    if (messOpen == 4) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.bookshelf_exit_tip));
                    }
                    return true;
                }

            }
        } else if (oldEpub != null && oldEpub.mType != 24) {
            int downStatus = oldEpub.mDownStatus;
            if (downStatus != 0 || downStatus != 4) {
                // Shows the download-complete tip and toggles the fee download for this path, then
                // reports the request as handled.
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.book_download_complete_tip));
                FeeDownloadManager.getInstance().toggleStatus(bookPathName);
                return true;
            }
        }

        return false;
    }

    /**
     * 插入串接书至书籍表
     *
     * @param serCatalog       串接书实体类
     * @param downloadInfo   下载信息
     * @param feeDownloadBook 替换更新信息
     * @return 是否插入或更新成功
     */
    public static boolean importDownloadedBook(BookCatalog serCatalog, DownloadInfo downloadInfo, BookItem feeDownloadBook) {
        // Without download info, nothing is changed and false is returned.
        if (downloadInfo == null) {
            return false;
        }

        int bookId = downloadInfo.bookId;
        int chapId = downloadInfo.chapterId;

        boolean isSuccess = false;
        boolean inserted = false;
        String realFileName = PATH.getRealSerializedepubBookName(downloadInfo.bookName);
        String bookDir = PATH.getSerializedEpubBookDir(bookId);
        String newLocalBookPath = bookDir + realFileName;

        // A record at the target path means the book was already imported, so the method returns
        // false without changing anything.
        BookItem item = DBAdapter.getInstance().queryBook(newLocalBookPath);
        if (item != null) {
            return false;
        }

        // The epub path is derived as in openLocalEpubIfExists, and a stored non-type-24 record's
        // path takes its place.
        String nameExt = FILE.getExt(realFileName);
        String srcEpubBookKey = realFileName.replace(nameExt, "epub");
        String srcEpubPath = PATH.getBookDir() + srcEpubBookKey;
        BookItem oldEpub = DBAdapter.getInstance().queryBook(srcEpubPath, String.valueOf(bookId));
        if (oldEpub != null && oldEpub.mType != 24) {
            if (!TextUtils.equals(srcEpubPath, oldEpub.mFile))
                srcEpubPath = oldEpub.mFile;
        }

        // epub本地存在且是试读状态，更新为串接书
        if (FILE.isExist(srcEpubPath) && (oldEpub != null && oldEpub.mType == 5)) {
            Book_Property p = LayoutCore.getFileBookProperty(srcEpubPath);
            // Only a trial epub is replaced; a full epub of type 5 is left alone.
            if (p != null && p.isZYEpubTrail()) {
                // The id is kept before the delete, because the shelf entry is removed by this old
                // id.
                long downloadMessageId = oldEpub.mID;
                // 试读状态，删除本地书籍
                BaseBook.deleteBook2(oldEpub);
                // 插入串接书信息
                if (feeDownloadBook == null) {
                    isSuccess = insertCatalogBook(serCatalog, oldEpub, newLocalBookPath, bookId, chapId);
                } else {
                    // 插入替换的书籍信息
                    long refreshMessageId = DBAdapter.getInstance().insertBook(feeDownloadBook);
                    feeDownloadBook.mID = (refreshMessageId);
                    inserted = true;
                    refreshShelfBook(downloadMessageId, refreshMessageId == -1 ? null : feeDownloadBook);
                }
            }
        }

        // 关联书籍类型为9或10时，替换为串接书
        int replaceId = serCatalog != null ? serCatalog.relBookId : 0;
        // This branch runs only with a catalog and a positive relBookId.
        if (serCatalog != null && replaceId > 0) {
            BookItem oldBook = DBAdapter.getInstance().queryBookID(replaceId);
            if (oldBook != null && (oldBook.mType == 9 || oldBook.mType == 10)) {
                long downloadMessageId = oldBook.mID;
                // 删除旧书籍信息
                BaseBook.deleteBook2(oldBook);
                // When the trial branch already succeeded, the related book is only deleted and
                // the method goes on to the final return false.
                if (!isSuccess) {
                    if (feeDownloadBook == null) {
                        return insertCatalogBook(serCatalog, oldBook, newLocalBookPath, bookId, chapId);
                    } else {
                        // The id from the trial branch is reused when feeDownloadBook was already
                        // inserted.
                        long refreshMessageId = inserted ? feeDownloadBook.mID : DBAdapter.getInstance().insertBook(feeDownloadBook);
                        feeDownloadBook.mID = (refreshMessageId);
                        // The related book's shelf entry is removed; it is replaced by
                        // feeDownloadBook only when it was inserted in this branch and the insert
                        // did not return -1.
                        refreshShelfBook(downloadMessageId, refreshMessageId == -1 || inserted ? null : feeDownloadBook);
                        return true;
                    }
                }
            }
        } else {
            // Without a related book, true comes only from insertCatalogBook in the trial branch;
            // the direct insert of feeDownloadBook sets inserted but not isSuccess, so that path
            // returns false.
            if (isSuccess)
                return true;
        }

        return false;
    }

    /**
     * 解压章节内容
     * <p>
     * 结束后将删除章节包文件
     */
    public static boolean unzipIxbeBex(int sSerializedEpubId, String packDownloadPath, String sNewLocalBookPath) {
        // A null pack path returns false before the finally block, so nothing is deleted.
        if (packDownloadPath == null) {
            return false;
        }

        //读取zip的流类
        ZipFile is = null;
        try {
            //bookPath是解压的目标目录
            String bookPath = PATH.getSerializedEpubBookDir(sSerializedEpubId);
            File f = new File(bookPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            is = new ZipFile(packDownloadPath);
            //currentEntry指的是当前处理到的压缩文件中的文件节点
            ZipEntry currentEntry;
            for (Enumeration<?> entries = is.entries(); entries.hasMoreElements(); ) {
                currentEntry = (ZipEntry) entries.nextElement();
                String entryName = currentEntry.getName();
                // Catalog and zyepub files go to fixed paths and skip the containment check; any
                // other entry must resolve inside bookPath, so an entry named "../x" is skipped.
                boolean redirected = !currentEntry.isDirectory()
                        && (entryName.endsWith(".catalog") || entryName.endsWith(".zyepub"));
                if (!redirected && !isInsideDir(bookPath, bookPath + entryName)) {
                    continue;
                }
                // A stream is opened for folder entries too, though only file entries read from
                // it.
                InputStream eis = is.getInputStream(currentEntry);
                //如果是文件夹，则在目标目录下创建相应的文件夹，并继续读取
                if (currentEntry.isDirectory()) {
                    File tmp = new File(bookPath + currentEntry.getName());
                    tmp.setReadable(true);
                    tmp.setWritable(true);
                    if (!tmp.exists()) {
                        tmp.mkdir();
                    }
                } else {
                    String filePathName = bookPath + currentEntry.getName();
                    // When several entries share one of these suffixes, they all target the same
                    // file, and the existing-file check below keeps only the first.
                    if (currentEntry.getName().endsWith(".catalog")) {
                        filePathName = PATH.getChapListPathName_New(sSerializedEpubId);
                    } else if (currentEntry.getName().endsWith(".zyepub")) {
                        filePathName = sNewLocalBookPath;
                    }
                    File tmp = new File(filePathName);
                    // Existing files are not overwritten, so running this again over the same
                    // folder keeps the earlier content.
                    if (!tmp.exists()) {
                        //先创建对应的文件节点
                        tmp.getParentFile().mkdirs();
                        tmp.createNewFile();
                        tmp.setReadable(true);
                        tmp.setWritable(true);
                        //设置文件的缓存大小为1MB
                        byte[] by = new byte[1024 * 1024];
                        //c为本次读到的字节数
                        int c;
                        FileOutputStream os = new FileOutputStream(tmp);
                        // read returns -1 at the end of the entry, which ends the loop.
                        while ((c = eis.read(by)) > 0) {
                            os.write(by, 0, c);
                        }
                        eis.close();
                        os.close();
                    }
                }
            }
            // true is reached only after every entry was processed with no exception.
            return true;
        } catch (Exception e) {
            //两个try，分别是记录读取异常和记录流关闭异常（在finally中）
            CrashHandler.throwCustomCrash(e);
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the pack file is deleted either way once a path
            // was given.
            FILE.delete(packDownloadPath);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    private static boolean isInsideDir(String baseDir, String filePath) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the two paths are compared.
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The separator is added so that base "/books/12" does not accept "/books/123/x".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

}
