/*
 * Downloads an EBK3 book file and, for eligible epub books, a DRM token as well, and reports the
 * book finished only when every required part is done. init sets mFinishFlag to the parts needed:
 * the book file, plus the token when bookVersion is at least MIN_VERSION_EPUB_DRM and getDRMAuth
 * is true. onFinish and downloadDRMToken each add a bit to mDownloadFlag through notifyFinish. The
 * token fetch starts from the first onRecv, which start calls right after the download begins.
 * State changes are broadcast to the JS bridge, and save writes the bookshelf record through
 * DBAdapter.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.callalor.BookDownloader;
import app.callalor.JsBridgeActions;
import app.ixbebex.DrmTokenTask;
import app.ixbebex.ReadOrderTaskManager;
import app.task2.TaskObservable;
import app.task2.TaskObserver;
import book.recommend.BookRecommendManager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;

import java.util.HashMap;

/**
 * EBK3 书籍下载，必要时自动下载 DRM 授权
 */
class EBK3Download extends Download {

    /**
     * Bits of mFinishFlag and mDownloadFlag; a book needing both parts has mask 3.
     */
    private static final int FLAG_FINISH_BOOK_FILE = 1;
    private static final int FLAG_FINISH_DRM_FILE = 1 << 1;
    private static final int MIN_VERSION_EPUB_DRM = 2;// 下载drm授权的版本号限制
    /**
     * Starts with only the book bit, so a book without DRM completes on onFinish alone.
     */
    private int mFinishFlag = FLAG_FINISH_BOOK_FILE;
    private int mDownloadFlag = 0;// 完成下载的项，如果所有项完成就通知书籍入库
    private int mBookID;
    private boolean mToDownDRM;
    /**
     * Stays set after mToDownDRM is cleared, so downloadDRMToken still knows the book needs a
     * token.
     */
    private boolean mIsDRM;
    /**
     * Cleared once the magazine record has been found and its recommendations updated.
     */
    private boolean mIsMagazine;

    public EBK3Download() {
        super();
    }

    /**
     * These helpers differ only in the state code they send with mBookID and the current
     * mDownloadInfo.mPercentage.
     */
    private void broadcastDownloadChange(float progress) {
        JsBridgeActions.broadcastBookDownloadState(mBookID, 1, (float) mDownloadInfo.mPercentage);
    }

    private void broadcastDownloadError() {
        JsBridgeActions.broadcastBookDownloadState(mBookID, -1, (float) mDownloadInfo.mPercentage);
    }

    private void broadcastDownloadPause() {
        JsBridgeActions.broadcastBookDownloadState(mBookID, 2, (float) mDownloadInfo.mPercentage);
    }

    private void broadcastDownloadStart() {
        JsBridgeActions.broadcastBookDownloadState(mBookID, -2, (float) mDownloadInfo.mPercentage);
    }

    private void broadcastDownloadCancel() {
        JsBridgeActions.broadcastBookDownloadState(mBookID, 0, (float) mDownloadInfo.mPercentage);
    }

    private void broadcastDownloadWait() {
        JsBridgeActions.broadcastBookDownloadState(mBookID, 3, (float) mDownloadInfo.mPercentage);
    }

    private void broadcastDownloadFinish() {
        JsBridgeActions.broadcastBookDownloadState(mBookID, 4, (float) mDownloadInfo.mPercentage);
    }

    @Override
    public void start() {
        broadcastDownloadStart();
        super.start();
        // Called right away so the first progress message and the DRM token fetch do not wait for
        // data to arrive.
        onRecv();
    }

    @Override
    public void pause() {
        super.pause();
        broadcastDownloadPause();
        // Posted to the main handler so another waiting download can start after this one pauses.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                FeeDownloadManager.getInstance().startNextWaiting();// 尝试开启其他下载
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        broadcastDownloadCancel();
        // Removes the shelf record for this file as well as stopping the download.
        DBAdapter.getInstance().deleteBook(mDownloadInfo.filePathName);
    }

    @Override
    public void waiting() {
        LOG.I("ebk3", "waiting");
        super.waiting();
        broadcastDownloadWait();
    }

    /**
     * A record whose file is outside StorageUtil's root path is ignored. A missing record, or one
     * of type 24, is replaced by a new BookItem and inserted. isInsert stays true only when an
     * existing record is kept, and that leads to updateBook below.
     */
    @Override
    public void save() {
        String path = mDownloadInfo.filePathName;
        boolean isInsert = true;
        BookItem bookItem = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName, String.valueOf(mBookID));
        if (bookItem != null && bookItem.mFile != null && !bookItem.mFile.startsWith(StorageUtil.getRootPath())) {
            bookItem = null;
        }
        if (bookItem == null || bookItem.mType == 24) {
            bookItem = new BookItem();
            bookItem.mFile = mDownloadInfo.filePathName;
            isInsert = false;
        } else {
            if (mIsDownloadSyncBook) {
                bookItem.mFile = mDownloadInfo.filePathName;
                BookshelfSyncManager.getInstance().updateBookFile(bookItem);
            } else {
                // The record points to another file, so this download is registered again under
                // that path, when it is under the root path, and restarted.
                if (!bookItem.mFile.equals(path)) {// 删除文件，当前的文件为新的文件
                    FeeDownloadManager.getInstance().remove(mDownloadInfo.filePathName);
                    if (bookItem.mFile.startsWith(StorageUtil.getRootPath())) {
                        mDownloadInfo.filePathName = bookItem.mFile;
                    }
                    FeeDownloadManager.getInstance().add(this);
                    FeeDownloadManager.getInstance().start(mDownloadInfo.filePathName);
                }
            }
        }

