/*
 * Shows one guide tip at a time inside a container the caller supplies. The rating and
 * publish-success tips share one reused ReadPageTip, and the login tip uses a reused
 * LoginGuideTip. setContainer must be called before any show call, because show() does nothing
 * without a container and layout params. show() attaches the view, sets the showing flag,
 * schedules an auto-hide message on AutoHideHandler and notifies the VisibilityListener; hide()
 * detaches the view and notifies again. The showXxxGuide methods call show() first because the tip
 * objects are only created inside it, and then they apply labels and listeners.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.view.RatingBar2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import ui.tip.LoginGuideTip;
import ui.tip.ReadPageTip;

/**
 * 阅读页引导提示（评分、想法发布、登录）的显示控制
 */
public class LoginGuideController {

    /**
     * Type codes passed to show(). Codes 1 and 2 are also passed unchanged to ReadPageTip.setMode,
     * so one tip object serves both the publish and the rate tip.
     */
    public final static int TYPE_PUBLISH = 1;
    public final static int TYPE_RATE = 2;
    public final static int TYPE_LOGIN = 3;
    /**
     * Auto-hide delay in milliseconds: 10 * 1000 = 10000, so a tip hides 10 seconds after show()
     * unless setAutoHideDelay changes it. NO_AUTO_HIDE_DELAY (-1) is the only value that skips
     * scheduling; a delay of 0 still schedules a hide on the next pass of the message loop.
     */
    public final static long DEFAULT_AUTO_HIDE_DELAY = 10 * 1000;
    public final static long NO_AUTO_HIDE_DELAY = -1;
    private static final int MSG_AUTO_HIDE = 0;

    /**
     * Starts at 0, which matches no TYPE_ constant, so the first show() always builds a view.
     */
    private int currentType;
    private View currentView;
    /**
     * True from a show() that added a view until the next hide(); isShowing() and refresh() read
     * it.
     */
    private boolean showing;

    private AutoHideHandler handler;
    private Context context;

    private LoginGuideTip loginView;
    private ReadPageTip ratingView;
    private View.OnClickListener publishClickListener;
    private View.OnClickListener loginClickListener;
    private RatingBar2.OnRatingChangeListener ratingListener;
    private ViewGroup container;
    private ViewGroup.LayoutParams layoutParams;
    private long autoHideDelay;
    private VisibilityListener visibilityListener;

