/*
 * Handles the server's answer to a reply deletion sent by CommentDetailAdapter. Event 0, a null
 * result, bad JSON or a non-zero code only shows a toast; code 0 shows success and posts the edit
 * to the current handler. For a top-level reply, the row is removed from the adapter's items, the
 * load-more pages stored for later rows move down one position with them, and the activity's
 * comment count drops. For a child reply, it is removed from its parent's children and the
 * parent's replyCount drops.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteReplyListener implements OnHttpsEventListener {
    /**
     * Captures what the deletion needs, fixed when the request is sent: the row position, whether
     * the target is a child, and, for a child, its top-level parent.
     */
    final CommentDetailAdapter adapter;
    final BeanCommentReplies parent;
    final int position;
    final BeanCommentReplies reply;
    final boolean isChild;

    DeleteReplyListener(CommentDetailAdapter adapter, boolean isChild, int position, BeanCommentReplies parent, BeanCommentReplies reply) {
        this.adapter = adapter;
        this.isChild = isChild;
        this.position = position;
        this.parent = parent;
        this.reply = reply;
    }

    @Override
    public void onHttpEvent(int event, Object result) {
        switch (event) {
            case 0:
                APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                return;
            case 5:
                if (result != null) {
                    try {
                        String jsString = (String) result;
                        JSONObject jsonObject = new JSONObject(jsString);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
                            APP.getCurrHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Because pageByPosition is keyed by row position, removing a
                                    // row must shift the keys after it. Changed entries are
                                    // collected in a separate map and removed through the
                                    // iterator, then added back, so new keys never clash with
                                    // entries still being read. For example, {1=2, 3=4} becomes
                                    // {2=4} after deleting row 1.
                                    if (!DeleteReplyListener.this.isChild) {
                                        DeleteReplyListener.this.adapter.pageByPosition.remove(Integer.valueOf(DeleteReplyListener.this.position));
                                        // shift the stored page numbers of the following items up by one
                                        Map<Integer, Integer> shifted = new HashMap<Integer, Integer>();
                                        for (Iterator<Map.Entry<Integer, Integer>> it = DeleteReplyListener.this.adapter.pageByPosition.entrySet().iterator(); it.hasNext(); ) {
                                            Map.Entry<Integer, Integer> entry = it.next();
                                            int key = entry.getKey().intValue();
                                            if (key > DeleteReplyListener.this.position && key > 0) {
                                                shifted.put(Integer.valueOf(key - 1), entry.getValue());
                                                it.remove();
                                            }
                                        }
                                        DeleteReplyListener.this.adapter.pageByPosition.putAll(shifted);
                                        DeleteReplyListener.this.adapter.activity.decreaseCommentCount();
                                        // The row is removed after the map is shifted and before
                                        // the refresh, so the next bind sees matching positions
                                        // and pages.
                                        DeleteReplyListener.this.adapter.getItems().remove(DeleteReplyListener.this.position);
                                        DeleteReplyListener.this.adapter.notifyDataSetChanged();
                                        return;
                                    }
                                    // The child is removed from its parent by equals, and the
                                    // count is lowered with it so the load-more test in
                                    // bindReplies stays consistent.
                                    DeleteReplyListener.this.parent.replyCount--;
                                    DeleteReplyListener.this.parent.replies.remove(DeleteReplyListener.this.reply);
                                    DeleteReplyListener.this.adapter.notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                        // A non-zero code shows the server's own msg.
                        APP.showToast(jsonObject.getString("msg"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        return;
                    }
                }
                APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                return;
            default:
                return;
        }
    }
}
