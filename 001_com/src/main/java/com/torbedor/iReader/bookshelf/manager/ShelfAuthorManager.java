package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.BookDetailBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Fills in the authors that shelf books lack: each book's info is asked from the server in turn
 * (URL_BOOK_INFO), its author written to the book's row, and the callback told once all are done,
 * whatever the answers were.
 */
public class ShelfAuthorManager {

    /** Told when every requested book has been asked for. */
    public interface Callback {
        void onComplete();
    }

    private static volatile ShelfAuthorManager instance;

    private ShelfAuthorManager() {
    }

    public static ShelfAuthorManager getInstance() {
        if (instance == null) {
            synchronized (ShelfAuthorManager.class) {
                if (instance == null) {
                    instance = new ShelfAuthorManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param bookIds the book ids, comma-separated
     */
    public void requestAuthors(String bookIds, Callback callback) {
        if (TextUtils.isEmpty(bookIds)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        requestNext(new LinkedList<>(Arrays.asList(bookIds.split(","))), callback);
    }

    /**
     * Books are asked one at a time: the next request starts only from the listener of the one
     * before, never in parallel.
     */
    private void requestNext(final LinkedList<String> pending, final Callback callback) {
        // poll() gives null once the list is used up, which ends the chain and tells the callback.
        final String bookId = pending.poll();
        if (bookId == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                // Only events 5 and 0 move the chain on. On any other event it waits, so the
                // callback comes only after every book has reached one of them.
                if (event == 5) {
                    BookDetailBean bean = new BookDetailBean();
                    bean.parseResponse(data);
                    // The row is written only for a valid answer with a non-empty author;
                    // otherwise it keeps what it had.
                    if (bean.isValid && bean.mCardBookInfoBean != null
                            && !TextUtils.isEmpty(bean.mCardBookInfoBean.getAuthor())) {
                        // Ids are trimmed because the list may have spaces after its commas, e.g.
                        // "12, 34" gives " 34".
                        DBAdapter.getInstance().execSQL("update booklist set author = ? where bookid = ?",
                                new Object[]{bean.mCardBookInfoBean.getAuthor(), bookId.trim()});
                    }
                    requestNext(pending, callback);
                } else if (event == 0) {
                    requestNext(pending, callback);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_INFO) + "&bid=" + bookId.trim());
    }
}
