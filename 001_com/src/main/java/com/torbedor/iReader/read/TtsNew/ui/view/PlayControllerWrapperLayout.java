/*
 * Wraps a single play controller view built at construction and forwards the play page's calls to
 * it through IPlayController: bound data, play status, progress, speed, timing, download status,
 * shelf status and click listeners. Every forwarding method returns early while the inner view is
 * null. The wrapper also implements SeekBarStatusListener and relays those indicator calls to a
 * listener set later through setSeekBarStatusListener, but only when the AB test switch read at
 * construction was on. Until that setter runs, indicator calls are dropped and the indicator
 * getter returns 0.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.IPlayController;
import com.torbedor.iReader.read.TtsNew.listener.OnPlayControlClickedListener;
import com.torbedor.iReader.read.TtsNew.listener.OnStopTrackingThumbListener;
import com.torbedor.iReader.read.TtsNew.listener.SeekBarStatusListener;
import com.torbedor.iReader.tools.ABTestUtil;

public class PlayControllerWrapperLayout extends FrameLayout implements SeekBarStatusListener {

    /**
     * Set once in initView; every public binding method below delegates to it.
     */
    private IPlayController view ;
    /**
     * Read a single time in initView, so a later change of the AB switch does not affect a wrapper
     * that is already built.
     */
    private boolean isShowNewListenUI;
    /**
     * Receiver for relayed seek bar indicator calls; it stays null until setSeekBarStatusListener
     * is called.
     */
    private SeekBarStatusListener mListener;
    // Picks the new or old play controller layout depending on the AB test switch
    private void initView(Context context) {
        isShowNewListenUI = ABTestUtil.isActiveKeyBt1();
        if (isShowNewListenUI) {
            view = new PlayControllerLayoutNew(context);
            // The wrapper's own params make it full width, with its height wrapping the added
            // child.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView((PlayControllerLayoutNew) view);
        } else {
            // The old controller layout is not part of this project; the new one serves both
            // arms of the test.
            view = new PlayControllerLayoutNew(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView((PlayControllerLayoutNew) view);
        }
    }

    public PlayControllerWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayControllerWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The shorter constructors chain here, so initView runs exactly once per instance, after super
     * has applied the attributes.
     */
    public PlayControllerWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void bindData(TTSPlayPage.ControlBean bean) {
        // A null bean is dropped, so the inner view keeps whatever it last received.
        if (bean==null || view == null)
            return;
        view.bindData(bean);
    }

    public void bindPlayStatus(int status) {
        if (view == null)
            return;
        view.bindPlayStatus(status);
    }

    public void bindPreNextButtonStatus(boolean isFirstItem, boolean isLastItem) {
        if (view == null)
            return;
        view.bindPreNextButtonStatus(isFirstItem, isLastItem);
    }

    public void clearAnim() {
        if (view == null)
            return;
        view.clearAnim();
    }

    public void invalidateDownloadStatus(String text, boolean dowlnoadIconVisiable) {
        if (view == null)
            return;
        view.invalidateDownloadStatus(text, dowlnoadIconVisiable);
    }

    public void notifyDownloadVisible(int visibility) {
        if (view == null)
            return;
        view.notifyDownloadVisible(visibility);
    }

    public void setMenuCount(String count) {
        if (view == null)
            return;
        view.setMenuCount(count);
    }

    public void setOnPlayControlClickListener(OnPlayControlClickedListener listener) {
        // A null listener returns early, so this method cannot clear a listener that was already
        // set.
        if (listener==null || view == null)
            return;
        view.setOnPlayControlClickListener(listener);
    }

    public void setOnStopTrackingThumbListener(OnStopTrackingThumbListener listener) {
        if (listener == null || view == null)
            return;
        view.setOnStopTrackingThumbListener(listener);
    }

    public void setProgress(int currentProgress, int maxProgress) {
        if (view == null)
            return;
        view.setProgress(currentProgress, maxProgress);
    }

    public void setSeekEnable(boolean enable) {
        if (view == null)
            return;
        view.setSeekEnable(enable);
    }

    public void setSpeed(String text) {
        if (view == null)
            return;
        this.view.setSpeed(text);
    }

    public void setTextVoiceStatus(String text) {
        if (view == null)
            return;
        this.view.setTextVoiceStatus(text);
    }

    public void setTiming(String text) {
        if (view == null)
            return;
        this.view.setTiming(text);
    }

    public void updateAddShelfStatus(TTSPlayPage.ControlBean controlBean) {
        if (view == null)
            return;
        this.view.updateAddShelfStatus(controlBean);
    }

    @Override
    public void setSeekBarIndicatorVisibility(int visibility) {
        // The relay needs both the switch on and a listener set; otherwise the call is silently
        // ignored.
        if (isShowNewListenUI) {
            if (mListener != null) {
                mListener.setSeekBarIndicatorVisibility(visibility);
            }
        }
    }

    @Override
    public void setSeekBarIndicatorText(String text) {
        if (isShowNewListenUI) {
            if (mListener != null) {
                mListener.setSeekBarIndicatorText(text);
            }
        }
    }

    @Override
    public void setSeekBarIndicatorLocation(float offsetX, float offsetY) {
        if (isShowNewListenUI) {
            if (mListener != null) {
                mListener.setSeekBarIndicatorLocation(offsetX, offsetY);
            }
        }
    }

    @Override
    public int getSeekBarIndicatorVisibility() {
        if (isShowNewListenUI) {
            if (mListener != null) {
                return mListener.getSeekBarIndicatorVisibility();
            }
        }
        // Reached when the switch is off or no listener is set; 0 equals View.VISIBLE, so callers
        // read the indicator as visible.
        return 0;
    }

    /**
     * The listener is stored for the relays above. With the switch on, it is also handed straight
     * to the inner layout. The cast holds because initView always creates a
     * PlayControllerLayoutNew. This wrapper itself is never registered as the inner layout's
     * listener here.
     */
    public void setSeekBarStatusListener(SeekBarStatusListener listener) {
        mListener = listener;
        if (isShowNewListenUI)
            ((PlayControllerLayoutNew)view).setSeekBarStatusListener(listener);
    }
}
