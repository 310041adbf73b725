/*
 * Sends a delete request for one reserved book, identified by book id and ISBN, and reports the
 * outcome through DeleteCallback, echoing back the book id and the caller's extra value. execute
 * checks only the book id, then posts over a fresh HttpChannel whose listener forwards events 0
 * and 5; cancel stops and forgets that channel.
 */
package app.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class ReserveDeleteTask {
    private HttpChannel channel;
    private String bookId;
    private String isbn;
    private String extra;
    private DeleteCallback listener;

    public ReserveDeleteTask(String bookId, String isbn, String extra) {
        this.bookId = bookId;
        this.isbn = isbn;
        this.extra = extra;
    }

    public void execute(DeleteCallback callback) {
        this.listener = callback;
        LOG.I("tryDelete", "tryDelete mBookIds:" + bookId);
        // Only bookId is checked, and a null or empty one reports code 0 at once; isbn may still
        // be null or empty.
        if (bookId == null || bookId.length() == 0) {
            if (listener != null) {
                listener.onResult(0, bookId, extra);
            }
            return;
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int action, Object arg3) {
                // The event number is passed through as the result code; any other event is
                // ignored.
                switch (action) {
                    case 0:
                        if (listener != null) {
                            listener.onResult(0, bookId, extra);
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onResult(5, bookId, extra);
                        }
                        break;
                }
            }
        });
        StringBuffer postString = new StringBuffer();
        // Values are concatenated unencoded: bookId "12" with isbn "978" gives
        // "bookId=12&isbn=978", and a null isbn becomes the text "null".
        postString.append("bookId" + "=" + bookId).append("&isbn" + "=" + isbn);
        try {
            String url = URL.URL_CLOUD_DELRESERVE;
            url = URL.appendURLParam(url);
            channel.getUrlString(url, postString.toString().getBytes("UTF-8"));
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
