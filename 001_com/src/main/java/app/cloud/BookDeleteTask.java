/*
 * Sends one delete request for a set of cloud book ids and reports the outcome through
 * DeleteCallback, echoing back the ids and the caller's extra value. execute stores the callback,
 * returns early on empty ids, and otherwise posts the ids over a fresh HttpChannel whose listener
 * forwards events 0 and 5; cancel stops and forgets that channel.
 */
package app.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class BookDeleteTask {
    private HttpChannel channel;
    private String bookIds;
    private String extra;
    private DeleteCallback listener;

    public BookDeleteTask(String ids, String extra) {
        this.bookIds = ids;
        this.extra = extra;
    }

    public void execute(DeleteCallback callback) {
        this.listener = callback;
        LOG.I("tryDelete", "tryDelete mBookIds:" + bookIds);
        // Null or empty ids skip the network and report code 0 at once, the same code that event 0
        // produces.
        if (bookIds == null || bookIds.length() == 0) {
            if (listener != null) {
                listener.onResult(0, bookIds, extra);
            }
            return;
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int action, Object arg3) {
                // The event number is passed through as the result code; events other than 0 and 5
                // are ignored.
                switch (action) {
                    case 0:
                        if (listener != null) {
                            listener.onResult(0, bookIds, extra);
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onResult(5, bookIds, extra);
                        }
                        break;
                }
            }
        });
        try {
            // The ids go into the body unencoded, so ids "abc" give the body "bookIds=abc", which
            // is sent as UTF-8 bytes.
            String postStr = "bookIds=" + bookIds;
            String url = URL.URL_CLOUD_DELBOOK;
            url = URL.appendURLParam(url);
            channel.getUrlString(url, postStr.getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void cancel() {
        if (channel != null) {
            channel.cancel();
        }
        channel = null;
    }

    public interface DeleteCallback {
        void onResult(int code, String bookId, String extra);
    }
}
