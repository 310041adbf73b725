package com.telrono.advlib.ui.front;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.telrono.advlib.__remote__.framework.Ch4omeFw.web.WebViewContainer;

/**
 * Shows an ad's H5 page; the page's url is the intent's action.
 */
public class ADBrowser extends Activity {
    private WebViewContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new WebViewContainer(this, null);
        container.initWebView(ViewGroup.LayoutParams.MATCH_PARENT, null);
        container.initSettings();
        setContentView(container);
        container.getWebView().loadPage(getIntent().getAction());
    }

    @Override
    public void onBackPressed() {
        if (container != null && container.getWebView().canGoBack()) {
            container.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (container != null) {
            container.getWebView().destroy();
        }
        super.onDestroy();
    }
}
