/*
 * A floating overlay for the listen task that wraps one ReadTaskProgressLayout. Nearly every
 * public method, including setOnClickListener, is passed on to that child. The overlay starts
 * pinned to the top right with dp-based margins. updateLayoutSide flips its horizontal gravity and
 * tells the child which side it is on, so the child's pop can be placed to match.
 */
package com.torbedor.iReader.task.listen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torbedor.iReader.task.read.OnProgressChangeListener;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.task.view.FloatingLayout;
import com.torbedor.iReader.tools.Util;

import app.gold.ContinueReadCoinManager;

/**
 * @Describe 听书任务的悬浮框
 */
public class ListenTaskFloatingView extends FloatingLayout {

    /**
     * Built in initViews, which every constructor reaches, so it is non-null after construction
     * and the delegating methods can use it without null checks.
     */
    private ReadTaskProgressLayout progressLayout;


    public ListenTaskFloatingView(Context context) {
        this(context, null);
    }

    public ListenTaskFloatingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListenTaskFloatingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // This uses the overridden createLayoutParams below, so the view carries its own top-right
        // placement before it is attached.
        setLayoutParams(createLayoutParams());
        progressLayout = new ReadTaskProgressLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(progressLayout,params);
    }

    public void showDefaultPop(){
        // The coin number comes from ContinueReadCoinManager.getReadRemainCoin() rather than a
        // caller-supplied value.
        getProgressLayout().showPop(ContinueReadCoinManager.getReadRemainCoin());
    }
    public void showPopAt(int num){
        getProgressLayout().showPop(num);
    }
    public void showPopText2(){
        getProgressLayout().showPopText();
    }

    /**
     * Only the four inherited position fields are stored. No layout or redraw is requested here.
     */
    public void setPosition(int left, int right, int top, int bottom) {
        this.posLeft = left;
        this.posRight = right;
        this.posTop = top;
        this.posBottom = bottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always receive the event first. The result is true only when a child handled it
        // and this view is VISIBLE, so a hidden overlay reports the event as unhandled.
        return super.dispatchTouchEvent(ev) && getVisibility() == VISIBLE;
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // 170 dp down from the top and 5 dp in from the right, converted to pixels by
        // Util.dipToPixel2.
        params.topMargin = Util.dipToPixel2(170);
        params.rightMargin = Util.dipToPixel2(5);
        return params;
    }

    @Override
    public void updateLayoutSide(boolean newSideLeft) {
        // Assumes FrameLayout.LayoutParams. When the view has no params yet, the gravity change is
        // skipped but the child is still updated below.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            // Only the horizontal side changes; vertical gravity stays TOP. Passing true yields
            // TOP|LEFT.
            layoutParams.gravity = Gravity.TOP | (newSideLeft ? Gravity.LEFT : Gravity.RIGHT);
            setLayoutParams(layoutParams);
        }

        if (getProgressLayout() != null) {
            //说明当前浮窗在屏幕右侧
            getProgressLayout().setCurUseShowRightPop( !newSideLeft);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        getProgressLayout().setOnClickListener(l);
    }

    public ReadTaskProgressLayout getProgressLayout() {
        return progressLayout;
    }


    public void hidePop2() {
        getProgressLayout().hidePop();
    }
    public void setOnProgressChangeListener2(OnProgressChangeListener onProgressChangeListener) {
        getProgressLayout().setOnProgressChangeListener(onProgressChangeListener);
    }
    public void setProgress2(int progress) {
        getProgressLayout().setProgress(progress);
    }
    public void setStyleType2(int type) {
        getProgressLayout().setStyleType(type);
    }
}