    /**
     * Shared close action for the rating and publish tips. The login tip reaches it through its
     * close wrapper.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hide();
        }
    };

    public LoginGuideController(Context context) {
        this.context = context;
        // Handler() without a Looper argument binds to the Looper of the constructing thread, so
        // the controller must be created on a thread that has one.
        handler = new AutoHideHandler(this);
        autoHideDelay = DEFAULT_AUTO_HIDE_DELAY;
    }

    /**
     * Reports a click on the login tip with the given button text. Any exception, including a
     * JSONException from put, is swallowed, so a tracking failure cannot affect the tip.
     */
    private void trackLoginButtonClick(String button) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "登录");
            properties.put("content", "登录引导");
            properties.put("item_type", "button");
            properties.put("button", button);
            MineRely.sensorsTrack("click_Item", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same properties as the click event but has no button key, and is sent as get_Item
     * on every showLoginGuide call.
     */
    private void trackLoginGuideShown() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "登录");
            properties.put("content", "登录引导");
            properties.put("item_type", "button");
            MineRely.sensorsTrack("get_Item", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Creates one tip object per family on first use and then reuses it, so listeners set earlier
     * stay attached. Any other type returns null, which makes show() stop before adding anything.
     */
    private View createView(int type) {
        View view = null;
        if (type == TYPE_PUBLISH || type == TYPE_RATE) {
            ratingView = ratingView != null ? ratingView : new ReadPageTip(getContext());
            ratingView.setMode(type);
            view = ratingView.getRootView();
        } else if (type == TYPE_LOGIN) {
            loginView = loginView != null ? loginView : new LoginGuideTip(getContext());
            view = loginView.createView();
        }
        return view;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Detaches the view from whatever parent holds it but keeps currentView, so the same view can
     * be added again later.
     */
    private void removeCurrentView() {
        if (currentView == null) {
            return;
        }
        ViewParent parent = currentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(currentView);
        }
    }

    /**
     * hide() does not remove a pending MSG_AUTO_HIDE; show() clears any pending one before it
     * displays a tip.
     */
    public void hide() {
        // No view was ever created, so there is nothing to hide and no onHide callback.
        if (currentView == null) {
            return;
        }
        currentView.setVisibility(View.GONE);
        removeCurrentView();
        showing = false;
        if (visibilityListener != null) {
            visibilityListener.onHide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setAutoHideDelay(long autoHideDelay) {
        this.autoHideDelay = autoHideDelay;
    }

    /**
     * The tip only receives the listener here if it already exists. Otherwise showLoginGuide
     * installs a wrapper that reads this field when the click happens.
     */
    public void setLoginClickListener(View.OnClickListener loginClickListener) {
        this.loginClickListener = loginClickListener;
        if (loginView != null) {
            loginView.setRootClickListener(loginClickListener);
        }
    }

    public void setRatingListener(RatingBar2.OnRatingChangeListener ratingListener) {
        this.ratingListener = ratingListener;
        if (ratingView != null) {
            ratingView.setRatingListener(ratingListener);
        }
    }

    public void setContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        this.container = container;
        this.layoutParams = layoutParams;
    }

    public void setPublishClickListener(View.OnClickListener publishClickListener) {
        this.publishClickListener = publishClickListener;
        if (ratingView != null) {
            ratingView.setRemarkClickListener(publishClickListener);
        }
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * show() runs first because ratingView may only come into being inside it. The listener is
     * applied again on every call because setRatingListener only reaches a tip that already
     * exists.
     */
    public void showRatingGuide() {
        show(TYPE_RATE);
        if (ratingView != null) {
            ratingView.setLabel("给这本书打分");
            ratingView.setClickListener(dismissClickListener);
            ratingView.setRatingListener(ratingListener);
        }
    }

    public void showPublishGuide() {
        show(TYPE_PUBLISH);
        if (ratingView != null) {
            ratingView.setLabel("想法发布成功啦～");
            ratingView.setClickListener(dismissClickListener);
            ratingView.setRemarkClickListener(publishClickListener);
        }
    }

    /**
     * Both click handlers are new wrappers. They look up dismissClickListener or
     * loginClickListener at click time and then record which button was pressed.
     */
    public void showLoginGuide() {
        show(TYPE_LOGIN);
        if (loginView != null) {
            loginView.setLabel("登录后书籍在云端永不丢失");
            loginView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissClickListener != null) {
                        dismissClickListener.onClick(v);
                    }
                    trackLoginButtonClick("关闭");
                }
            });
            loginView.setRootClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginClickListener != null) {
                        loginClickListener.onClick(v);
                    }
                    trackLoginButtonClick("登录");
                }
            });
        }
        trackLoginGuideShown();
    }

    public void show(int type) {
        if (getContext() == null || container == null || layoutParams == null) {
            return;
        }
        // Picks the view. The same type reuses the current view; a different type detaches the old
        // view and builds the new one. currentType is updated even when no view results.
        if (currentType == type) {
            if (currentView == null) {
                currentView = createView(type);
            }
        } else {
            if (currentView != null) {
                removeCurrentView();
                currentView = createView(type);
            } else {
                currentView = createView(type);
            }
        }
        currentType = type;
        if (currentView == null) {
            return;
        }
        // Hiding first fires onHide before onShow, so a listener sees a matched pair when one tip
        // replaces another.
        if (showing) {
            hide();
        }
        // Ensures the view has no parent before addView, which throws IllegalStateException for a
        // child that already has one.
        removeCurrentView();
        currentView.setVisibility(View.VISIBLE);
        currentView.setLayoutParams(layoutParams);
        container.addView(currentView);
        showing = true;

        handler.removeMessages(MSG_AUTO_HIDE);
        if (autoHideDelay != NO_AUTO_HIDE_DELAY) {
            // Earlier queued messages were removed above, so each show gets the full delay.
            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, autoHideDelay);
        }
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
    }

    public interface VisibilityListener {

        void onShow();

        void onHide();
    }

    /**
     * Holds the controller weakly, so a delayed MSG_AUTO_HIDE waiting in the queue does not keep
     * the controller and its views alive. If the controller has been collected, the message is
     * dropped.
     */
    public static class AutoHideHandler extends Handler {

        WeakReference<LoginGuideController> outerRef;

        public AutoHideHandler(LoginGuideController outerRef) {
            this.outerRef = new WeakReference<>(outerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginGuideController controller = outerRef.get();
            if (controller == null) {
                return;
            }
            if (msg.what == MSG_AUTO_HIDE) {
                controller.hide();
            }
        }
    }

    /** Redraws the tip that is showing (e.g. after the reading theme changed). */
    public void refresh() {
        if (showing && currentView != null) {
            currentView.invalidate();
        }
    }
}
