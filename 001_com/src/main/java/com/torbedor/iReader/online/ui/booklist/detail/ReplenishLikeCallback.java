package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

/**
 * Answer to liking a reader-added book: on success (code 0) the entry's like count goes up by one
 * and its row shows the new count; otherwise the service's message is shown.
 */
class ReplenishLikeCallback implements OnHttpsEventListener {

    private final ReplenishLikeClickListener click;

    ReplenishLikeCallback(ReplenishLikeClickListener click) {
        this.click = click;
    }

    @Override
    public void onHttpEvent(int event, Object data) {
        // Failures (event 0) and non-text answers are dropped silently, and the count stays
        // unchanged.
        if (event != 5 || !(data instanceof String)) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) data);
            // A missing code counts as -1, so it is a failure. An empty msg shows no toast.
            if (json.optInt("code", -1) != 0) {
                final String msg = json.optString("msg");
                if (msg.length() > 0) {
                    APP.showToast(msg);
                }
                return;
            }
        } catch (Exception e) {
            // An answer that is not JSON leaves the count unchanged.
            return;
        }
        // The row's view is changed on the handler's thread. Count and text move together, e.g. 7
        // becomes 8.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                click.book.mLikeNumber++;
                click.holder.likeNumText.setText(String.valueOf(click.book.mLikeNumber));
            }
        });
    }
}
