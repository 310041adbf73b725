/*
 * Downloads a serialized book's chapters in batches, each batch driven by a fee request.
 * markRunning sends that request with startChapID set to nextChapId and passes the returned
 * chapter list to downloadChapters. On the first pass, downloadChapters downloads the first
 * chapter alone; otherwise it queues every chapter plus DRM token requests in chapterQueue. When a
 * batch finishes, nextChapId moves past its last chapter and markRunning runs again, until the
 * server marks the end or endIndex is passed. Reader types also create the bookshelf entry through
 * prepareBookAndDownload. markDone pauses the task and resume restarts it from nextChapId.
 */
package app.ixbebex;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownload;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexDownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

import app.callalor.BookDownloader;
import app.task2.TaskObservable;
import app.task2.TaskObserver;
import app.task2.TaskQueue;
import task.TaskOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 章包任务
 */
public final class IxbeBexDownloadTask extends ReadOrderTask {

    /**
     * getTaskKey adds the book id and the download type to this prefix.
     */
    public static final String TASK_KEY_PREFIX = "IxbeBexDownloadTask_";

    // 静默下载
    public static final int TYPE_SILENT = 1;
    // 后台下载
    public static final int TYPE_BACKGROUND = TYPE_SILENT + 1;
    // 前台下载
    public static final int TYPE_FOREGROUND = TYPE_BACKGROUND + 1;

    /**
     * TYPE_FEE is 4 and TYPE_PAY is 5. Together with TYPE_SHELF_FIRST, these are the types that
     * markRunning treats as in-reader downloads.
     */
    public static final int TYPE_FEE = TYPE_FOREGROUND + 1;
    public static final int TYPE_PAY = TYPE_FEE + 1;

    /**
     * TYPE_SHELF (6) appears in none of the type checks in this class. It takes the batch path at
     * once, with no progress object and no separate first-chapter download.
     */
    public static final int TYPE_SHELF = TYPE_PAY + 1;
    /**
     * 优先下载到书架
     */
    public static final int TYPE_SHELF_FIRST = TYPE_SHELF + 1;

    /**
     * This is part of the task key, so tasks for the same book with different types get different
     * keys.
     */
    private final int downloadType;
    private final BookCatalog catalog;
    /**
     * The constructor changes its URL and its start and end indexes, and every request reads it.
     * It is never null.
     */
    private final IxbeBexFeeInfo feeInfo;

    /**
     * This is the fee request in flight. markRunning cancels the previous one before it sends the
     * next.
     */
    private FeeTask currentRequest;

    /**
     * Created on the first batch and reused for later ones. It holds the chapter downloads,
     * followed by the token requests.
     */
    private TaskQueue chapterQueue; // 批量
    /**
     * Copied from feeInfo in the constructor. When it is true, the batch path adds no
     * DrmPackTokenTask.
     */
    private boolean hasToken;   // 是否拿到token
    /**
     * Set once the separate first-chapter download reports back, whether it succeeded or failed.
     * After that, both the first-chapter branch and the reader bookshelf setup in markRunning are
     * skipped.
     */
    private boolean batchDone;
    /**
     * Created only for TYPE_SILENT and TYPE_BACKGROUND. For any other type, the listener gets no
     * progress.
     */
    private ChapProgress progress;
    /**
     * The chapter id the next fee request starts from. It begins at feeInfo.startIndex and moves
     * to lastChapterId + 1 after each batch.
     */
    private int nextChapId;
    /**
     * This is also set to true in the queue listener when nextChapId passes an endIndex that is
     * not -1.
     */
    private boolean finished = false;   // 下载是否到最后一个
    /**
     * The id of the final chapter in the current batch. The queue listener reads it to work out
     * nextChapId.
     */
    private int lastChapterId;

    /**
     * 是否为阅读器内下载（TYPE_FEE、TYPE_PAY、TYPE_SHELF_FIRST）
     */
    private boolean inReader = false;

    /**
     * Optional. Every call site checks it for null.
     */
    private ProgressListener progressListener;

