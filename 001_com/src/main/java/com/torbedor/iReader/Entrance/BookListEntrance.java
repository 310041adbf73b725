package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.vellelor.iReaderFree.R;

/**
 * Opens the book list screens: the detail of one list (hosted by ActivityNotFullScreen, which makes
 * a BookListDetailFragment from the "bookListId" extra), its edit screen and the list of books
 * others added to it.
 */
public class BookListEntrance {

    /** Request code of the detail screen; the channel screens read the changed counts from it. */
    public static final int REQUEST_DETAIL = 4353;
    /** Request code of the added-books list; the detail reloads when it comes back. */
    public static final int REQUEST_REPLENISH = 4354;
    /** Request code of the edit screen; its result carries the public flag. */
    public static final int REQUEST_EDIT = 4361;

    private BookListEntrance() {
    }

    private static Intent detailIntent(Activity activity, String bookListId) {
        Intent intent = new Intent(activity, ActivityNotFullScreen.class);
        intent.putExtra("bookListId", bookListId);
        return intent;
    }

    /** Opens the detail of the list for a result (the counts of likes and favourites). */
    public static void openBookListDetail(Activity activity, String bookListId) {
        if (activity == null || TextUtils.isEmpty(bookListId)) {
            return;
        }
        activity.startActivityForResult(detailIntent(activity, bookListId), REQUEST_DETAIL);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startBookListDetail(Activity activity, String bookListId) {
        openBookListDetail(activity, bookListId);
    }

    /** Opens the detail of the list. */
    public static void open(Activity activity, String bookListId) {
        if (activity == null || TextUtils.isEmpty(bookListId)) {
            return;
        }
        activity.startActivity(detailIntent(activity, bookListId));
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void start(Activity activity, String bookListId) {
        open(activity, bookListId);
    }

    public static void openBookList(Activity activity, String bookListId) {
        open(activity, bookListId);
    }

    /** Opens the edit screen of the list. */
    public static void openEdit(Activity activity, String bookListId, String bookListName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityDetailEdit.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        activity.startActivityForResult(intent, REQUEST_EDIT);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    /** Opens the books that others added to the list. */
    public static void openReplenish(Activity activity, int totalCount, String bookListId, String bookListName,
                                     String canAdd) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityDetailReplenishMore.class);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        activity.startActivityForResult(intent, REQUEST_REPLENISH);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openAddBook(Activity activity, int totalCount, String bookListId, String bookListName,
                                   String canAdd) {
        openReplenish(activity, totalCount, bookListId, bookListName, canAdd);
    }
}
