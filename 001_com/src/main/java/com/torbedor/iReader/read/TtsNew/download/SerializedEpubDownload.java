/*
 * Fetches serialized EPUB chapters one at a time through the fee dispatcher. downloadChapter saves
 * the listener and goes through downloadChapterInternal. That method skips cached chapters already
 * on disk, logs the request and asks FeeDispatcher for the chapter, passing a pager listener for
 * the order screen. When the order page opens, the chapter id is kept in mCurFeeChapId, so
 * onFeeSuc can request that chapter again, uncached, with the saved listener.
 * downloadChapterByCache silently prefetches the next three chapters.
 */
package com.torbedor.iReader.read.TtsNew.download;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.listener.OnShowOrderPagerListener;
import com.torbedor.iReader.tools.FILE;

import app.ixbebex.FeeDispatcher;

import app.openbook.OpenBookSilentUploader;

import app.task2.TaskObservable;
import app.task2.TaskObserver;

import org.json.JSONObject;

class SerializedEpubDownload extends EngineDownload {
    /**
     * Holds the chapter waiting for payment. It is set when the order page opens and read by
     * onFeeSuc.
     */
    private int mCurFeeChapId = 0;

    public SerializedEpubDownload(BaseBook book) {
        super(book);
    }

    private void downloadChapterInternal(final int bookId, final int catalogId, final boolean cache, final OnShowOrderPagerListener listener, final DownloadListener downloadListener) {
        // When caching without a pager listener, as downloadChapterByCache does, chapters past the
        // end are dropped. For example, with 10 chapters, catalogId 10 returns here.
        if (cache && listener == null && mBook != null && catalogId >= mBook.getChapterCount()) {
            return;
        }

        // Cached requests stop if the chapter file already exists. Non-cache requests always go on
        // to the dispatcher.
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, catalogId)) && cache) {
            return;
        }

        // 付费日志
        OpenBookSilentUploader.getInstance().clearLog();
        // The log uses 1-based chapter numbers, so catalogId 0 is logged as chapter=1.
        OpenBookSilentUploader.getInstance().appendLog("chapFee,onSerializedEpubJNITurnChap" + ",bookId=" + bookId + ",chapter=" + (catalogId + 1));

        FeeDispatcher.getInstance().requestChapFeeWithPager(bookId, catalogId, cache, new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean isSuccess, Object obj) {
                // Cache requests never report finish or fail. They only show the order page, and
                // only when both listeners are non-null.
                if (cache) {
                    if (downloadListener != null && listener != null) {
                        listener.showOrderPage();
                    }
                    return;
                }

                int errorCode = -1;
                String errorMsg = "";

                if (obj != null) {
                    JSONObject orderJsonObj = (JSONObject) obj;
                    errorCode = orderJsonObj.optInt("errorCode");
                    errorMsg = orderJsonObj.optString("errorMessage");
                }

                // A result that is not a success and has an empty error message is ignored. A
                // success counts as finished only if the chapter file now exists. Otherwise a
                // failure is reported with the parsed code and message, where the code stays -1
                // when obj is null.
                if (isSuccess || !errorMsg.isEmpty()) {
                    if (isSuccess ? FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, catalogId)) : false) {
                        if (downloadListener != null) {
                            downloadListener.onDownloadFinish(bookId, catalogId);
                        }
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onDownloadFail(errorCode, errorMsg, obj);
                        }
                    }
                }
            }

        }, listener);

    }

    @Override
    public void downloadChapter(final int bookId, final int catalogId, final boolean cache, final DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
        downloadChapterInternal(bookId, catalogId, cache, new OnShowOrderPagerListener() {
            @Override
            public void showOrderPage() {
                mCurFeeChapId = catalogId;
                downloadListener.onShowOrderPage();
            }
        }, downloadListener);
    }

    /**
     * 缓存当前章节之后的3个章节
     *
     * @param catalogId 当前正在阅读的章节id
     */
    @Override
    public void downloadChapterByCache(int bookId, int catalogId) {
        if (mProperty == null) return;
        // Starts at the chapter after the current one, so catalogId 4 fetches 5, 6 and 7. The book
        // id comes from mProperty rather than from the parameter.
        catalogId = catalogId + 1;
        downloadChapterInternal(mProperty.getBookId(), catalogId, true, null, null);
        downloadChapterInternal(mProperty.getBookId(), catalogId + 1, true, null, null);
        downloadChapterInternal(mProperty.getBookId(), catalogId + 2, true, null, null);
    }

    @Override
    public void onFeeSuc() {
        // Requests the chapter recorded when the order page opened again, this time uncached, so
        // the saved listener receives finish or fail.
        downloadChapterInternal(mProperty.getBookId(), mCurFeeChapId, false, null, mDownloadListener);
    }
}
