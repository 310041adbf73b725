/*
 * Downloads one chapter block and appends it into the book file, reporting progress through a
 * ChapDownloadListener. The listener gets onStart at start, onFail on error and onSuccess after
 * the append. When the book file is missing, the book header is downloaded first and the append
 * runs when it arrives. Unlike ChapDownload, it does not touch the chapter cache or open the book,
 * and it takes its URL as given.
 */
package com.torbedor.iReader.core.ebk3;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

import app.openbook.BookFileChecker;

public class ChapDownload_Block extends Download {
    private int             mChapID, mBookID;
    private String          mBookFileName;
    /**
     * start, onError and both success paths call this listener without a null check, so
     * setListener must run before start.
     */
    private ChapDownloadListener mListener;
    private HttpChannel     mHeaderHttpChannel;
    /**
     * The URL is passed to the base as is, and download starts at offset 0.
     */
    public ChapDownload_Block(String url,String mBookFileName, String mFilePathName, int mBookID, int mChapID) {
        super.init(url, mFilePathName, 0, true);
        this.mBookID = mBookID;
        this.mChapID = mChapID;
        this.mBookFileName = mBookFileName;
        // Clears any earlier chapter file so the block is downloaded from scratch.
        FILE.delete(mFilePathName);
    }

    public void setListener(ChapDownloadListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        // onStart comes before super.start, so the listener sees the start before any download
        // activity.
        mListener.onStart();
        super.start();
    }

    @Override
    protected void onError() {
        // Called directly, not posted to the main handler as ChapDownload does.
        mListener.onFail();
    }

    @Override
    protected void onFinish() {
        // If the book file exists, the chapter is appended now on the main thread; if not, the
        // header is fetched and the append runs afterwards.
        if (FILE.isExist(mBookFileName)) {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    final ZLError error = new ZLError();
                    // onSuccess fires after the append, as in the header path.
                    final boolean ret=core.appendChapFile(mBookFileName, mDownloadInfo.filePathName, mBookID, error);
                    mListener.onSuccess();
                    // A failure is reported only for a recognised book file with a failed append,
                    // and not when the error code is 205.
                    if (BookFileChecker.isBookFile(mBookFileName)&&!ret&& error.code != 205) {
                        final ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("book_id", "" + mBookID);
                        params.put("bookPath", mBookFileName);
                        final String chapPath = mDownloadInfo.filePathName;
                        // A sibling ".error" file, when present, is named in the report instead of
                        // the chapter file.
                        if (FILE.isExist(chapPath + ".error")) {
                            params.put("chapPath", chapPath + ".error");
                        } else {
                            params.put("chapPath", chapPath);
                        }
                        params.put("scene_reason_code", "" + error.code);
                        params.put("error_msg", "on ChapDownload_Block.onFinish::" + error.toString());
                        params.put("scene_reason", "5");
                        ReportManager.report(ReportField.OPEN_BOOK, params);
                    }

                }
            });
        } else {
            headerDownload();
        }

    }

    /**
     * Writes the header straight to mBookFileName, so the append that follows targets a file that
     * now exists; the chapter ID rides along as added data.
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
                                final ZLError error = new ZLError();
                                final boolean ret=core.appendChapFile(mBookFileName, mDownloadInfo.filePathName, mBookID, error);
                                // onSuccess fires whatever the append result, so failures are
                                // seen only through the report.
                                mListener.onSuccess();
                                if (BookFileChecker.isBookFile(mBookFileName)&&!ret&& error.code != 205) {
                                    final ArrayMap<String, String> params = new ArrayMap<>();
                                    params.put("book_id", "" + mBookID);
                                    params.put("bookPath", mBookFileName);
                                    final String chapPath = mDownloadInfo.filePathName;
                                    if (FILE.isExist(chapPath + ".error")) {
                                        params.put("chapPath", chapPath + ".error");
                                    } else {
                                        params.put("chapPath", chapPath);
                                    }
                                    params.put("scene_reason_code", "" + error.code);
                                    params.put("error_msg", "on ChapDownload_Block.headerDownload::" + error.toString());
                                    params.put("scene_reason", "5");
                                    ReportManager.report(ReportField.OPEN_BOOK, params);
                                }
                            }
                        });
                        break;
                    case 0: // request failed
                        // A failed header request ends in the listener's onFail through onError.
                        onError();
                        break;
                }
            }
        });

        mHeaderHttpChannel.getUrlFile(fullUrl, mBookFileName);
    }

}
