package com.torbedor.iReader.ui.view.widget.guideListenAndRead;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The guide bubble that points at the reading menu's listen-and-read entry. It is laid over a
 * parent (the decor view) just above the anchor, kept inside the parent by the margins, and
 * follows the anchor on {@link #updateLocation()}. A tap on it goes to the guide click listener.
 * In landscape it is at most half the parent's width.
 */
public class GuideListenAndReadView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    private boolean mPortrait = true;
    private TextView mTextView;
    private View mAnchor;
    private ViewGroup mParent;
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;
    private boolean mShowing;
    private OnDismissListener mDismissListener;

    public GuideListenAndReadView(Context context) {
        super(context);
    }

    public void setPortrait(boolean portrait) {
        mPortrait = portrait;
    }

    public void initView() {
        removeAllViews();
        mTextView = new TextView(getContext());
        mTextView.setText(R.string.book_pre_read_tts);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        int padH = Util.dipToPixel2(12);
        int padV = Util.dipToPixel2(8);
        mTextView.setPadding(padH, padV, padH, padV);
        mTextView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xE6000000));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public GuideListenAndReadView setAnchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public GuideListenAndReadView attachTo(ViewGroup parent) {
        mParent = parent;
        return this;
    }

    public GuideListenAndReadView setMargins(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
        return this;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void setOnGuideClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing || mParent == null || mAnchor == null) {
            return;
        }
        // show() builds the text view itself if initView() was not called.
        if (mTextView == null) {
            initView();
        }
        if (!mPortrait) {
            // Only in landscape. It relies on the parent already having been laid out.
            mTextView.setMaxWidth(mParent.getWidth() / 2);
        }
        // TOP|START gravity makes setX and setY measure from the parent's top-left corner.
        mParent.addView(this, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        mShowing = true;
        // Kept invisible until after layout, because its width and height are 0 before that.
        // Positioning it earlier would place it wrong.
        setVisibility(INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                updateLocation();
                setVisibility(VISIBLE);
            }
        });
    }

    /** Puts the bubble above the anchor's centre, inside the parent's margins. */
    public void updateLocation() {
        if (!mShowing || mAnchor == null || mParent == null) {
            return;
        }
        int[] anchorLoc = new int[2];
        int[] parentLoc = new int[2];
        mAnchor.getLocationInWindow(anchorLoc);
        mParent.getLocationInWindow(parentLoc);
        // Window coordinates are turned into the parent's coordinates by subtracting the parent's
        // window position.
        float anchorCenter = anchorLoc[0] - parentLoc[0] + mAnchor.getWidth() / 2f;
        float x = anchorCenter - getWidth() / 2f;
        // Clamped to the parent's margins, with the left margin winning if the bubble is too wide.
        // Parent 1080, margins 30, width 400, anchor centre 1000: x = 800 becomes 650.
        x = Math.max(mMarginLeft, Math.min(x, mParent.getWidth() - mMarginRight - getWidth()));
        // mMarginBottom is the gap between the bubble and the anchor's top.
        float y = anchorLoc[1] - parentLoc[1] - getHeight() - mMarginBottom;
        // Only the top is clamped. If there is no room above the anchor, the bubble may overlap
        // it.
        y = Math.max(mMarginTop, y);
        setX(x);
        setY(y);
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        // Cleared first so the listener runs at most once for each show().
        mShowing = false;
        // Removes the bubble from its actual parent, whichever view that is.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
}
