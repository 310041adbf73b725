/*
 * Shows a web page full-screen with the toolbar and loading indicator hidden, so a small back icon
 * pinned to the top-left corner is the only way out besides the back key. Both close the screen
 * with result 24576. When another screen returns result 4100, its named callback is run, with its
 * text, in the top fragment's WebView.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;

import app.callalor.JsBridgeActions;

public class ActivityWebNoTitle extends ActivityWeb {

    private ImageView backButton;

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onCreate", true);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the parent has already created the top web fragment whose
        // refresh spinner is stopped here.
        hideTopFragmentLoading();
        // Clears the flag that forbids full screen, then sets full screen, hiding the status bar.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideTopFragmentBar();
        backButton = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the top-left corner regardless of layout direction, which is why the RTL lint
        // warning is suppressed.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        backButton.setImageResource(R.drawable.game_center__html_game_view__back_icon);

        // addContentView layers the icon over the existing content rather than replacing it.
        this.addContentView(backButton, params);
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onCreate", false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is attached once the window is attached, after onCreate has created the
        // button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ActivityWebNoTitle.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected boolean isEnableGuesture() {
        // Always off, whatever the parent or the bookshelf-return flag would allow.
        return false;
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNoTitle", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        // The result is set before the parent's finish. On the bookshelf-return path the parent
        // skips setResult, so this still reports 24576.
        setResult(24576);
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always closes the screen here, even if the page inside the WebView could go
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hides the top fragment's toolbar only when that fragment is a web fragment and the bar is
     * currently visible.
     */
    public void hideTopFragmentBar() {
        if (getCoverFragmentManager().getTopFragment() != null && getCoverFragmentManager()
                .getTopFragment() instanceof WebFragment) {
            ViewGroup toolbar = ((WebFragment) getCoverFragmentManager().getTopFragment()).getToolbar();
            if (toolbar!=null && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    public void hideTopFragmentLoading() {
        if (getCoverFragmentManager().getTopFragment() != null && getCoverFragmentManager()
                .getTopFragment() instanceof WebFragment) {
            ((WebFragment) getCoverFragmentManager().getTopFragment()).getProgressWebView().setRefreshing(false);
        }
    }

    /**
     * Returns null when there is no top fragment or it is not a web fragment.
     */
    public WebView getTopWebView() {
        if (getCoverFragmentManager().getTopFragment() != null && getCoverFragmentManager()
                .getTopFragment() instanceof WebFragment) {
            return ((WebFragment) getCoverFragmentManager().getTopFragment()).getWebView();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 4100 carries a JavaScript callback name and optional text. The callback is run only
        // when the name is not empty and a top WebView exists.
        if (resultCode == 4100) {
            String method = data.getStringExtra("CallBackMethod");
            String extra = data.getStringExtra("CallBackExtra");
            if (!TextUtils.isEmpty(method)) {
                WebView web = getTopWebView();
                if (web != null) {
                    JsBridgeActions.invokeJsCallbackWithText(web, method, extra);
                }
            }
        }
        // The parent is called for every result code, including 4100.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
