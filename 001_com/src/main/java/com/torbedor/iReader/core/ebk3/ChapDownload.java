/*
 * Downloads one chapter file through the Download base, with CDN switching and file type "cap",
 * and checks it with a native CRC test. On the main thread it then updates ChapterCacheManager and
 * either notifies the caller or appends the chapter into the book file. After appending, it opens
 * the book at the chapter or adds it to the shelf. When the book file is missing, the book header
 * is downloaded first and the append follows once it arrives. init must run before the download
 * starts; it turns on both open flags, which closeOpen and closeAutoOpen can later turn off.
 */
package com.torbedor.iReader.core.ebk3;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

import app.openbook.BookFileChecker;

public class ChapDownload extends Download {

    /** 章节不存在 */
    public static final int CHAP_LIVE_NOT_EXIST       = 0;

    public static final int CHAP_LIVE_WAIT_SHOW_ORDER = 5;
    private int             mChapID, mBookID;
    private String          mBookPathName;
    /**
     * isOpen gates everything in onFinish after the cache update; mIsAutoOpenBook decides between
     * opening the book and only adding it to the shelf.
     */
    private boolean         isOpen, mIsAutoOpenBook;

    public interface Callback2 {

        void onError(int bookID, int chapID);

        void onFinish(int bookID, int chapID);
    }

    /**
     * While null, results go out as APP messages 111 (finish) or 112 (error), carrying the chapter
     * path.
     */
    private Callback2    mCallback;
    private HttpChannel  mCoverhHttpChannel;// 书籍封面
    private HttpChannel  mHeaderHttpChannel;// 书籍文件头下载

    public ChapDownload() {
        enableSwitchCdn(true);
        setFileType("cap");
    }

    @Override
    public void cancel() {
        // Also cancels the header and cover channels and deletes their partial files; nulling them
        // makes a repeated cancel do nothing extra.
        super.cancel();
        if (mHeaderHttpChannel != null) {
            mHeaderHttpChannel.cancel();
            mHeaderHttpChannel.deleteFile();
            mHeaderHttpChannel = null;
        }

        if (mCoverhHttpChannel != null) {
            mCoverhHttpChannel.cancel();
            mCoverhHttpChannel.deleteFile();
            mCoverhHttpChannel = null;
        }
    }

    public void closeAutoOpen() {
        mIsAutoOpenBook = false;
    }

    public void closeOpen() {
        isOpen = false;
    }

    @Override
    protected boolean checkFile(String ChapPathName) {
        return core.checkEbk3ChapCRC(ChapPathName);
    }

