package com.torbedor.iReader.online;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * Fetches the recommendation pack of a shelf book from the server address it was made with (for
 * magazines URL_MAGAZINE_BOOK_RECOMEND): the pack newer than the version the book holds is saved
 * to a temporary file, and the callback hears of the end under the book's file name.
 */
public class BookShelfManager {

    private final String url;
    private BookDownloadHandler.RecommendBook callback;
    private HttpChannel channel;

    public BookShelfManager(String url) {
        this.url = url;
    }

    public void setCallback(BookDownloadHandler.RecommendBook callback) {
        this.callback = callback;
    }

    /**
     * @param item    the book, by its id; its file name goes back to the callback
     * @param tmpFile where the pack is saved; a failed download leaves nothing there
     * @param version the version the book already holds
     */
    public void update(final BookItem item, final String tmpFile, int version) {
        final String fileName = item.mFile;
        // For example, book id 12 and version 3 on url "base" request "base?bookId=12&version=3",
        // plus whatever appendURLParam adds.
        String requestUrl = URL.appendURLParam(url + "?bookId=" + item.mBookID + "&version=" + version);
        // Each update makes its own channel; the field holds the latest one.
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object data) {
                // Only events 7 and 0 reach the callback; any other event is ignored.
                switch (event) {
                    case 7:
                        // The callback is read when the event comes, so one set after update still
                        // hears it.
                        if (callback != null) {
                            callback.onSuccess(fileName);
                        }
                        break;
                    case 0:
                        // Deleted before onError, so a failed download leaves no file at tmpFile.
                        FILE.delete(tmpFile);
                        if (callback != null) {
                            callback.onError(fileName);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlFile(requestUrl, tmpFile);
    }
}
