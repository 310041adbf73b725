/*
 * Tracks exposure of an arbitrary View from outside it and calls onExposed when enough of the view
 * is visible. On API 19+ with tracking enabled, track() creates a Handler that polls every 200 ms
 * while the view is attached. Each visible, non-transparent poll tests the visible rect with
 * isExposed, and polling ends on exposure or on detach, where the handler is discarded. With
 * tracking disabled, onExposed fires on attach without any measurement; below API 19 it fires
 * immediately. setTrackingEnabled only affects track() calls made after it.
 */
package com.dorvadex.ddRead.exposure;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.view.View;

public class ViewExposureTracker {

    private static final long INTERVAL_MS = 200;
    public static final long BASE_DELAY_MS = 100;
    private static final long LONG_DELAY_MS = BASE_DELAY_MS * 3;

    /**
     * Accumulated like in ExposureFrameLayout, but isExposed ignores it, so a single qualifying
     * poll is enough to report exposure.
     */
    private long exposedMs;
    private Rect visibleRect = new Rect();
    private boolean exposureDone;
    private ExposureListener exposureListener;
    private int checkWhat;
    /**
     * True while the view is attached; the poll chain continues only while this stays set.
     */
    private boolean wantsCheck;
    /**
     * Keeps a second chain from being queued when both the attached-at-track check and the attach
     * listener call scheduleCheck; it is only cleared on detach.
     */
    private boolean messagePending;
    private View view;
    private boolean enabled = true;
    private Handler handler;

    /**
     * Queues a poll only if none is pending, exposure has not happened and a handler exists; after
     * detach the handler is null, so the call only sets wantsCheck.
     */
    private void scheduleCheck() {
        wantsCheck = true;
        if (!messagePending && !exposureDone && handler != null) {
            messagePending = true;
            handler.sendEmptyMessageDelayed(checkWhat, INTERVAL_MS);
        }
    }

    public void setExposureListener(ExposureListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    public ViewExposureTracker() {
        checkWhat = hashCode();
    }

    public void track(@NonNull View view, ExposureListener exposureListener) {
        this.view = view;
        this.exposureListener = exposureListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (enabled) {
                // The no-argument Handler uses the Looper of the thread calling track(), so polls
                // run on that thread.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (ViewExposureTracker.this.view == null) {
                            return;
                        }
                        int height = ViewExposureTracker.this.view.getMeasuredHeight();
                        int width = ViewExposureTracker.this.view.getMeasuredWidth();
                        if (msg.what == checkWhat) {
                            boolean isLocalVisible = ViewExposureTracker.this.view.getLocalVisibleRect(visibleRect);
                            if (ViewExposureTracker.this.view.isShown() && isLocalVisible) {

                                int w = Math.abs(visibleRect.right - visibleRect.left);
                                int h = Math.abs(visibleRect.bottom - visibleRect.top);

                                exposedMs += INTERVAL_MS;
                                if (ViewExposureTracker.this.exposureListener != null && !exposureDone
                                        && ViewExposureTracker.this.view.getAlpha() != 0) {
                                    if (isExposed(w, h, width, height, exposedMs)) {
                                        ViewExposureTracker.this.exposureListener.onExposed();
                                        exposureDone = true;
                                    }
                                }
                            } else {
                                exposedMs = 0;
                            }
                            // Each poll queues the next while attached and unexposed; detach
                            // clears wantsCheck and removes queued messages, which ends the chain.
                            if (wantsCheck && !exposureDone) {
                                handler.sendEmptyMessageDelayed(checkWhat, INTERVAL_MS);
                            }
                        }
                    }
                };

                if (view.isAttachedToWindow()) {
                    scheduleCheck();
                }

                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        scheduleCheck();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Detach ends tracking for this track() call: the handler is dropped and
                        // the listener unregisters itself, so re-attaching the view does not
                        // restart polling.
                        wantsCheck = false;
                        messagePending = false;
                        if (handler != null) {
                            handler.removeMessages(checkWhat);
                            handler = null;
                        }
                        if (v != null) {
                            v.removeOnAttachStateChangeListener(this);
                        }

                    }
                });
            } else {
                if (view.isAttachedToWindow()) {
                    this.exposureListener.onExposed();
                } else {
                    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            ViewExposureTracker.this.exposureListener.onExposed();
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            if (v != null) {
                                v.removeOnAttachStateChangeListener(this);
                            }
                        }
                    });
                }
            }

        } else {
            exposureListener.onExposed();
        }
    }

    public void setTrackingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isExposed(int w, int h, int measuredWidth, int measuredHeight, long exposedMs) {
        // Needs at least 50x50 px visible and at least 20% of the measured area. For a 200x100
        // view (20000 px²), 80x50 visible gives 4000, exactly 20%, and passes; 70x50 gives 17.5%
        // and fails.
        return w >= 50 && h >= 50 && (1.0f * w * h / (measuredWidth * measuredHeight)) >= 0.2f;
    }

    public interface ExposureListener {
        void onExposed();
    }
}
