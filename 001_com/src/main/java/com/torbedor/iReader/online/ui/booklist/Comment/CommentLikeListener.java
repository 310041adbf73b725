package com.torbedor.iReader.online.ui.booklist.Comment;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

/**
 * Answer to liking a comment from the comment list: on success (code 0) the comment's like count
 * goes up by one and the row shows it; otherwise the service's message is shown.
 */
class CommentLikeListener implements OnHttpsEventListener {

    private final CommentListAdapter.CommentViewHolder holder;
    private final BeanComment comment;

    CommentLikeListener(CommentListAdapter.CommentViewHolder holder, BeanComment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void onHttpEvent(int event, Object data) {
        // Only event 5 with a String body is handled; every other event is ignored.
        if (event != 5 || !(data instanceof String)) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) data);
            // A missing code reads as -1 and counts as a failure. A failure with an empty message
            // shows no toast.
            if (json.optInt("code", -1) != 0) {
                String msg = json.optString("msg");
                if (msg.length() > 0) {
                    APP.showToast(msg);
                }
                return;
            }
        } catch (Exception e) {
            // A body that is not JSON is dropped without a message and without a count change.
            return;
        }
        // The count and the row change together in a Runnable posted to the current handler, not
        // on the calling thread.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                comment.likeCount++;
                holder.likeCountView.setText(String.valueOf(comment.likeCount));
            }
        });
    }
}
