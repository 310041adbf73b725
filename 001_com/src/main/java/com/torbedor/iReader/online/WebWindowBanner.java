/*
 * Shows, moves and removes a banner overlay inside a web page screen, driven by JSON messages
 * passed to handleAction. "show" and "refreshPosition" both go through positionBanner, which reads
 * a "WindowAttr" block and posts the layout work to the application handler. That work runs only
 * when the top fragment is a WebFragment, or a MainTabFragment whose current tab is one. "show"
 * first creates a fresh FrameLayout in that fragment, while "refreshPosition" only moves the
 * banner a previous "show" left in bannerView. "dismiss" posts removal of that view and clears the
 * field.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

/**
 * web弹窗
 */
public class WebWindowBanner {

    private static final String TAG = "Web_window_banner";

    /**
     * The banner made by the latest addBanner call; null before any "show" and after dismissBanner
     * has removed it.
     */
    private FrameLayout bannerView;

    // 目前不填充任何内容
    private void prepareBanner(Activity activity, JSONObject obj) {
    }

    /**
     * The top value arrives already in pixels, with any status bar or web view offset added, while
     * left, width and height are still dp and are converted here. Position is set through
     * translation, so it offsets the view from wherever its parent placed it.
     */
    private void applyLocation(int top, WindowAttr attr) {
        int width = Util.dipToPixel(APP.getAppContext(), attr.width);
        int height = Util.dipToPixel(APP.getAppContext(), attr.height);
        int left = Util.dipToPixel(APP.getAppContext(), attr.left);
        // When no banner exists, for example on "refreshPosition" before "show", only the log line
        // runs.
        if (bannerView != null) {
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;

            bannerView.setTranslationX(left);
            bannerView.setTranslationY(top);
        }
        LOG.I(TAG, "setLocation:left=" + left + ",top=" + top + ",width=" + width + "height=" + height);
    }

    class WindowAttr {

        public int left, top, width, height;

        /**
         * A missing key becomes -1, and nothing here filters it, so -1 reaches the dp conversion
         * as a size or offset.
         */
        public void readAttrs(JSONObject obj) {
            left = obj.optInt("left", -1);
            top = obj.optInt("top", -1);
            width = obj.optInt("width", -1);
            height = obj.optInt("height", -1);

            LOG.I(TAG, "left=" + left + ",top=" + top + ",width=" + width + "height=" + height);
        }
    }

    private void addBanner(Activity activity, WebFragment bottomFragment, JSONObject obj) {
        bannerView = new FrameLayout(APP.getAppContext());
        LOG.I(TAG, "添加banner:" + bannerView);
        prepareBanner(activity, obj);
        bottomFragment.addBannerView(bannerView);
    }

    private void positionBanner(Activity activity, JSONObject obj, AbsDownloadWebView webView, boolean isShowBanner) {

        // Without a "WindowAttr" block nothing is posted, so even "show" adds no banner.
        final JSONObject windowAttrJson = obj.optJSONObject("WindowAttr");
        if (windowAttrJson == null) {
            return;
        }
        final WebWindowBanner.WindowAttr attr = new WebWindowBanner.WindowAttr();
        attr.readAttrs(windowAttrJson);

        // Activity and fragment state is checked inside the runnable, because the activity may
        // finish between posting and running.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && activity instanceof ActivityBase) {
                    CoverFragmentManager mgr = ((ActivityBase) activity).getCoverFragmentManager();
                    if (mgr != null) {
                        BaseFragment topFragment = mgr.getTopFragment();
                        if (topFragment != null) {
                            int[] location = new int[2];
                            // location[1] is the web view's screen y, so the banner's top is
                            // measured from the web view. For example, attr.top converting to 40
                            // px with the web view at y 200 gives top 240.
                            webView.getLocationOnScreen(location);
                            if (topFragment instanceof WebFragment) {
                                int top = Util.dipToPixel(APP.getAppContext(), attr.top) + location[1];
                                WebFragment webFragment = (WebFragment) mgr.getTopFragment();
                                if (isShowBanner) {
                                    addBanner(activity, webFragment, obj);
                                }
                                applyLocation(top, attr);
                            } else if (topFragment instanceof MainTabFragment) {
                                // 主页
                                MainTabFragment mainTabFragment = (MainTabFragment) topFragment;
                                BaseFragment currFrag = mainTabFragment.getCurrentFragment();
                                if (currFrag instanceof WebFragment) {
                                    boolean translucent = ((ActivityBase) activity).isTransparentStatusBarAble();
                                    // Under a transparent status bar the content starts at the
                                    // screen top, so no offset is added. Otherwise a 60 px status
                                    // bar and a 40 px attr.top give top 100.
                                    int statusbarHeight = translucent ? 0 : Util.getStatusBarHeight();
                                    int top = Util.dipToPixel(APP.getAppContext(), attr.top) + statusbarHeight;
                                    WebFragment webFragment = (WebFragment) currFrag;
                                    if (isShowBanner) {
                                        addBanner(activity, webFragment, obj);
                                    }
                                    applyLocation(top, attr);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted to the same handler as positionBanner's work, so it runs after any layout runnable
     * queued before it.
     */
    public void dismissBanner() {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    // A banner that is neither shown nor VISIBLE is left attached, and the field
                    // keeps its reference.
                    if (bannerView.isShown() || bannerView.getVisibility() == View.VISIBLE) {
                        ViewParent parent = bannerView.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ViewGroup parentView = (ViewGroup) parent;
                            parentView.removeView(bannerView);
                            LOG.I(TAG, "弹框消失，移除广告view" + bannerView);
                        }
                        LOG.I(TAG, "弹框消失，隐藏广告view" + bannerView);
                        // Runs even when the view had no parent, so the field is cleared in both
                        // cases.
                        bannerView.setVisibility(View.GONE);
                        bannerView = null;
                    }

                }
            }
        });
    }

    /**
     * If "Data" is missing, data is null and the next line throws NullPointerException. An
     * unrecognised "Action" value is ignored.
     */
    public void handleAction(Activity activity, JSONObject jsonObject, AbsDownloadWebView webView) {
        JSONObject data = jsonObject.optJSONObject("Data");
        final String action = data.optString("Action");
        if ("show".equals(action)) {//展示 弹窗
            LOG.I(TAG, "显示弹窗");
            positionBanner(activity, data, webView, true);
        } else if ("dismiss".equals(action)) {//服务端调消失 弹窗
            LOG.I(TAG, "服务端调消失弹窗");
            dismissBanner();
        } else if ("refreshPosition".equals(action)) {
            LOG.I(TAG, "刷新弹窗");
            positionBanner(activity, data, webView, false);
        }
    }
}
