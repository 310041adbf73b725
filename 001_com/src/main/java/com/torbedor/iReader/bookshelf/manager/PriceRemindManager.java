package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.online.JavascriptAction;

/**
 * The actions of the price remind page: reading or buying a book runs the action the server sent
 * for it, and when the page goes to the background (to the reader or the payment) the remind list is
 * loaded again, as reading or buying changes it.
 */
public class PriceRemindManager {

    private static volatile PriceRemindManager instance;

    private PriceRemindManager() {
    }

    public static PriceRemindManager getInstance() {
        if (instance == null) {
            synchronized (PriceRemindManager.class) {
                if (instance == null) {
                    instance = new PriceRemindManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param bookId  the book the action is for
     * @param command the JavascriptAction command (the book's readStr or buyStr)
     */
    public void openBookAction(Activity activity, String bookId, String command) {
        // An action is dropped for a finishing page, a missing book id or an empty command, so the
        // server's action never runs against a page that is closing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(command)) {
            return;
        }
        new JavascriptAction().do_command(command);
    }

    public void onPagePause() {
        // The list is loaded on every pause, even when nothing was read or bought.
        BookshelfManager.getInstance().loadPriceRemindBooks();
    }
}
