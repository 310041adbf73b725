package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The tab header of a paged window: one tab per title, a divider line at the bottom, and an
 * indicator under the selected tab that follows the pager (updateSelectDive).
 */
public class ZYTabView extends LinearLayout {

    /** A tab was tapped. */
    public interface OnHeadTabClickedListener {
        void onTabClicked(int index, View view);
    }

    private final Paint mDivPaint = new Paint();
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedColor = 0xFF222222;
    private int mUnSelectedColor = 0xFF999999;
    private float mTextSizeDp = 14;
    private int mSelectDivWidth;
    private int mSelectedIndex;
    private float mIndicatorPosition;
    private OnHeadTabClickedListener mListener;

    public ZYTabView(Context context) {
        this(context, null);
    }

    public ZYTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mDivPaint.setColor(0x1A000000);
        mSelectPaint.setColor(0xFFE8554D);
        mSelectDivWidth = Util.dipToPixel(context, 18);
    }

    /** One tab per string resource. */
    public void buildTab(int[] titles) {
        // Old tabs are removed first, so a second call replaces them; null leaves no tabs, and
        // then only the divider is drawn.
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            // The titles are string resource ids, not text.
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizeDp);
            final int index = i;
            tab.setOnClickListener(v -> {
                // The selection is updated before the listener runs, so getIndexSelected inside
                // the callback already gives the tapped tab.
                setIndexSelected(index);
                if (mListener != null) {
                    mListener.onTabClicked(index, v);
                }
            });
            // Equal widths are required: dispatchDraw places the indicator by dividing the width
            // by the child count.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // mSelectedIndex survives a rebuild; an index past the new count colors no tab as
        // selected.
        refreshColors();
    }

    public void setTabTextSize(float sizeDp) {
        mTextSizeDp = sizeDp;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
            }
        }
    }

    public void setSelectedTabColor(int color) {
        mSelectedColor = color;
        refreshColors();
    }

    public void setUnSelectedTabColor(int color) {
        mUnSelectedColor = color;
        refreshColors();
    }

    public void setDivColor(int color) {
        mDivPaint.setColor(color);
        invalidate();
    }

    public void setSelectPaintColor(int color) {
        mSelectPaint.setColor(color);
        invalidate();
    }

    public void setSelectDivWith(int width) {
        mSelectDivWidth = width;
        invalidate();
    }

    public void setIndexSelected(int index) {
        mSelectedIndex = index;
        // The indicator jumps straight to the tab; updateSelectDive moves it in steps.
        mIndicatorPosition = index;
        refreshColors();
        invalidate();
    }

    public int getIndexSelected() {
        return mSelectedIndex;
    }

    /** Follows the pager while it scrolls between position and position + 1. */
    public void updateSelectDive(int position, float positionOffset) {
        // E.g. position 1, offset 0.25 puts the indicator at 1.25 tab widths; the selected index
        // and the colors stay unchanged.
        mIndicatorPosition = position + positionOffset;
        invalidate();
    }

    public void setOnTabClickedListener(OnHeadTabClickedListener listener) {
        mListener = listener;
    }

    private void refreshColors() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(i == mSelectedIndex ? mSelectedColor : mUnSelectedColor);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        // A 1 px divider along the bottom edge, drawn even with no tabs.
        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), mDivPaint);
        if (count == 0) {
            return;
        }
        // Return above keeps count from being 0 here.
        float tabWidth = getWidth() / (float) count;
        // E.g. width 300 with 3 tabs gives tabWidth 100; at position 1.25 the indicator is centred
        // at 175.
        float center = tabWidth * mIndicatorPosition + tabWidth / 2f;
        float height = Util.dipToPixel(getContext(), 3);
        // The indicator is 3 dp tall, mSelectDivWidth wide, with corner radius half its height, so
        // both ends are fully round.
        canvas.drawRoundRect(center - mSelectDivWidth / 2f, getHeight() - height, center + mSelectDivWidth / 2f, getHeight(),
                height / 2f, height / 2f, mSelectPaint);
    }
}
