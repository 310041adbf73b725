package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The base of the screens that show one web page in a CustomWebView: the view itself, the view
 * beside it in a refresh layout, and what follows a loaded page.
 */
public class ActivityOnlineBase extends ActivityBase {

    protected CustomWebView mCustomWebView;
    /** The view that shares the refresh layout with the web view, when there is one. */
    protected View mSiblingView;
    /** Where an avatar picked from this screen is uploaded to, as the page set it. */
    protected String mUploadIconUrl;

    /** After a page has loaded: the progress dialog of the load goes away. */
    protected void updateUI() {
        hideProgressDialog();
    }

    /**
     * The page asked to upload an avatar (position: which picture of the page). The request goes
     * to the screen's handler as message 910028 with "uploadUrl" and "position", as WebFragment
     * passes it on.
     */
    public void openUploadIcon(String url, int position) {
        // The arguments travel in the Bundle, not in arg1 or arg2.
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("uploadUrl", url);
        b.putInt("position", position);
        // The screen's handler must answer what 910028 by reading "uploadUrl" and "position".
        // getHandler() must not be null here.
        msg.what = 910028;
        msg.setData(b);
        getHandler().sendMessage(msg);
    }

    public void setUploadIconUrl(String url) {
        // Only stored here; openUploadIcon is given its URL directly and does not read this.
        mUploadIconUrl = url;
    }
}
