/*
 * A FrameLayout that polls its own visibility every 200 ms through a Handler while attached to a
 * window, and reports visibility and exposure to a listener. Each poll that finds the view shown
 * with a visible local rect adds 200 ms to an accumulated time, then asks the subclass's
 * checkExposure whether the visible size and time qualify; an invisible poll resets the time to
 * zero. onVisible fires once on the first visible poll and onExposed once when checkExposure first
 * passes; polling stops once both have fired, or on detach. First draw, first touch-up and every
 * touch-up go to optional listeners.
 */
package com.dorvadex.ddRead.exposure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public abstract class ExposureFrameLayout extends FrameLayout {
    /**
     * Continuous visible time in milliseconds: it grows by CHECK_DELAY_MS per visible poll and
     * drops to 0 on any invisible poll, so five consecutive visible polls give 1000 ms.
     */
    private long exposedMs;
    private static final long CHECK_DELAY_MS = 200;
    private Rect visibleRect = new Rect();
    private static final long MIN_EXPOSURE_MS = 1000;

    private boolean attached;

    /**
     * Each view has its own Handler, so this code only has to be consistent within one instance;
     * it is used both to send and to remove poll messages.
     */
    private int checkWhat;
    private boolean exposed;
    private boolean exposureNotified;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so polls
     * run on that thread.
     */
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int measuredHeight = getMeasuredHeight();
            int measuredWidth = getMeasuredWidth();
            if (msg.what == checkWhat) {
                // 判断该控件当前是否可见
                boolean visibleLocal = getLocalVisibleRect(visibleRect);
                if (isShown() && visibleLocal) {
                    // 可见
                    // 计算当前展现的宽高
                    int w = Math.abs(visibleRect.right - visibleRect.left);
                    int h = Math.abs(visibleRect.bottom - visibleRect.top);

                    exposedMs += CHECK_DELAY_MS;

                    // With no listener set, neither flag is ever set, so isCheckReady stays false
                    // and polling repeats until detach.
                    if (exposureListener != null) {
                        // onExposed is checked before onVisible, so on a poll where both qualify,
                        // onExposed is delivered first.
                        if (!exposed) {
                            if (checkExposure(w, h, measuredWidth, measuredHeight, exposedMs)) {
                                exposureListener.onExposed();
                                exposed = true;
                            }
                        }
                        if (!exposureNotified) {
                            exposureNotified = true;
                            exposureListener.onVisible();
                        }
                    }

                } else {
                    //不可见
                    //将其曝光时间置0
                    exposedMs = 0;
                }
                // 仍附着在窗口且回调未全部完成时，继续定时检查
                if (attached && !isCheckReady()) {
                    checkHandler.sendEmptyMessageDelayed(checkWhat, CHECK_DELAY_MS);
                }
            }

        }
    };

    /**
     * True only after both callbacks have fired; it both ends the poll loop and skips scheduling
     * on re-attach.
     */
    private boolean isCheckReady() {
        return exposed && exposureNotified;
    }

    /**
     * 是否为静默曝光模式（此时仅在强制曝光时判定曝光）
     */
    public boolean isExposeOnShown() {
        return exposeOnShown;
    }

    private boolean exposeOnShown;

    public boolean isForceExposure() {
        return forceExposure;
    }

    public void setForceExposure(boolean forceExposure) {
        this.forceExposure = forceExposure;
    }

    //是否强制曝光（当曝光设置为曝光-静默曝光时生效）
    private boolean forceExposure;

    /**
     * 设置静默曝光模式
     */
    public void setExposeOnShown(boolean exposeOnShown) {
        this.exposeOnShown = exposeOnShown;
    }

    public void setFirstTouchListener(OnFirstTouchListener firstTouchListener) {
        this.firstTouchListener = firstTouchListener;
    }

    public void setDrawListener(OnDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setTouchUpListener(OnTouchUpListener touchUpListener) {
        this.touchUpListener = touchUpListener;
    }

    private OnFirstTouchListener firstTouchListener;
    private OnTouchUpListener touchUpListener;
    /**
     * One-shot flags, set only when the matching listener is present, so a listener assigned later
     * can still receive its first event.
     */
    private boolean drawFired, firstTouchFired;
    private OnDrawListener drawListener;
    private OnExposureListener exposureListener;

    public ExposureFrameLayout(@NonNull Context context) {
        super(context);
        checkWhat = hashCode();
    }

    public void setExposureListener(OnExposureListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!drawFired) {
            if (drawListener != null) {
                drawFired = true;
                drawListener.onDrawn();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP triggers callbacks, and the event is then dispatched normally, so the
        // listeners never consume touches.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (firstTouchListener != null && !firstTouchFired) {
                firstTouchFired = true;
                firstTouchListener.onFirstTouch();
            }
            if (touchUpListener != null) {
                touchUpListener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Re-attaching resumes polling unless both callbacks already fired; exposedMs is not reset
        // here and keeps its previous value.
        if (!isCheckReady()) {
            checkHandler.sendEmptyMessageDelayed(checkWhat, CHECK_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Removing pending messages ends the loop, since the handler only reschedules while
        // attached is true.
        checkHandler.removeMessages(checkWhat);
    }

    /**
     * 由子类根据当前可见宽高、测量宽高和累计可见时长判断是否满足曝光条件
     */
    abstract boolean checkExposure(int w, int h, int measuredWidth, int measuredHeight, long exposedMs);

    public interface OnExposureListener {
        //当控件出现在屏幕上的处理
        void onVisible();

        //广告控件曝光时的处理
        void onExposed();
    }

    public interface OnDrawListener {
        void onDrawn();
    }

    public interface OnFirstTouchListener {
        void onFirstTouch();
    }

    public interface OnTouchUpListener {
        void onTouchUp();
    }

    /**
     * 阈值曝光( 半屏曝光)
     */
    public static class ThresholdExposureView extends ExposureFrameLayout {


        public ThresholdExposureView(@NonNull Context context) {
            super(context);
        }

        @Override
        boolean checkExposure(int w, int h, int measuredWidth, int measuredHeight, long exposedMs) {
            // Requires at least half of each dimension to be visible: a 400x300 view needs w >=
            // 200 and h >= 150. In silent mode exposure then depends only on forceExposure;
            // otherwise it needs at least 1000 ms of continuous visibility, that is, five
            // consecutive visible polls.
            if (w >= measuredWidth / 2.0f && h >= measuredHeight / 2.0f) {
                if (isExposeOnShown()) {
                    return isForceExposure();
                }
                return exposedMs >= MIN_EXPOSURE_MS;
            }
            return false;
        }

    }

    /**
     * 永不曝光
     */
    public static class NeverExposureView extends ExposureFrameLayout {

        public NeverExposureView(@NonNull Context context) {
            super(context);
        }

        @Override
        boolean checkExposure(int w, int h, int measuredWidth, int measuredHeight, long exposedMs) {
            // Since exposed never becomes true, only onVisible can fire, and polling keeps running
            // until detach.
            return false;
        }
    }
}
