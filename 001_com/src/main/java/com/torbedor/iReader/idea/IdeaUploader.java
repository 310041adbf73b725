/*
 * Sends one reader idea to the cloud, either as a backup upload or as a delete, and reports the
 * result on the main thread. uploadLocalIdea and delete each build a JSON payload for the book
 * given at construction and pass it to postIdea. postIdea encodes the payload's UTF-8 bytes with
 * ApkUtil.encode and sends them through an HttpChannel. The channel's listener turns event 0 into
 * onFailure and event 6 into onSuccess, and both are posted through a Handler on the main Looper.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.IdeaDeleteRequest;
import com.torbedor.iReader.cloud3.vo.SyncBookList;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

public class IdeaUploader {

    private final String tag = "IdeaUploader";
    private BookItem bookItem;
    /**
     * Bound to the main Looper in the constructor, so every UploadCallback method runs on the main
     * thread.
     */
    private Handler handler;

    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    public IdeaUploader(BookItem bookItem) {
        this.bookItem = bookItem;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns without any callback when the URL or payload is empty or the book ID is 0, so a
     * caller waiting for onSuccess or onFailure gets neither in those cases. An exception while
     * encoding or setting up the request is only printed, again with no callback.
     */
    private void postIdea(final String content, final String url, final UploadCallback callback) {

        if (StringUtil.isEmpty(url) ||
                StringUtil.isEmpty(content) ||
                bookItem.mBookID == 0) {
            return;
        }
        LOG.I(tag, content);
        LOG.I("gzgz_video", "上传想法:" + url + "_________" + content);
        try {
            byte[] dataByte = ApkUtil.encode(content.getBytes("UTF-8"));
            final HttpChannel ch = new HttpChannel();
            ch.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
                    // Event codes other than 0 and 6 produce no callback.
                    switch (what) {
                        case 0:
                            notifyFailure(callback);
                            break;
                        case 6:
                            notifySuccess(callback);
                            break;
                    }
                }
            });
            ch.getUrlByteArray(url, dataByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyFailure(final UploadCallback callback) {
        // A null callback is allowed, and the result is then dropped.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });


    }

    private void notifySuccess(final UploadCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * 上传我的云端data
     * 并非全量的 和本地增量相批的jsonstring
     */
    public void uploadLocalIdea(LocalIdeaBean highLight, UploadCallback callback) {
        // Ideas of type 1 and ideas with an empty remark are not uploaded, and the callback is not
        // invoked for them.
        if (highLight.getIdeaType() == 1) return;
        if (TextUtils.isEmpty(highLight.remark)) {
            return;//不上传空的remark
        }
        SyncBookList.BookSyncItem bookSyncItem = new SyncBookList.BookSyncItem(bookItem);
        // The casts need percent ideas to be PercentIdeaBean instances and all others to be
        // BookHighLight instances; any other LocalIdeaBean subtype would throw ClassCastException
        // here.
        if (highLight.isPercent()) {
            bookSyncItem.addNote((PercentIdeaBean) highLight);
        } else {
            bookSyncItem.addHighLight((BookHighLight) highLight);
        }

        SyncBookList syncBookList = new SyncBookList();
        syncBookList.addBook(bookSyncItem);
        JSONObject result = syncBookList.getJSONObject();
        postIdea(result.toString(), URL.appendURLParam(URL.URL_BACKUP), callback);
    }

    public void delete(LocalIdeaBean highLight, UploadCallback callback) {
        // Uses the same empty-remark skip as uploadLocalIdea, so no request is sent and no
        // callback is made.
        if (TextUtils.isEmpty(highLight.getRemark())) {
            return;//不上传空的remark
        }
        IdeaDeleteRequest request = new IdeaDeleteRequest(highLight, bookItem);
        JSONObject jsonObject = request.getJSONObject();
        postIdea(jsonObject.toString(), URL.appendURLParam(URL.URL_CLOUD_DEL), callback);
    }


}