    /**
     * Throws if feeInfo is null. An endIndex of zero or below becomes -1, which the batch listener
     * reads as having no upper bound.
     */
    public IxbeBexDownloadTask(BookCatalog catalog, IxbeBexFeeInfo feeInfo, int downloadType) {
        if (feeInfo == null) {
            throw new IllegalArgumentException("ixbeBexInfo can not be null");
        }
        this.catalog = catalog;
        this.downloadType = downloadType;
        this.feeInfo = feeInfo;
        this.hasToken = feeInfo.hasToken;
        if (feeInfo.endIndex <= 0) {
            feeInfo.endIndex = -1;
        }
        // 添加chapID处理逻辑
        try {
            // Reads startChapID and endChapID from the download URL. A valid startChapID is cut
            // out of the URL, because markRunning appends its own startChapID. For example,
            // "...?a=1&startChapID=5" becomes "...?a=1" and sets startIndex to 5.
            Uri uri = Uri.parse(feeInfo.downloadURL);

            String startId = uri.getQueryParameter("startChapID");
            String endId = uri.getQueryParameter("endChapID");

            // A value below 1 is ignored and the URL is left unchanged. If neither the "&" form
            // nor the "?" form is found, startIndex is also left unchanged.
            if (!StringUtil.isEmpty(startId)) {
                int sId = Integer.parseInt(startId);
                if (sId >= 1) {
                    String search = null;
                    if (feeInfo.downloadURL.contains("&startChapID=")) {
                        search = "&startChapID=" + sId;
                    } else if (feeInfo.downloadURL.contains("?startChapID=")) {
                        search = "?startChapID=" + sId;
                    }
                    if (!StringUtil.isEmpty(search)) {
                        feeInfo.downloadURL = feeInfo.downloadURL.replace(search, "");
                        feeInfo.startIndex = sId;
                    }

                }
            }

            // endChapID only sets endIndex; it stays in the URL.
            if (!StringUtil.isEmpty(endId)) {
                int sId = Integer.parseInt(endId);
                if (sId >= 1) {
                    feeInfo.endIndex = sId;
                }
            }

        } catch (Exception e) {
            // A non-numeric parameter lands here. The crash is reported, and the task keeps
            // whatever indexes were already set.
            CrashHandler.throwCustomCrash(e);
            e.printStackTrace();
        }

        // The first request starts at startIndex, after any change taken from the URL.
        nextChapId = this.feeInfo.startIndex;
    }

