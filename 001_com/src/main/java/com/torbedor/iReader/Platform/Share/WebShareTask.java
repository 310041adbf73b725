/*
 * Share callback bound to a WebView that reports share results to the page's JavaScript on the
 * main thread. A success (status 0) first calls shareStatus with the request's type, pos and attr
 * as JSON. Every result, success or not, then calls client_share_status.
 */
package com.torbedor.iReader.Platform.Share;

import android.webkit.WebView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.IreaderApplication;

import org.json.JSONObject;

public class WebShareTask extends ShareCallback {
    private WebView webView;

    public WebShareTask(WebView view) {
        webView = view;
    }

    @Override
    public void notifyShareStatus(MessageReq request, final int status, final String msg) {
        super.notifyShareStatus(request, status, msg);
        // A null WebView skips the page callbacks, but the superclass notification above has
        // already run.
        if (webView == null) {
            return;
        }
        final MessageReq req = request;
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (status == 0) {
                    try {
                        JSONObject shareJson = new JSONObject();
                        shareJson.put("type", req.mMsgType);
                        shareJson.put("pos", req.mPos);
                        shareJson.put("attr", req.mAttract);
                        // For example, javascript:shareStatus({"type":...,"pos":...,"attr":...})
                        // with the request's values.
                        String loadString = "javascript:shareStatus(" + shareJson.toString() + ")";
                        webView.loadUrl(loadString);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, loadString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sendClientShareStatus(status);
            }
        });
    }

    public void sendClientShareStatus(int code) {
        // Resets the singleton's stored status to Integer.MIN_VALUE before informing the page.
        Share.getInstance().setSharedStatus(Integer.MIN_VALUE);
        try {
            int statusCode = 0;
            // Maps status 0 to '1' and every other code to '0', so code 8 is sent as '0'. The page
            // receives it as a quoted string.
            if (code == 0) statusCode = 1;
            String loadString = "javascript:client_share_status('" + statusCode + "')";
            webView.loadUrl(loadString);
            SensorsDataAutoTrackHelper.loadUrl2(webView, loadString);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
