/*
 * Handles the HTTP events of an order query for one chapter. Event 5 carries the response body,
 * which is parsed as JSON. Code 0 optionally marks the fragment for refresh and posts
 * AutoBuySwitchTask to the main handler. Code 50000 runs LoginPromptTask on the UI thread. Any
 * other code, a parse error or a non-String body only hides the progress dialog. Event 0 also
 * hides it, and other events are ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class OrderQueryListener implements OnHttpEventListener {

    final BookBrowserFragment      fragment;
    final boolean                  needsRefresh;
    final int                      chapterIndex;

    OrderQueryListener(BookBrowserFragment fragment,
                       boolean needsRefresh,
                       int chapterIndex) {
        this.fragment = fragment;
        this.needsRefresh = needsRefresh;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel,
                            int event,
                            Object obj) {
        switch (event) {
            case 0:
                APP.hideProgressDialog();
                break;
            case 5:
                if (obj != null && obj instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        // optInt yields 0 when "code" is absent, so a body without it takes the
                        // success path.
                        int code = json.optInt("code");
                        // Unlike every other branch, this one does not hide the progress dialog
                        // itself.
                        if (code == 0) {
                            if (this.needsRefresh) {
                                this.fragment.setNeedRefresh(true);
                            }
                            IreaderApplication.getInstance().getMainHandler().post(new AutoBuySwitchTask(this));
                        } else if (code == 50000) {
                            this.fragment.getActivity().runOnUiThread(new LoginPromptTask(this));
                            APP.hideProgressDialog();
                        } else {
                            APP.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        APP.hideProgressDialog();
                    }
                } else {
                    APP.hideProgressDialog();
                }
                break;
        }
    }
}