        bookItem.mName = FILE.getNameNoPostfix(mDownloadInfo.filePathName);
        bookItem.mBookID = mBookID;
        bookItem.mDownUrl = mDownloadInfo.mDownloadURL;
        bookItem.mReadTime = System.currentTimeMillis();
        // The stored type follows the file extension, so an epub gets 5 and anything else gets 9.
        if ("epub".equalsIgnoreCase(FILE.getExt(bookItem.mFile))) {
            bookItem.mType = 5;
        } else {
            bookItem.mType = 9;
        }
        bookItem.mDownStatus = 3;
        bookItem.mDownTotalSize = 0;
        if (mIsDownloadSyncBook) {
            bookItem.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.buildCoverUrl(bookItem.mType, bookItem.mBookID));
        } else {
            bookItem.mCoverPath = PATH.getCoverPathName(mDownloadInfo.filePathName);
        }
        // Each resource field falls back to 0 or "" when the parameter is missing or of another
        // type.
        Object resourceIDObj = paramsMap.get("resourceId");
        int resourceID = resourceIDObj != null && resourceIDObj instanceof Integer ? (Integer) resourceIDObj : 0;
        bookItem.mResourceId = resourceID;
        Object resourceNameObj = paramsMap.get("resourceName");
        String resourceName = resourceNameObj != null && resourceNameObj instanceof String ? (String) resourceNameObj : "";
        bookItem.mResourceName = resourceName;
        Object resourceTypeObj = paramsMap.get("resourceType");
        int resourceType = resourceTypeObj != null && resourceTypeObj instanceof Integer ? (Integer) resourceTypeObj : 0;
        bookItem.mResourceType = resourceType;
        Object resourceVersionObj = paramsMap.get("resourceVersion");
        int resourceVersion = resourceVersionObj != null && resourceVersionObj instanceof Integer ? (Integer) resourceVersionObj : 0;
        bookItem.mResourceVersion = resourceVersion;
        long ret = 0;
        if (mIsDownloadSyncBook) {
            ret = DBAdapter.getInstance().insertUpdateBook(bookItem, 0);
        } else {
            if (isInsert) {
                ret = DBAdapter.getInstance().updateBook(bookItem);
            } else {
                Object bookSrcObj = paramsMap.get("bookSrc");
                int bookSrc = bookSrcObj != null && bookSrcObj instanceof Integer ? (Integer) bookSrcObj : 0;
                bookItem.mBookSrc = bookSrc;
                bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                ret = DBAdapter.getInstance().insertBook(bookItem);
            }
        }
        // Success is reported only for a non-sync book saved with ret of 0 or more; sync downloads
        // go to the false branch.
        if (ret >= 0 && !mIsDownloadSyncBook) {
            paramsMap.get("notShowToast");
            BookDownloader.sendDownloadResult(mBookID, true);
        } else {
            BookDownloader.sendDownloadResult(mBookID, false);
        }
    }

    public void init(int bid, String url, String path, int offset, HashMap<String, Object> aParams) {
        // The URL gets the app's common parameters before the base class stores it.
        super.init(URL.appendURLParam(url), path, offset, true);
        setParamsMap(aParams);
        String fileName = path;
        mBookID = bid;
        mIsMagazine = isDownMagazineRecomend(aParams.get("resourceType"));
        if (aParams != null && aParams.get("getDRMAuth") != null) {
            // A DRM token is considered only for files that FileItem.getInitBookType reports as
            // type 5.
            if (5 == FileItem.getInitBookType(fileName)) {
                boolean isDownDrm = isDownDRMToken(aParams.get("bookVersion"), (Boolean) aParams.get("getDRMAuth"));
                mToDownDRM = isDownDrm;
                mIsDRM = isDownDrm;
                if (mToDownDRM) {
                    mFinishFlag |= FLAG_FINISH_DRM_FILE;
                }
            }
        }

    }

    @Override
    protected void onError() {
        // pause also broadcasts the pause and starts the next waiting download before the error
        // state is sent.
        pause();
        broadcastDownloadError();
        Bundle bundle = new Bundle();
        bundle.putString("cloudBookPathTmp", mCloudTmpPath);
        // Two messages carry the file path, and the first also carries the cloud temporary path.
        Message message = Message.obtain(null, 124, mDownloadInfo.filePathName);
        message.setData(bundle);
        APP.sendMessage(message);
        APP.sendMessage(120, mDownloadInfo.filePathName);

    }

    @Override
    protected void onRecv() {
        Message msg = new Message();
        msg.what = 121;
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadInfo", mDownloadInfo);
        msg.setData(bundle);
        if (mDownloadInfo.downloadStatus == 1) {
            broadcastDownloadChange((float) mDownloadInfo.mPercentage);
        }
        APP.sendMessage(msg);
        // Cleared before the fetch, so later onRecv calls do not start it again.
        if (mToDownDRM) {
            mToDownDRM = false;// 保证只下载一次
            // 获取授权文件
            downloadDRMToken();
        }
        if (mIsMagazine) {
            // If the record is not in the database yet, mIsMagazine stays true and the next onRecv
            // tries again.
            BookItem bookMagazine = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName, String.valueOf(mBookID));
            if (bookMagazine != null) {
                bookMagazine.mResourceType = 1;
                BookRecommendManager bookRecommendManager = new BookRecommendManager();
                bookRecommendManager.updateRecommend(bookMagazine, null, 0);
                mIsMagazine = false;
            }
        }
    }

    @Override
    protected void onFileTotalSize() {
        BookItem bookItem = DBAdapter.getInstance().queryBook(mDownloadInfo.filePathName);
        if (bookItem != null) {
            bookItem.mDownTotalSize = mDownloadInfo.fileTotalSize;
            LOG.E("onFileTotalSize:", "onFileTotalSize:" + bookItem.mDownTotalSize);
            DBAdapter.getInstance().updateBook(bookItem);
        } else {
            LOG.E("ebk3", "onFileTotalSize db error");
        }
    }

    @Override
    public void onFinish() {
        notifyFinish(FLAG_FINISH_BOOK_FILE);
    }

    /**
     * 书籍版本不低于 MIN_VERSION_EPUB_DRM 且需要授权时下载 DRM 授权
     */
    private boolean isDownDRMToken(Object bookVersion, boolean autoDrm) {
        return bookVersion != null && ((Integer) bookVersion) >= MIN_VERSION_EPUB_DRM && autoDrm;
    }

    /**
     * 杂志阅读自动下推荐列表
     */
    private boolean isDownMagazineRecomend(Object resourceType) {
        if (resourceType != null && (Integer) resourceType == 1) {
            return true;
        }
        return false;
    }

    private void downloadDRMToken() {
        if (mIsDRM) {
            String drm = DrmPathUtil.getDrmTokenPath(mBookID);
            // An existing token file counts as done without a request.
            if (FILE.isExist(drm)) {
                notifyFinish(FLAG_FINISH_DRM_FILE);
            } else {
                DrmTokenTask task = new DrmTokenTask(mBookID, -9527, false);
                ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(task, new TaskObserver() {
                    @Override
                    public void update(TaskObservable o, boolean success, Object msg) {
                        // Success and failure both set the DRM bit, so a failed token never holds
                        // back completion.
                        if (success) {
                            notifyFinish(FLAG_FINISH_DRM_FILE);
                        } else {
                            notifyFinish(FLAG_FINISH_DRM_FILE);// 失败按成功走
                        }
                    }
                });
            }
        }
    }

    /**
     * 书籍所有的完成标志
     */
    private synchronized void notifyFinish(int flag) {
        mDownloadFlag |= flag;
        if ((mDownloadFlag & mFinishFlag) == mFinishFlag) {
            String filePath = mDownloadInfo.filePathName;
            // The task is marked finished before the record is read, even if the record turns out
            // to be missing.
            FeeDownloadManager.getInstance().finishTask(filePath);
            BookItem bookItem = DBAdapter.getInstance().queryBook(filePath);
            if (bookItem != null) {
                bookItem.mDownStatus = 0;
                DBAdapter.getInstance().updateBook(bookItem);// 更新书籍信息
                broadcastDownloadFinish();
                // 发消息通知
                APP.sendMessage(122, filePath);
                boolean bShowToast = true;
                Object obj = paramsMap.get("notShowToast");
                // The completion toast message is skipped only when notShowToast is the Boolean
                // true.
                if (obj != null && obj instanceof Boolean && (Boolean) obj) {
                    bShowToast = false;
                }
                if (bShowToast) {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_file_path", filePath);
                    if (!TextUtils.isEmpty(bookItem.mName))
                        bundle.putString("book_file_name", "《" + bookItem.mName + "》");
                    Message message = Message.obtain(null, 123, bookItem.mBookID, 0);
                    message.setData(bundle);
                    APP.sendMessage(message);
                }
                // A sync book whose temporary cloud download is still registered finishes that
                // download instead of starting the next waiting one.
                if (mIsDownloadSyncBook && FeeDownloadManager.getInstance().getDownload(mCloudTmpPath) != null) {
                    FeeDownloadManager.getInstance().getDownload(mCloudTmpPath).finish();
                } else {
                    FeeDownloadManager.getInstance().startNextWaiting();// 尝试开启其他下载
                }

            } else {
                // With no shelf record, completion is reported as an error.
                broadcastDownloadError();
                APP.sendMessage(120, filePath);
            }

        }
    }
}