    /**
     * 获取章节内容
     *
     * @param chapDownList 批量下载信息
     */
    private void downloadChapters(List<IxbeBexDownloadInfo.ChapDownloadInfo> chapDownList, int bookId) {
        // Only the first entry decides whether the single-chapter branch applies. A null first
        // entry ends the task as finished.
        final IxbeBexDownloadInfo.ChapDownloadInfo chapterInfo = chapDownList.get(0);

        if (chapterInfo == null) {
            notifyFinished();
            return;
        }

        // TYPE_SILENT and TYPE_SHELF never take this branch and go straight to the batch path.
        if (downloadType == IxbeBexDownloadTask.TYPE_FOREGROUND
                || downloadType == IxbeBexDownloadTask.TYPE_BACKGROUND
                || downloadType == IxbeBexDownloadTask.TYPE_FEE
                || downloadType == IxbeBexDownloadTask.TYPE_PAY
                || downloadType == IxbeBexDownloadTask.TYPE_SHELF_FIRST) {
            // 首个章节单独下载
            if (nextChapId == feeInfo.startIndex && chapterInfo.chapterId == feeInfo.startIndex && !batchDone) {
                // This branch runs only on the first pass, when the server's list begins exactly
                // at startIndex.
                final DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.bookName = feeInfo.bookName;
                downloadInfo.bookId = bookId;
                downloadInfo.chapterId = chapterInfo.chapterId;
                downloadInfo.downloadUrl = chapterInfo.url;

                // Reader types use the ChapDownloadTask constructor that takes the extra true
                // flag.
                final ChapDownloadTask task = inReader ? new ChapDownloadTask(true, catalog, downloadInfo) : new ChapDownloadTask(catalog, downloadInfo);

                task.addObserver(new TaskObserver() {

                    @Override
                    public void update(TaskObservable observable, boolean result, Object data) {
                        // The loading dialog stays up only when a reader type runs inside
                        // Activity_BookBrowser_TXT. In every other case it is hidden.
                        if (!inReader
                                || (APP.getCurrActivity() == null)
                        		|| (!(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT))
                        ) {
                            APP.hideProgressDialog();
                        }

                        // Set before the result is checked, so a failed first chapter also keeps
                        // this branch from running again.
                        batchDone = true;
                        if (result) {
                            nextChapId = chapterInfo.chapterId + 1;

                            if (progress != null) {

                                progress.currentChapId = (chapterInfo.chapterId + 1);

                                if (progressListener != null) {

                                    progressListener.onEventProgress(progress, finished);
                                }

                            }

                            // For reader types, nextChapId goes back to this chapter, so the next
                            // fee request starts from it again. markDone pauses this run and hands
                            // the task to the manager as a background task. On the next run,
                            // batchDone sends it to the batch path.
                            if (inReader) {
                                nextChapId = chapterInfo.chapterId;
                                markDone();
                                ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(IxbeBexDownloadTask.this);
                            }

                            // This run ends here for reader types. It also ends for a non-reader
                            // download whose server list held only this chapter and was marked as
                            // the end.
                            if (inReader || (finished && chapDownList.size() == 1)) {
                                notifyCancelled();
                            }
                            // A foreground download opens the reader at the chapter it just
                            // downloaded.
                            if (downloadType == TYPE_FOREGROUND) {
                                // 进入阅读界面
                                SerializedEpubHelper.openBookWithoutId(task.getBookPath(), chapterInfo.chapterId, true);
                            }
                        } else {
                            // 下载失败
                            ReadOrderTaskManager.getInstance().removeTask(IxbeBexDownloadTask.this);
                            // A failed first chapter removes the task from the manager, then ends
                            // it as finished.
                            notifyFinished();
                        }
                        // Message 920001 is posted for both outcomes. obj holds the book directory
                        // plus the book name, arg1 is 1 on success, and arg2 is the book id.
                        Message msg = Message.obtain();
                        msg.what = 920001;
                        msg.obj = PATH.getSerializedEpubBookDir(downloadInfo.bookId) + downloadInfo.bookName;
                        msg.arg1 = result ? 1 : 0;
                        msg.arg2 = downloadInfo.bookId;
                        APP.sendMessage(msg);

                    }
                });

                // The task is registered as a background task, except when a non-reader download's
                // one-chapter list is already the end.
                if (inReader || !finished || (finished && chapDownList.size() > 1)) {
                    ReadOrderTaskManager.getInstance().addBackgroundTask(this);
                }

                // Reader types start the chapter download directly. A foreground download runs it
                // as the front task under a cancellable loading dialog. A background download
                // posts message 920003 first. No other non-reader type reaches this point.
                if (inReader) {
                    task.markRunning();
                } else {
                    if (downloadType == IxbeBexDownloadTask.TYPE_FOREGROUND) {

                        APP.showProgressDialog(AppStrings.loadingTip, new APP.DialogCancelListener() {
                            @Override
                            public void onCancel(Object obj) {
                                APP.hideProgressDialog();
                                ReadOrderTaskManager.getInstance().cancelFrontTask();
                            }
                        }, null);

                        ReadOrderTaskManager.getInstance().startFrontTask(task);
                    } else if (downloadType == IxbeBexDownloadTask.TYPE_BACKGROUND) {

                        APP.sendEmptyMessage(920003);
                        ReadOrderTaskManager.getInstance().startFrontTask(task);
                    }
                }

                // Skips the batch path; the observer above decides what happens next.
                return;

            }
        }

        // Batch path: each chapter in the list gets a queued ChapDownloadTask. Without a token,
        // the chapter ids are also grouped for token requests.
        StringBuilder builder = new StringBuilder();

        // Each entry is a comma-separated group of up to 10 chapter ids.
        List<String> ids = new ArrayList<>(); //参数拼接
        if (chapterQueue == null) {
            chapterQueue = new TaskQueue();
        }

        for (int i = 0; i < chapDownList.size(); i++) {

            final IxbeBexDownloadInfo.ChapDownloadInfo chapInfo = chapDownList.get(i);

            if (i == (chapDownList.size() - 1)) {
                // 最后一个chapID，下载完成后去发起下一批下载
                lastChapterId = chapInfo.chapterId;
            }

            final DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.bookName = feeInfo.bookName;
            downloadInfo.bookId = bookId;
            downloadInfo.chapterId = chapInfo.chapterId;
            downloadInfo.downloadUrl = chapInfo.url;
            // skipDrm is set only on the batch path. The single first-chapter download does not
            // set it.
            downloadInfo.skipDrm = true;
            final ChapDownloadTask task = new ChapDownloadTask(catalog, downloadInfo);

            // 进度通知
            task.addObserver(new TaskObserver() {
                @Override
                public void update(TaskObservable observable, boolean result, Object data) {

                    // Batch progress is reported only for chapters that succeed, and always with
                    // false. The final true report comes from the queue listener.
                    if (progress != null) {
                        progress.currentChapId = (chapInfo.chapterId + 1);
                        if (progressListener != null && result) {

                            progressListener.onEventProgress(progress, false);
                        }
                    }

                }
            });
            chapterQueue.addTask(task);

            // Index 0 opens the first group. Every index divisible by 10 closes the current group
            // and opens a new one, and the last index closes the final group. For ids 1 to 23,
            // this gives "1,...,10", "11,...,20" and "21,22,23".
            if(!hasToken){

                if (i == 0) {
                    builder.append(chapInfo.chapterId);
                } else {
                    if (i % 10 == 0) {
                        ids.add(builder.toString());
                        builder = new StringBuilder();
                        builder.append(chapInfo.chapterId);
                    } else {
                        builder.append(",");
                        builder.append(chapInfo.chapterId);
                    }
                }

                if (i == chapDownList.size() - 1) {
                    ids.add(builder.toString());
                }
            }

        }

        // One DrmPackTokenTask is added per group, after all the chapter downloads. With a token,
        // ids is empty and none are added.
        int count = ids.size();
        for(int i = 0; i < count; i++){
            DrmPackTokenTask task = new DrmPackTokenTask(bookId , ids.get(i) );
            chapterQueue.addTask(task);
        }
        // 开始章节下载
        chapterQueue.start(false);
        chapterQueue.setListener(new TaskQueue.TaskQueueListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // If the server did not mark the end, the next batch starts after the last
                // chapter. For example, lastChapterId 50 gives nextChapId 51. With endIndex 50
                // that stops the task, while with endIndex -1 the next fee request is sent.
                if (!finished) {

                    nextChapId = lastChapterId + 1;
                    if(feeInfo.endIndex != -1 && nextChapId > feeInfo.endIndex){
                        finished = true;
                        if (progress != null) {
                            progress.currentChapId = (lastChapterId + 1);
                            if (progressListener != null) {
                                progressListener.onEventProgress(progress, true);
                            }
                        }
                        // A completed download ends through notifyCancelled; the error paths in
                        // this class end through notifyFinished.
                        notifyCancelled();
                        return;
                    }

                    markRunning();
                } else {
                    // The server marked this batch as the last one, so the final progress is
                    // reported and the task ends.
                    if (progress != null) {
                        progress.currentChapId = (lastChapterId + 1);
                        if (progressListener != null) {
                            progressListener.onEventProgress(progress, true);
                        }
                    }
                    notifyCancelled();
                }
            }
        });
    }

    /**
     * The snapshot passed to ProgressListener. endChapId is -1 when there is no upper bound, and
     * currentChapId is one past the last chapter that finished.
     */
    public static class ChapProgress {
        public int startChapId; // 开始章节id
        public int endChapId; // 结束章节id
        public int currentChapId; // 当前章节id
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Does anything only for reader types. If the manager's helper has this book's download, it is
     * removed and messages 124 and 120 are posted with its id, which is the book directory plus
     * the serialized file name.
     */
    private void removeSerializedBook() {
        if (inReader && feeInfo != null) {
            String serialPath = PATH.getRealSerializedepubBookName(feeInfo.bookName);
            String logId = PATH.getSerializedEpubBookDir(feeInfo.bookId) + serialPath;
            if (ReadOrderTaskManager.getInstance().getHelper().hasDownload(logId)) {
                ReadOrderTaskManager.getInstance().getHelper().removeDownload(logId);
                APP.sendMessage(124, logId);
                APP.sendMessage(120, logId);
            }
        }
    }

    @Override
    public void markCancelled() {
        super.markCancelled();
        if (currentRequest != null) {
            currentRequest.markCancelled();
        }
        if (chapterQueue != null) {
            chapterQueue.cancel();
        }
    }

    @Override
    public void markRunning() {
        super.markRunning();

        if (currentRequest != null) {
            currentRequest.markCancelled();
        }

        // When Device.getNetType() returns -1, no request is sent: the task ends as finished and a
        // failed result is sent for the book.
        int netType = Device.getNetType();
        if (netType == -1) {
            notifyFinished();
            BookDownloader.sendDownloadResult(feeInfo.bookId, false);
            return;
        }

        // Created only once, so later batches keep the same start and end.
        if ((downloadType == TYPE_SILENT || downloadType == TYPE_BACKGROUND) && progress == null) {
            progress = new ChapProgress();
            progress.endChapId = feeInfo.endIndex;
            progress.startChapId = feeInfo.startIndex;
            progress.currentChapId = nextChapId;
        }

        // inReader is worked out again from downloadType on every run.
        if (downloadType == TYPE_FEE || downloadType == TYPE_PAY || downloadType == TYPE_SHELF_FIRST) {
            inReader = true;
        } else {
            inReader = false;
        }
        // 是否是单本下载
        if (inReader && !batchDone) {
            // On the first run only, reader types set up the bookshelf entry and the whole-book
            // download. The dialog flag is passed only for TYPE_FEE.
            DownloadInfo info = new DownloadInfo();
            info.bookId = feeInfo.bookId;
            info.chapterId = feeInfo.startIndex;
            info.bookName = feeInfo.bookName;
            info.bookName2 = feeInfo.bookName2;

            // 准备下载
            prepareBookAndDownload(info, catalog.relBookId, downloadType == TYPE_FEE);
        }

        // startChapID is appended after the URL parameters. The constructor removed the original
        // one, so only nextChapId is sent.
        String requestUrl = URL.appendURLParam(feeInfo.downloadURL);

        requestUrl += "&startChapID=" + nextChapId;

        currentRequest = new FeeTask(requestUrl);

        currentRequest.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean result, Object data) {
                // An empty response, a failed request or a parse error each removes the reader's
                // serialized book download and ends the task as finished.
                if (result) {
                    String content = (String) data;
                    if (StringUtil.isEmpty(content)) {
                        removeSerializedBook();
                        notifyFinished();
                    } else {
                        try {
                            IxbeBexDownloadInfo downloadInfo = JSON.parseObject(content, IxbeBexDownloadInfo.class);

                            if (downloadInfo.code != 0) {
                                if (downloadInfo == null || downloadInfo.downloadInfos == null || downloadInfo.downloadInfos.chapDownInfoList == null || downloadInfo.downloadInfos.chapDownInfoList.isEmpty()) {
                                    removeSerializedBook();
                                    notifyFinished();
                                    return;
                                }
                            }
                            // The server's end flag is stored before the chapters download, so
                            // downloadChapters and the queue listener know whether another request
                            // is needed.
                            finished = downloadInfo.downloadInfos.end;

                            downloadChapters(downloadInfo.downloadInfos.chapDownInfoList, downloadInfo.downloadInfos.bookId);

                        } catch (Exception e) {
                            removeSerializedBook();
                            e.printStackTrace();
                            notifyFinished();
                        }
                    }
                } else {
                    removeSerializedBook();
                    notifyFinished();
                }
            }
        });

        currentRequest.markRunning();
    }

    @Override
    protected void notifyFinished() {
        super.notifyFinished();

    }

    @Override
    public void markDone() {
        // The base pause runs before the request and the queue are stopped.
        super.markDone();
        // markDone is a pause: the fee request loses its observers before it is cancelled, so its
        // cancel is not taken for a failed download; resume() sends it again.
        if (currentRequest != null) {
            currentRequest.deleteObservers();
            currentRequest.markCancelled();
        }
        if (chapterQueue != null) {
            chapterQueue.cancel();
        }
    }

    @Override
    public void resume() {
        // markRunning sends the request again from nextChapId. Once batchDone is true, the
        // first-chapter branch does not repeat.
        super.resume();
        markRunning();
    }

    @Override
    public int getBookId() {
        return feeInfo.bookId;
    }

    @Override
    public String getTaskKey() {
        // For example, book 1001 with TYPE_FOREGROUND (3) gives "IxbeBexDownloadTask_1001_3".
        return TASK_KEY_PREFIX + feeInfo.bookId + "_" + downloadType;
    }

    /**
     * Creates or reuses the bookshelf entry for the serialized book and starts the whole-book
     * download if the file is missing. The outcome goes out through
     * BookDownloader.sendDownloadResult.
     */
    private void prepareBookAndDownload(DownloadInfo info, int bookShelfTime, boolean showProgressDialog) {

        if (showProgressDialog) {
            APP.hideProgressDialog();
        }
        if (info == null)
            return;
        BookItem bookItem;
        String serialName = PATH.getRealSerializedepubBookName(info.bookName);
        String path = PATH.getSerializedEpubBookDir(info.bookId) + serialName;
        int status;
        //先获取本地数据库,避免重复创建新数据
        bookItem = DBAdapter.getInstance().queryBook(path);
        // A book already in the database under this path is reported as a success with no further
        // work, unless the catalog is a cloud sync or has notToast set.
        if (bookItem != null && !catalog.isCloudSync && !catalog.notToast) {
            BookDownloader.sendDownloadResult(feeInfo.bookId, true);
            return;
        } else {
            // 本地文件
            boolean isFileExist = FILE.isExist(path);
            // status is 0 when the file exists and 3 when it must be downloaded.
            status = isFileExist ? 0 : 3;
            // For order books, an existing entry found by id is reused, with the new file path and
            // the header download URL.
            if (TaskOrder.isOrderBook(info.bookId)) {
                bookItem = DBAdapter.getInstance().queryBookID(info.bookId);
                if (bookItem != null) {
                    bookItem.mFile = path;
                    bookItem.mDownUrl = URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + info.bookId);
                }
            }

            if (bookItem == null || TextUtils.isEmpty(bookItem.mDownUrl)) {
                bookItem = new BookItem();
                bookItem.mFile = path;
                // The display name comes from bookName2 if it is set. Otherwise it is the file
                // name without its extension or quotation marks.
                if (TextUtils.isEmpty(info.bookName2)) {
                    bookItem.mName = FILE.getNameNoPostfix(path);
                    bookItem.mName = PATH.getBookNameNoQuotation(bookItem.mName);
                } else {
                    bookItem.mName = info.bookName2;
                }
                bookItem.mBookID = info.bookId;
                bookItem.mDownUrl = URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + info.bookId);
                bookItem.mReadTime = System.currentTimeMillis();
                bookItem.mType = 24;
                bookItem.mDownStatus = status;
                bookItem.mDownTotalSize = 0;
                // TYPE_FEE keeps the reading position, chapter index, percent and chapter count of
                // an existing entry with the same book id. Otherwise the position uses chapterId -
                // 1: chapter 5 gives createPosition(4, 0, false), and chapter 1 or below gives 0.
                if (downloadType == IxbeBexDownloadTask.TYPE_FEE) {
                    BookItem queryBookFromBookId = DBAdapter.getInstance().queryBookID(info.bookId);
                    if (queryBookFromBookId != null) {
                        // 存在 沿用已有阅读进度
                        bookItem.mReadPosition = queryBookFromBookId.mReadPosition;
                        bookItem.mCurChapIndex = queryBookFromBookId.mCurChapIndex;
                        bookItem.mReadPercent = queryBookFromBookId.mReadPercent;
                        bookItem.mTotalChapCount = queryBookFromBookId.mTotalChapCount;
                    } else {
                        // 不存在，进行初始化
                        bookItem.mReadPosition = core.createPosition(info.chapterId - 1 > 0 ? info.chapterId - 1 : 0, 0, false);
                    }
                }
                else {
                    bookItem.mReadPosition = core.createPosition(info.chapterId - 1 > 0 ? info.chapterId - 1 : 0, 0, false);
                }
                bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            }

        }
        // -2 marks the entry as not yet saved. The database insert below runs only if mID is still
        // -2 after the cover step.
        bookItem.mID = -2;

        // 封面
        if (catalog != null && catalog.isCloudSync) {
            // For a cloud sync, the cover is the existing local cover file if there is one,
            // otherwise a path built from the cover URL.
            if (FILE.isExist(catalog.curCoverPath))
                bookItem.mCoverPath = catalog.curCoverPath;
            else
                bookItem.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.buildCoverUrl(bookItem.mType, bookItem.mBookID));
        } else {
            //章包封面
            bookItem.mCoverPath = PATH.getCoverPathName(path);
            SerializedEpubHelper.importDownloadedBook(catalog, info, bookItem);
        }

        if (bookItem.mID == -2) {
            // TYPE_SHELF_FIRST inserts the book at order one past queryLastOrder, with read time 0
            // and source 1. Other types insert or update it with catalog.relBookId.
            if (downloadType == TYPE_SHELF_FIRST) {
                int prMax = DBAdapter.getInstance().queryLastOrder();
                bookItem.mReadTime = 0;
                bookItem.mBookSrc = 1;
                bookItem.mID = DBAdapter.getInstance().insertBookFirst(bookItem, prMax + 1, 1);
            } else {
                bookItem.mID = DBAdapter.getInstance().insertUpdateBook(bookItem, catalog.relBookId);
            }
        }

        // A negative id counts as a failed save.
        if (bookItem.mID < 0) {
            BookDownloader.sendDownloadResult(feeInfo.bookId, false);
            return;
        }

        BookDownloader.sendDownloadResult(feeInfo.bookId, true);

        // Message 10110 is posted only outside a cloud sync.
        if (!catalog.isCloudSync) {
            APP.sendEmptyMessage(10110);
        }

        // status can only be 0 or 3 here, so this branch runs only when the file was missing.
        if (status != 0 && status != 4) {
            // 下载
            Download download = new SerializedEpubDownload(showProgressDialog != true ? catalog.isCloudSync : showProgressDialog);
            download.mIsDownloadSyncBook = catalog.isCloudSync;
            download.mCloudTmpPath = catalog.cloudBookPathTmp;
            download.init(URL.appendURLParam(bookItem.mDownUrl), bookItem.mFile, 0, true);
            // Cloud-sync downloads are added with status 1 and started at once. Others are only
            // added, with status 2.
            if (download.mIsDownloadSyncBook) {
                download.mDownloadInfo.downloadStatus = 1;
                ReadOrderTaskManager.getInstance().getHelper().addDownload(download);
                ReadOrderTaskManager.getInstance().getHelper().startDownload(download.mDownloadInfo.filePathName);
            } else {
                download.mDownloadInfo.downloadStatus = 2;
                ReadOrderTaskManager.getInstance().getHelper().addDownload(download);
            }
        } else if (status == 0) {
            // An existing file leads to more work only for a cloud sync. The bookshelf file is
            // updated. Message 122 then carries the file path and the temp path, and message 123
            // carries the book id, path and name in 《》.
            if (catalog.isCloudSync) {
                BookshelfSyncManager.getInstance().updateBookFile(bookItem);
                Bundle b = new Bundle();
                b.putString("cloudBookPathTmp", catalog.cloudBookPathTmp);
                Message fileMsg = Message.obtain();
                fileMsg.what = 122;
                fileMsg.obj = bookItem.mFile;
                fileMsg.setData(b);
                APP.sendMessage(fileMsg);

                b.putString("book_file_path", bookItem.mFile);
                b.putString("book_file_name", "《" + bookItem.mName + "》");
                Message doneMsg = Message.obtain();
                doneMsg.what = 123;
                doneMsg.arg1 = bookItem.mBookID;
                doneMsg.setData(b);
                APP.sendMessage(doneMsg);
            }
        }
    }

    public interface ProgressListener {

        /**
         * result is false for per-chapter batch reports and true for the reports sent when the
         * batch loop ends. After the first-chapter download, it carries the server's end flag.
         */
        void onEventProgress(IxbeBexDownloadTask.ChapProgress progress, boolean result);
    }

}
