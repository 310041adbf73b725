package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/** Opens the comments of a book list and the detail of one comment. */
public class CommentEntrance {

    /** Request code of the comment list; its result carries the new comment count. */
    public static final int REQUEST_COMMENTS = 4355;

    /**
     * Only static entry points; the class is never instantiated.
     */
    private CommentEntrance() {
    }

    /** Opens the comments of the list for a result (the comment count). */
    public static void openComment(Activity activity, String bookListId, String bookListName, String canAdd) {
        // Without an activity nothing opens and no result arrives.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityComment.class);
        // All extras are strings, canAdd included. detailIntent uses the same keys.
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        // The result comes back to this activity's onActivityResult under REQUEST_COMMENTS.
        activity.startActivityForResult(intent, REQUEST_COMMENTS);
        // This is called right after the start so the slide animation applies to this transition.
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Same as openComment; both names are kept for callers.
     */
    public static void openComments(Activity activity, String bookListId, String bookListName, String canAdd) {
        openComment(activity, bookListId, bookListName, canAdd);
    }

    /**
     * Both openCommentDetail overloads build their intent here, so they always send the same five
     * extras.
     */
    private static Intent detailIntent(Activity activity, String bookListId, String commentId, String bookListName,
                                       String isShowTitle, String canAdd) {
        Intent intent = new Intent(activity, ActivityCommentDetail.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("isShowTitle", isShowTitle);
        intent.putExtra("canAdd", canAdd);
        return intent;
    }

    /** Opens one comment from a web page; isShowTitle "true" shows the link to its list. */
    public static void openCommentDetail(Activity activity, String bookListId, String commentId, String bookListName,
                                         String isShowTitle, String canAdd) {
        if (activity == null) {
            return;
        }
        // Started without a result: nothing reports back to the web page.
        activity.startActivity(detailIntent(activity, bookListId, commentId, bookListName, isShowTitle, canAdd));
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    /** Opens one comment from inside its list, for a result (deleted or changed counts). */
    public static void openCommentDetail(Activity activity, String bookListId, String commentId, String bookListName,
                                         String canAdd, int requestCode) {
        if (activity == null) {
            return;
        }
        // The title link is forced off: the screen was opened from inside its own list.
        activity.startActivityForResult(detailIntent(activity, bookListId, commentId, bookListName, "false", canAdd),
                requestCode);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}
