package com.torbedor.iReader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Hears the "action_bookshelf_update_cover" broadcast for one book: when the broadcast names this
 * book's path (extra EXTRA_BOOK_PATH), the listener gets the new cover's address (extra EXTRA_URL).
 */
public class UpdateCoverReceiver extends BroadcastReceiver {

    public static final String EXTRA_BOOK_PATH = "bookPath";
    public static final String EXTRA_URL = "url";

    /** Told the new cover's address. */
    public interface OnCoverUpdateListener {
        void onSuccess(String url);
    }

    private final String bookPath;
    private OnCoverUpdateListener listener;

    /**
     * The context is not kept; only the path is needed to match broadcasts.
     */
    public UpdateCoverReceiver(Context context, String bookPath) {
        this.bookPath = bookPath;
    }

    public void setOnCoverUpdateListener(OnCoverUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is dropped, not kept for later.
        if (intent == null || listener == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_URL);
        // TextUtils.equals lets a null path match a broadcast that carries no path. A broadcast
        // without a url is ignored.
        if (TextUtils.equals(bookPath, intent.getStringExtra(EXTRA_BOOK_PATH)) && !TextUtils.isEmpty(url)) {
            listener.onSuccess(url);
        }
    }
}
