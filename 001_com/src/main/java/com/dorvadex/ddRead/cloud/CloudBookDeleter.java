/*
 * Sends one request asking the cloud service to delete the given book ids. The result is reported
 * through DeleteCallback, together with the ids and tag passed to the constructor. An empty id
 * string reports code 0 at once without any request. Otherwise, HTTP events 0 and 5 are passed on
 * as result codes and all other events are ignored. cancel aborts a pending request.
 */
package com.dorvadex.ddRead.cloud;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;

public class CloudBookDeleter {

    private String bookIds;
    private String tag;

    public CloudBookDeleter(String ids, String tag) {
        bookIds = ids;
        this.tag = tag;
    }


    /**
     * Set only while delete has issued a request; cancel clears it.
     */
    private com.torbedor.net.HttpChannel request;

    public void cancel() {
        if (null != request) {
            request.cancel();
        }
        request = null;
    }

    public interface DeleteCallback {
        void onResult(int code, String bookIds, String tag);
    }

    private DeleteCallback callback;

    public void delete(DeleteCallback cb) {
        callback = cb;

        LOG.I("tryDelete", "tryDelete mBookIds:" + bookIds);
        if (TextUtils.isEmpty(bookIds)) {
            if (null != callback) {
                callback.onResult(0, bookIds, tag);
            }
            return ;
        }

        request = new com.torbedor.net.HttpChannel();
        request.setOnHttpEventListener(new com.torbedor.net.OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpTask, int event, Object obj) {
                // Only events 5 and 0 reach the callback, with the event number passed through as
                // the code.
                switch (event) {
                    case 5:
                        if (null != callback) {
                            callback.onResult(5, bookIds, tag);
                        }
                        break;

                    case 0:
                        if (null != callback) {
                            callback.onResult(0, bookIds, tag);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        try {
            // The ids are sent as one UTF-8 "bookIds=..." body. If building or sending it throws,
            // the error is only logged and the callback is not called.
            String param = "bookIds=" + bookIds;
            request.getUrlString(URL.appendURLParam(URL.URL_CLOUD_DELBOOK), param.getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
