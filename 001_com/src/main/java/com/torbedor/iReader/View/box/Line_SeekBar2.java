package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.tools.Util;

/**
 * A seek bar between two step buttons. The value runs from min to max; the listener gets it
 * while dragging (adjust) and when let go or stepped (onSeek), as (value, max). A step button
 * moves the value by its Aliquot's amount and also tells the step listener.
 */
public class Line_SeekBar2 extends LinearLayout {

    protected final ImageView mLeftButton;
    protected final ImageView mRightButton;
    protected final AppCompatSeekBar mSeekBar;
    /**
     * The range stays 0..100 until setSeekParam. The inner bar only holds the offset,
     * 0..mMax-mMin.
     */
    protected int mMin;
    protected int mMax = 100;
    private Aliquot mLeftAliquot;
    private Aliquot mRightAliquot;
    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerBtnSeek;
    private boolean mJustDownThumb;
    private boolean mNeedDrawBG = true;

    public Line_SeekBar2(Context context) {
        this(context, null);
    }

    public Line_SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int button = Util.dipToPixel(context, 36);
        mLeftButton = new ImageView(context);
        mLeftButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(mLeftButton, new LayoutParams(button, button));
        mSeekBar = new AppCompatSeekBar(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mRightButton = new ImageView(context);
        mRightButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(mRightButton, new LayoutParams(button, button));

        mLeftButton.setOnClickListener(v -> step(mLeftAliquot, false));
        mRightButton.setOnClickListener(v -> step(mRightAliquot, true));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out setSeekProgress calls, so programmatic changes never reach
                // adjust.
                if (fromUser && mListenerSeek != null) {
                    mListenerSeek.adjust(Line_SeekBar2.this, getSeekCurrProgress(), mMax);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onSeek fires on every release, even when the value did not change.
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar2.this, getSeekCurrProgress(), mMax);
                }
            }
        });
        // Returning true consumes the ACTION_DOWN before the SeekBar sees it. This happens only in
        // thumb-only mode, for a press away from the thumb.
        mSeekBar.setOnTouchListener((v, event) -> mJustDownThumb && event.getAction() == MotionEvent.ACTION_DOWN && !onThumb(event.getX()));
    }

    /**
     * A missing thumb counts as a hit, so drags are never blocked for lack of one.
     */
    private boolean onThumb(float x) {
        Drawable thumb = mSeekBar.getThumb();
        if (thumb == null) {
            return true;
        }
        // The hit area is at least 24dp wide. At density 2 that is 48 px, so a 20 px thumb still
        // accepts touches 24 px either side of its centre.
        int half = Math.max(thumb.getBounds().width(), Util.dipToPixel(getContext(), 24)) / 2;
        // The thumb bounds are relative to the padded track, hence the added left padding.
        float center = mSeekBar.getPaddingLeft() + thumb.getBounds().centerX();
        return Math.abs(x - center) <= half;
    }

    /** Range, value, and the step buttons; text labels are not shown here. */
    public void build(int max, int min, int progress, Aliquot left, Aliquot right, boolean showText) {
        mLeftAliquot = left;
        mRightAliquot = right;
        if (left != null && left.mDrawableId != 0) {
            mLeftButton.setImageResource(left.mDrawableId);
        }
        if (right != null && right.mDrawableId != 0) {
            mRightButton.setImageResource(right.mDrawableId);
        }
        setSeekParam(max, min, progress);
    }

    public void setSeekParam(int max, int min, int progress) {
        // Swapped bounds are reordered. Example: min 10, max 50 sets the inner max to 40, and a
        // value of 30 is stored as 20.
        mMin = Math.min(min, max);
        mMax = Math.max(min, max);
        mSeekBar.setMax(mMax - mMin);
        setSeekProgress(progress);
    }

    /** Sets the value without telling the listener. */
    public void setSeekProgress(int progress) {
        // Values outside min..max are clamped: 5 with min 10 shows as the minimum.
        mSeekBar.setProgress(Math.max(0, Math.min(mMax - mMin, progress - mMin)));
    }

    public int getSeekCurrProgress() {
        return mSeekBar.getProgress() + mMin;
    }

    private void step(Aliquot aliquot, boolean next) {
        // A missing Aliquot or a disabled row makes the tap a no-op.
        if (aliquot == null || !isEnabled()) {
            return;
        }
        // The value is clamped to the range. Example: 48 plus a step of 5 with max 50 gives 50.
        // The bar is set before any listener runs, and all listeners get the clamped value.
        int value = Math.max(mMin, Math.min(mMax, getSeekCurrProgress() + aliquot.mAliquotValue));
        setSeekProgress(value);
        if (mListenerBtnSeek != null) {
            // The direction is the sign of the step, with 0 counting as +1. The last two flags say
            // right button and left button.
            mListenerBtnSeek.onClick(value, aliquot.mAliquotValue >= 0 ? 1 : -1, next, !next);
        }
        if (mListenerSeek != null) {
            mListenerSeek.adjust(this, value, mMax);
            mListenerSeek.onSeek(this, value, mMax);
        }
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick listener) {
        mListenerBtnSeek = listener;
    }

    public void setLeftDrawable(int drawableRes) {
        mLeftButton.setImageResource(drawableRes);
    }

    public void setRightDrawable(int drawableRes) {
        mRightButton.setImageResource(drawableRes);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are enabled explicitly, because setEnabled on a layout does not propagate
        // to them.
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mLeftButton.setEnabled(enabled);
        mRightButton.setEnabled(enabled);
    }

    /** Only a drag that starts on the thumb moves the bar; a tap elsewhere on the track does not. */
    public void setIsJustDownThumb(boolean justDownThumb) {
        mJustDownThumb = justDownThumb;
    }

    public void setMaxHeight(int maxHeight) {
        mSeekBar.setMinimumHeight(0);
        // The layout params exist because the bar was added with params in the constructor.
        mSeekBar.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        mSeekBar.setMaxHeight(maxHeight);
    }

    public void setmBackgroundDrawable(Drawable drawable) {
        // This bypasses mNeedDrawBG and always sets the background.
        mSeekBar.setBackground(drawable);
    }

    /** The colour of the bar's track background, drawn unless setNeedDrawBG(false). */
    public void setBGColor(int color) {
        // After setNeedDrawBG(false), this call is ignored.
        if (mNeedDrawBG) {
            mSeekBar.setBackground(new ColorDrawable(color));
        }
    }

    public void setNeedDrawBG(boolean needDrawBG) {
        mNeedDrawBG = needDrawBG;
        if (!needDrawBG) {
            mSeekBar.setBackground(null);
        }
    }

    public void setSplitTrack(boolean splitTrack) {
        mSeekBar.setSplitTrack(splitTrack);
    }

    public void setProgressDrawable(Drawable drawable) {
        mSeekBar.setProgressDrawable(drawable);
    }

    public void setThumb(Drawable thumb) {
        mSeekBar.setThumb(thumb);
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }
}
