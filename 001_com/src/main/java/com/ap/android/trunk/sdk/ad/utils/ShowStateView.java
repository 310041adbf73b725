package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Keep;

/**
 * A zero-size view added to an ad's container to watch it: it tells its listener when it is
 * attached to or detached from the window, when the window's visibility changes, and, while
 * checking is on, when the container comes on screen or leaves it.
 */
@Keep
public class ShowStateView extends View {
    /**
     * While checking is on, the container's on-screen state is rechecked every 500 ms.
     */
    private static final long CHECK_INTERVAL_MS = 500;

    /**
     * Every event has an empty default, so a listener overrides only those it needs.
     */
    public interface ShowStateListener {
        default void onViewAttached() {
        }

        default void onViewDetached() {
        }

        default void onViewShown(View view) {
        }

        default void onViewHidden() {
        }

        default void onVisibilityChanged(boolean isVisible) {
        }

        default void onWindowVisibilityChanged(boolean isShowing) {
        }

        default void onStateChanged() {
        }

        default void onNeedShowChanged(boolean needShow) {
        }
    }

    private final View container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShowStateListener listener;
    private boolean needCheckingShow;
    private boolean attached;
    private boolean shown;

    /**
     * Reposts itself only while checking is on and the view is attached.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkShown();
            if (needCheckingShow && attached) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public ShowStateView(Context context, View container) {
        super(context);
        this.container = container;
    }

    public void setViewShowStateChangeListener(ShowStateListener listener) {
        this.listener = listener;
    }

    public void setNeedCheckingShow(boolean needCheckingShow) {
        // Setting the same value does nothing, so the listener hears only real changes.
        if (this.needCheckingShow == needCheckingShow) {
            return;
        }
        this.needCheckingShow = needCheckingShow;
        if (listener != null) {
            listener.onNeedShowChanged(needCheckingShow);
        }
        // Any pending check is cleared first, so at most one check is ever queued.
        handler.removeCallbacks(checkTask);
        if (needCheckingShow && attached) {
            handler.post(checkTask);
        }
    }

    /**
     * Shown means the container is visible up its view tree and has some area on screen.
     */
    private void checkShown() {
        // isShown needs the container and all its ancestors visible; getGlobalVisibleRect is false
        // when no part of it is on screen.
        boolean nowShown = container != null && container.isShown()
                && container.getGlobalVisibleRect(new Rect());
        // Only changes are reported: onStateChanged, then onViewShown or onViewHidden, once per
        // change.
        if (nowShown == shown) {
            return;
        }
        shown = nowShown;
        if (listener != null) {
            listener.onStateChanged();
            if (nowShown) {
                listener.onViewShown(container);
            } else {
                listener.onViewHidden();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (listener != null) {
            listener.onViewAttached();
        }
        if (needCheckingShow) {
            // Polling restarts on reattach; removing first keeps a second chain from starting.
            handler.removeCallbacks(checkTask);
            handler.post(checkTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Polling stops. A container that was shown is reported hidden before onViewDetached, so
        // every shown event is followed by a hidden one.
        handler.removeCallbacks(checkTask);
        if (shown) {
            shown = false;
            if (listener != null) {
                listener.onViewHidden();
            }
        }
        if (listener != null) {
            listener.onViewDetached();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) {
            // INVISIBLE and GONE both count as not visible; both callbacks get the same value.
            boolean visible = visibility == VISIBLE;
            listener.onVisibilityChanged(visible);
            listener.onWindowVisibilityChanged(visible);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero size, so the watcher takes no room in the container.
        setMeasuredDimension(0, 0);
    }
}