    @Override
    public void onError() {
        // Posted to the main handler, so the cache manager and the callback run on the main
        // thread.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ChapterCacheManager.getInstance().onDownloadError(mDownloadInfo.filePathName);
                if (mCallback != null)
                    mCallback.onError(mBookID, mChapID);
                else
                    APP.sendMessage(112, mDownloadInfo.filePathName);
            }
        });
    }

    @Override
    public void onFinish() {
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The cache records the chapter only if its file exists, but the next waiting task
                // starts in every case, even when isOpen is false.
                if (FILE.isExist(mDownloadInfo.filePathName)) {
                    ChapterCacheManager.getInstance().onDownloadFinish(mDownloadInfo.filePathName);
                }
                ChapterCacheManager.getInstance().startNextWaitingTask();
                if (!isOpen) {
                    return;
                }
                // Three cases: if a book path is given and the file exists, the chapter is
                // appended; if the path is given but the file is missing, the header is fetched
                // and then appended; with no book path, the caller is notified only if the chapter
                // file exists.
                if (mBookPathName != null && mBookPathName.length() > 0) {
                    if (FILE.isExist(mBookPathName)) {
                        appendAndOpen();
                    }else{
                        headerDownload();
                    }
                } else if (FILE.isExist(mDownloadInfo.filePathName)) {
                    if (mCallback != null)
                        mCallback.onFinish(mBookID, mChapID);
                    else
                        APP.sendMessage(111, mDownloadInfo.filePathName);
                }
            }
        });
    }

    private void appendAndOpen() {
        boolean ret = true;
        // If the book cannot take an append, the progress dialog is hidden and nothing is opened.
        if (APP.canBookAppend(mBookPathName)) {
            final String ext = FILE.getExt(mBookPathName);
            if (ext != null && "epub".equalsIgnoreCase(ext)) {
                core.appendEpubFile(mBookPathName, mDownloadInfo.filePathName);
            } else {
                final ZLError error = new ZLError();
               ret = core.appendChapFile(mBookPathName, mDownloadInfo.filePathName, mBookID, error);

                // Failures are reported only for a recognised book file, and not when the error
                // code is 205; the result of the epub append is not checked.
                if (BookFileChecker.isBookFile(mBookPathName)&&!ret&& error.code != 205) {
                    final ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", "" + mBookID);
                    params.put("bookPath", mBookPathName);
                    final String chapPath = mDownloadInfo.filePathName;
                    // A sibling ".error" file, when present, is named in the report instead of the
                    // chapter file.
                    if (FILE.isExist(chapPath + ".error")) {
                        params.put("chapPath", chapPath + ".error");
                    } else {
                        params.put("chapPath", chapPath);
                    }
                    params.put("scene_reason_code", "" + error.code);
                    params.put("error_msg", "on ChapDownload.appendAndOpen::" + error.toString());
                    params.put("scene_reason", "5");
                    ReportManager.report(ReportField.OPEN_BOOK, params);
                }
            }
        }else{
            APP.hideProgressDialog();
            return;
        }
        // Reached whether or not the append succeeded.
        APP.setCurrBook(mBookPathName, 2);
        if (mIsAutoOpenBook) {
            ChapterCacheManager.openBook(mBookPathName, mChapID, false);
        } else {
            insertBookToShelf();
        }
    }

    /**
     * Creates the book entry from its file, then sends message 10111.
     */
    private void insertBookToShelf() {
        BaseBook.createBook(mBookPathName);
        APP.sendEmptyMessage(10111);
    }

    /**
     * The URL gets the common params, and the download starts at offset 0. Both open flags are
     * reset so that earlier closeOpen or closeAutoOpen calls do not carry over.
     */
    public void init(int bookID,final int chapID, String url, String bookpathname, String chappathname, Callback2 callback) {
        super.init(URL.appendURLParam(url), chappathname, 0, true);
        this.mBookID = bookID;
        this.mChapID = chapID;
        this.mBookPathName = bookpathname;

        isOpen = true;
        mIsAutoOpenBook = true;
        mCallback = callback;

        // Removes any earlier chapter file so the download starts fresh.
        FILE.delete(chappathname);
    }

    @Override
    public void save() {
        // Inserts a shelf record, type 10 with the cover path derived from the book path, only
        // when a book path is set and the database has no entry for it yet.
        if (mBookPathName == null || mBookPathName.length() == 0)
            return;
        BookItem item = DBAdapter.getInstance().queryBook(mBookPathName);
        if (item != null)
            return;
        item = new BookItem();
        item.mFile = mBookPathName;
        item.mName = FILE.getNameNoPostfix(item.mFile);
        item.mCoverPath = PATH.getCoverPathName(mBookPathName);
        item.mBookID = mBookID;
        item.mType = 10;
        DBAdapter.getInstance().insertBook(item);
    }

    @Override
    public void setURL(String url) {
        // Every URL passes through appendImageSource with the current book ID before it reaches
        // the base class.
        String newUrl = BookshelfInternalFileManager.getInstance().appendImageSource(url,mBookID);
        super.setURL(newUrl);
    }

    /**
     * Fetches the book header into mBookPathName and tags the channel with the chapter ID. Event 7
     * runs appendAndOpen on the main thread, and event 0 takes the normal error path.
     */
    private void headerDownload()
    {
        String fullUrl = URL.appendURLParam(URL.URL_HEADER_DOWNLOAD + mBookID);
        mHeaderHttpChannel= new HttpChannel();
        mHeaderHttpChannel.setAddedData(String.valueOf(mChapID));
        mHeaderHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventId, Object obj) {
                switch (eventId) {
                    case 7: // header file downloaded
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                appendAndOpen();
                            }
                        });
                        break;
                    case 0: // request failed
                        onError();
                        break;
                }
            }
        });

        mHeaderHttpChannel.getUrlFile(fullUrl, mBookPathName);
    }
}
