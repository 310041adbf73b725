/*
 * Shows a web page as a bottom panel. Its title bar is pushed down by a top margin, and a
 * CustomWebView loads the "url" intent extra once, on the first onStart. Web-view events update
 * the title and back button, clear history once when ActivityOnline asks, and schedule removal of
 * a sibling view. The close button, and the back key at the root of the history, send app message
 * 603, which handleMessage answers by clearing OnlineDataManager and finishing. Results from
 * launched activities either reload the url or close a blank page. Every finish ends with a
 * slide-out animation.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.core.ebk3.PackageDownloadManager;
import com.torbedor.iReader.online.OnlineDataManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

/**
 * Web page for online fees, shown as a bottom panel over the current screen.
 */
public class ActivityReFee extends ActivityOnlineBase {
    /**
     * Shown only while the web view has back history; refreshed on each title event.
     */
    private View backButton;
    private TextView titleView;
    private ViewGroup titleBar;
    private String url;
    /**
     * Guards the first load so onStart loads the url only once per instance, even after a restart.
     */
    private boolean loaded;

    private OnWebViewEventListener webViewListener = new OnWebViewEventListener() {

        @Override
        public void onWebViewEvent(CustomWebView dsView, int type, Object arg) {

            switch (type) {
                case 0:
                    // The static flag is reset before clearing, so history is cleared once each
                    // time it is set.
                    if (ActivityOnline.sNeedClearHistory) {
                        ActivityOnline.sNeedClearHistory = false;
                        mCustomWebView.clearHistory();
                    }
                    /**
                     * 更新UI
                     */
                    updateUI();
                    break;
                case 5:
                    // Message 4 is not matched in this class's handleMessage, so it goes on to
                    // super.handleMessage.
                    getHandler().sendEmptyMessage(4);
                    break;
                case 6:
                    scheduleDetach();
                    break;
                case 4:
                    // For type 4, arg must be the page title as a String.
                    String title = (String) arg;
                    titleView.setText(title);
                    if (mCustomWebView != null && mCustomWebView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * When the web view's parent holds more than one child, removes mSiblingView and hands it to
     * the refresh layout as its swipeable child. If the parent is not a MultiSwipeRefreshLayout,
     * the cast error is caught and printed.
     */
    private Runnable detachWebViewRunnable = new Runnable() {

        @Override
        public void run() {
            ViewGroup vg = (ViewGroup) mCustomWebView.getParent();
            // The web view is already detached, so there is nothing to do.
            if (vg == null) {
                return;
            }
            if (vg.getChildCount() > 1) {
                vg.removeView(mSiblingView);
                try {
                    ((MultiSwipeRefreshLayout) vg).setSwipeableChildren(mSiblingView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The parent is invalidated even when nothing was removed.
            vg.postInvalidate();
        }
    };

    /**
     * Closes the panel when the page title is null, empty or "about:blank", first clearing the
     * Weixin login flag.
     */
    private void finishIfBlankPage() {
        if (mCustomWebView != null) {
            String title = mCustomWebView.getTitle();
            if (StringUtil.isEmptyNull(title) || TextUtils.equals("about:blank", title)) {
                WeixinEntranceHandler.setLoginFlag(false);
                finish();
            }
        }
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        updateTopMargin(true);
    }

    /**
     * In multi-window mode the margin is 100dp; otherwise it is a quarter of the screen's longer
     * side in any orientation, e.g. 1080x2340 gives 2340 / 4 = 585 px. withRefresh applies the
     * edited params, since the object is changed in place.
     */
    private void updateTopMargin(boolean withRefresh) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            params.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int smallestWidth = (dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels);
            int largestWidth = (smallestWidth == dm.widthPixels ? dm.heightPixels : dm.widthPixels);
            params.topMargin = largestWidth / 4;
        }
        if (withRefresh) {
            titleBar.setLayoutParams(params);
        }
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    /**
     * The removal runs 200 ms later on this activity's handler.
     */
    protected void scheduleDetach() {
        getHandler().postDelayed(detachWebViewRunnable, 200);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handleMessage = false;
        switch (msg.what) {
            case 101:
                handleMessage = true;
                // Message 101 finishes only when the web view has no back history.
                if(!mCustomWebView.canGoBack()){
                    finish();
                }
                break;
            case 603:
                handleMessage = true;
                OnlineDataManager.getInstance().clear();
                hideProgressDialog();
                finish();
                break;
            case 80050:
                handleMessage = true;
                hideProgressDialog();
                finish();
                break;
            case 90018//自动阅读
                    :
                handleMessage = true;
                APP.showToast(APP.getString(R.string.quit_auto_read));
                break;
            case 910017://CartoonHeadResult
                handleMessage = true;
                CartoonHelper.handleHeadResult((CartoonHeadResult) msg.obj);
                break;
        }
        // Consumed codes return true here; all others are passed to the base class.
        if (handleMessage) {// 已被消裂
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the ones triggered from handleMessage.
        Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_fee);
        PackageDownloadManager.getInstance().setDownloadOpen(true);
        titleBar = (ViewGroup) findViewById(R.id.online_title);
        titleView = (TextView) findViewById(R.id.tv_order_title);
        // No refresh is needed here: the params object is changed in place before the first
        // layout.
        updateTopMargin(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The extra window flags are ORed in, so the existing flags are kept.
        params.flags |= 0x10000 | 0x100;
        getWindow().setAttributes(params);
        findViewById(R.id.online_fee_x).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Does not finish directly; handleMessage here finishes when message 603 arrives.
                APP.sendEmptyMessage(603);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        backButton = findViewById(R.id.online_fee_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Goes back and logs the click only when the web view exists.
                if (mCustomWebView != null) {
                    mCustomWebView.goBack();
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("page_type", "order");
                    params.put("page_name", "\u8ba2\u5355\u9875");
                    params.put("page_key", "");
                    params.put("cli_res_type", "back");
                    BEvent.clickEvent(params, true, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mCustomWebView = (CustomWebView) findViewById(R.id.online_fee_webview);
        // Init must happen before onStart loads the url, so events reach webViewListener.
        mCustomWebView.init(webViewListener);
        Intent intent = getIntent();
        if (intent != null) {
            // url stays null when the intent or the extra is missing, and onStart then finishes.
            url = intent.getStringExtra("url");
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onRestart", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result code triggers the page's clientWindowClose script for any request code; each
        // loadUrl is paired with loadUrl2 for tracking.
        if (resultCode == 24576) {
            mCustomWebView.loadUrl("javascript:clientWindowClose()");
            SensorsDataAutoTrackHelper.loadUrl2(mCustomWebView, "javascript:clientWindowClose()");
        }
        // For these request codes, a successful result with a known url reloads it; any other
        // outcome closes the panel if the page is blank.
        if (requestCode == 8451 || requestCode == 28672) {
            if (resultCode == RESULT_OK && !StringUtil.isEmpty(url)) {
                if (mCustomWebView != null) {
                    mCustomWebView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(mCustomWebView, url);
                    return;
                }
            }
            finishIfBlankPage();
        }
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onStart", true);
        super.onStart();
        if (!loaded) {
            loaded = true;
            if (url == null) {
                finish();
                // The end trace is written before the early return so each start trace has its
                // end.
                ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onStart", false);
                return;
            }
            mCustomWebView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(mCustomWebView, url);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onStart", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back walks the web history first; at its root it sends 603 and still consumes
                // the key.
                if (mCustomWebView.canGoBack()) {
                    mCustomWebView.goBack();
                    return true;
                }
                APP.sendEmptyMessage(603);
                return true;
            // Volume keys are swallowed on both down and up, so the system volume never changes
            // here.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityReFee", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
