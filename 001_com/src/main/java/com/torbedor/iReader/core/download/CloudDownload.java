/*
 * Fetches a cloud-synced shelf book's download command from the server and hands it to the JS
 * bridge download handler, which performs the download. start() opens an HttpChannel to the
 * bookshelf download URL built from the holder's bookId. A network error or an unreadable reply
 * goes through onError, which pauses and sends two messages. finish and pause both post
 * startNextWaiting to the main handler, so FeeDownloadManager moves on to the next queued
 * download. reStart reuses the channel created in start().
 */
package com.torbedor.iReader.core.download;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import app.callalor.JsBridgeActions;

public class CloudDownload extends Download {
    private static final String TAG = "DownloadManager";
    public static final String CLOUD_BOOK_PATH_TMP="cloudBookPathTmp";
    private BookShelfBook mHolder;
    private String mDownloadUrl;

    public CloudDownload(BookShelfBook holder) {
        mHolder = holder;
        // The download info is keyed by the holder's uuid and starts at status 2, which start()
        // changes to 1.
        mIsDownloadSyncBook = true;
        mDownloadUrl = URL.URL_BOOKSHELF_DOWNLOAD_BOOK + mHolder.bookId;
        // The full URL is built once here and reused unchanged by start and reStart.
        mDownloadUrl = URL.appendURLParam(mDownloadUrl);
        mDownloadInfo = new DOWNLOAD_INFO(holder.getUuid(), mDownloadUrl, 0, false, false);
        mDownloadInfo.downloadStatus = 2;
    }

    @Override
    public void finish() {
        FeeDownloadManager.getInstance().remove(mDownloadInfo.filePathName);
        // queryBook is given the holder's lastReadTime. If a record comes back, its download
        // status is reset to 0 and saved.
        BookItem book = DBAdapter.getInstance().queryBook(mHolder.lastReadTime);
        if (book != null) {
            book.mDownStatus = 0;
            DBAdapter.getInstance().updateBook(book);
        }
        // Posting to the main handler runs startNextWaiting on the main thread after this call
        // returns.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FeeDownloadManager.getInstance().startNextWaiting();
            }
        });
    }

    @Override
    protected void onError() {
        pause();
        // Both messages carry the download's file path name, so receivers can tell which download
        // failed.
        APP.sendMessage(124, mDownloadInfo.filePathName);
        APP.sendMessage(120, mDownloadInfo.filePathName);
    }

    @Override
    public void pause() {
        super.pause();
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FeeDownloadManager.getInstance().startNextWaiting();
            }
        });
    }

    @Override
    public void reStart() {
        // Re-sends the same request on the channel from start(), so start() must have run first.
        mHttpChannel.getUrlString(mDownloadUrl);
    }


    @Override
    public void setDownloadStatus(int status) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = status;
        }
    }

    @Override
    public void start() {
        mDownloadInfo.downloadStatus = 1;
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                switch (event) {
                    // Event 0 is handled as a network failure: a toast is shown, then onError
                    // runs.
                    case 0:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        CloudDownload.this.onError();
                        break;
                    // Event 5 carries the reply body as a String. getJSONObject throws if
                    // "command" or "Data" is missing, which lands in the catch below.
                    case 5:
                        if (obj != null) {
                            try {
                                JSONObject json = new JSONObject((String) obj);
                                JSONObject command = json.getJSONObject("command");
                                JSONObject data = command.getJSONObject("Data");
                                JSONObject bookCatalog = data.optJSONObject("bookCatalog");
                                // bookCatalog is optional. When it is present it is tagged like
                                // the command, and it also gets the holder's bookAlias as
                                // curCoverPath.
                                if(bookCatalog !=null){
                                    bookCatalog.put("isCloudSync",true);
                                    bookCatalog.put("curCoverPath",mHolder.bookAlias);
                                    bookCatalog.put(CLOUD_BOOK_PATH_TMP,mHolder.getUuid());
                                }
                                command.put("isCloudSync",true);
                                command.put(CLOUD_BOOK_PATH_TMP,mHolder.getUuid());
                                JsBridgeActions.downloadStateHandler.downloadBookWithOptions(command, false,false,true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An unparsable reply is treated as the book not being found. Only
                                // evId 11 from the dialog deletes the shelf record by uuid and
                                // sends message 124.
                                APP.showDialog(APP.getString(R.string.remove_book), APP
                                        .getString(R.string.bookshelf_sync_unfound_book),
                                        R.array.alert_btn_d, new IDefaultFooterListener() {
                                            @Override
                                            public void onEvent(int evId, Object data) {
                                                if (evId == 11) {
                                                    DBAdapter.getInstance().deleteBook(mHolder.getUuid());
                                                    APP.sendEmptyMessage(124);
                                                }
                                            }
                                        }, null);
                                // onError runs right away, without waiting for the dialog's
                                // answer.
                                CloudDownload.this.onError();

                            }
                        }
                        break;
                }
            }
        });
        mHttpChannel.getUrlString(mDownloadUrl);
    }

}
