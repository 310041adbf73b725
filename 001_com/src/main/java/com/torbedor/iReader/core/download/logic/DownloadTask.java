/*
 * A serializable download job for one chapter of one book, built on Download. The constructor
 * picks a DownloadLogic from DownloadProcessorFactory by type and book id, takes the token and
 * media file paths from its path manager and calls init with an empty URL. start copies mMediaUrl
 * into mDownloadInfo and stores the callback, so the URL must be set before starting. Download's
 * lifecycle hooks are forwarded to that DownloadCallback, and setStatus keeps the numeric status
 * in mDownloadInfo and the DownloadStatus enum in step.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

public class DownloadTask extends Download implements Serializable {

    public boolean isBatchTask = true;
    public int           mBookId;
    public int           mChapterId;
    public String        mTokenFilePath;     //token 缓存文件路径
    public String        mBookName;
    public String        mChapterName;
    public int           type;
    public DownloadStatus mStatus;
    public int           mProgress;
    public String        mMediaFilePath;    //缓存文件路径
    public String        mMediaUrl;         //媒体资源url
    public String        mMediaToken;       //token
    private DownloadCallback mCallback;     //下载任务回调
    public long          mFileSize;         //文件大小
    private DownloadLogic mProcessor;       //下载业务逻辑对象
    /**
     * Bytes received at the last progress report; onRecv measures the gap from here.
     */
    private int           mFileCurrentSize = 0;

    public DownloadTask(int bookId, String bookName, int chapterId, String chapterName, int type) {
        this.mBookId = bookId;
        this.mBookName = bookName;
        this.mChapterId = chapterId;
        this.mChapterName = chapterName;
        this.type = type;
        mProcessor =
                DownloadProcessorFactory.create(type, bookId);
        mTokenFilePath =
                mProcessor.getPathManager().getTokenFilePath(String.valueOf(bookId), chapterId);
        mMediaFilePath =
                mProcessor.getPathManager().getChapterFilePath(String.valueOf(bookId), chapterId);
        init("", mMediaFilePath, 0, true, true);
    }

    public DownloadLogic getProcessor() {
        return mProcessor;
    }

    /**
     * 文件下载异常
     */
    @Override
    protected void onError() {
        super.onError();
        if (mCallback == null) return;
        mCallback.onTaskError(mBookId, mChapterId, type, new Exception("文件下载异常"));
    }

    /**
     * Hooks map to callback methods as written: onFileTotalSize calls onTaskFinished, onFinish
     * calls onTaskAdded, and onRecv reports through onTaskRemoved.
     */
    @Override
    protected void onFileTotalSize() {
        super.onFileTotalSize();
        if (mCallback == null) return;
        mCallback.onTaskFinished(this);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (mCallback == null) return;
        mCallback.onTaskAdded(this);
    }

    /**
     * 接收到文件数据时的回调
     */
    @Override
    protected void onRecv() {
        super.onRecv();
        if (mCallback == null) return;
        if (mDownloadInfo == null) return;
        int currSize = mDownloadInfo.fileCurrSize;
        // 100 * 1024 is 102400 bytes; a last report at 40000 and a current size of 150000 gives a
        // gap of 110000, so a report goes out and 150000 becomes the new baseline.
        if (currSize - mFileCurrentSize > 100 * 1024) {   //判断距离上次回调大小超过100k,才进行UI刷新，减少计算次数
            mFileCurrentSize = currSize;
            mCallback.onTaskRemoved(this);
        }
    }

    public void setStatus(int status) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = status;
        }
        // Codes without a case, such as 0 or 5, still update mDownloadInfo but leave mStatus as it
        // was.
        switch (status) {
            case -2:
                mStatus = DownloadStatus.DEFAULT;
                break;
            case 3:
                mStatus = DownloadStatus.WAIT;
                break;
            case 1:
                mStatus = DownloadStatus.RUN;
                break;
            case 2:
                mStatus = DownloadStatus.STOP;
                break;
            case 4:
                mStatus = DownloadStatus.FINISH;
                break;
            case -1:
                mStatus = DownloadStatus.ERROR;
                break;
            case 8:
                mStatus = DownloadStatus.LOADING_FEE;
                break;
            default:
                break;
        }
    }

    public int getStatus() {
        // Gives -1 when there is no download info, the same code setStatus maps to ERROR.
        return mDownloadInfo != null ? mDownloadInfo.downloadStatus : -1;
    }

    //启动任务
    public void start(DownloadCallback callback) {
        mCallback = callback;
        mDownloadInfo.mDownloadURL = mMediaUrl;
        super.start();
    }

}
