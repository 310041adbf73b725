/*
 * Requests a book's detail record over HTTP and reports the outcome to a callback on the main
 * thread. fetch builds the request URL, sets a listener on a new HttpChannel and starts the
 * request. The listener turns each finished response into a parsed bean, or null, and hands it to
 * notifyResult. notifyResult clears the shared loading flag and calls either onLoaded or
 * onLoadFail.
 */
package app.reading.net;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.BookDetailBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class BookDetailFetcher {

    private static final String TAG = "BookDetailInfoFetcher";
    /**
     * Set by fetch and cleared by notifyResult or by the no-network branch; while it is true,
     * further fetch calls return at once without calling their callback.
     */
    private boolean loading;

    public BookDetailFetcher() {
    }

    /**
     * Clears loading on the listener's thread before posting, so a new fetch may start at once. A
     * null or invalid bean becomes onLoadFail, and a null callback makes the posted runnable do
     * nothing.
     */
    private void notifyResult(final BookDetailBean result, final BookDetailCallback callback) {
        loading = false;
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (result != null && result.isValid) {
                        callback.onLoaded(result);
                    } else {
                        callback.onLoadFail();
                    }
                }
            }
        });
    }

    public void fetch(String bookId, final BookDetailCallback callback) {
        if (loading) {
            return;
        }
        loading = true;
        if (Device.getNetType() == -1) {
            // 无网络不请求
            loading = false;
            if (callback != null) {
                callback.onLoadFail();
            }
            return;
        }

        // bookId is appended without encoding; for example, bookId 42 adds "&bid=42&source=read"
        // to the base URL.
        StringBuilder url = new StringBuilder(URL.appendURLParam(URL.URL_BOOK_INFO));
        url.append("&bid=").append(bookId);
        url.append("&source=read");

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                // Event 0 is reported as a failure. Event 5 parses data, and any exception thrown
                // while parsing is also reported as a failure. All other events are ignored.
                switch (event) {
                    case 0:
                        notifyResult(null, callback);
                        break;
                    case 5:
                        try {
                            BookDetailBean bean = new BookDetailBean();
                            bean.parseResponse(data);
                            notifyResult(bean, callback);
                        } catch (Exception e) {
                            notifyResult(null, callback);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlString(url.toString());
    }

    public interface BookDetailCallback {
        void onLoaded(BookDetailBean bean);
        void onLoadFail();
    }
}
