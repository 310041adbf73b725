package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的圆点指示器。页被分成若干组（{@link #setPageCount(List)}，如每个表情包一组），
 * 只画当前页所在那组的点；不分组时整个 ViewPager 算一组。
 * 它替 ViewPager 监听翻页，再转给 {@link #setOnPageChangeListener} 设的监听。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private List<Integer> mPageCounts = new ArrayList<>();
    private int mCurrentPage;
    private float mRadius;
    private float mGap;
    private boolean mTouching;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 8 * density;
        mPaintNormal.setColor(0x33000000);
        mPaintSelected.setColor(0x99000000);
    }

    public void setViewPager(ViewPager viewPager) {
        // The same pager again is ignored, so this listener is not added twice.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            // Unhooks from the old pager, so its page changes no longer reach this view.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // Starts from the pager's page, not the last one shown.
            mCurrentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** 每组的页数；null 或空表示不分组。 */
    public void setPageCount(List<Integer> pageCounts) {
        // The list is kept as given, not copied, so later edits to it show on the next draw.
        mPageCounts = pageCounts == null ? new ArrayList<Integer>() : pageCounts;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            // Jumps without animation. mCurrentPage is set even with no pager.
            mViewPager.setCurrentItem(item, false);
        }
        mCurrentPage = item;
        invalidate();
    }

    public void setFillColor(int color) {
        mPaintSelected.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPaintNormal.setColor(color);
        invalidate();
    }

    /** 外层在 onInterceptTouchEvent 里喂进来，只用来记录是否在拖动中。 */
    public void handleTouch(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }
    }

    public boolean isTouching() {
        return mTouching;
    }

    /** 当前页所在组：{起始页, 页数}。 */
    private int[] currentGroup() {
        // With no pager or adapter, the total is 0 and no dots are drawn.
        int total = mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
        if (mPageCounts == null || mPageCounts.isEmpty()) {
            return new int[]{0, total};
        }
        int first = 0;
        for (Integer count : mPageCounts) {
            // A null group counts as 0 pages.
            int c = count == null ? 0 : count;
            // E.g. counts [3, 5] and page 4: 4 < 3 fails, then first = 3 and 4 < 8, giving {3, 5};
            // dot 1 is selected.
            if (mCurrentPage < first + c) {
                return new int[]{first, c};
            }
            first += c;
        }
        // A page beyond all groups draws no dots.
        return new int[]{0, 0};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dot diameter plus padding, +1 for the dropped fraction. E.g. radius 3dp at density 2
        // gives 6 × 2... that is 12 + 1 = 13 px.
        int want = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom()) + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(want, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] group = currentGroup();
        int count = group[1];
        // One page or none needs no indicator.
        if (count <= 1) {
            return;
        }
        // The dots and gaps, centred inside the padding. E.g. 5 dots at density 2: 5 × 12 + 4 × 16
        // = 124 px.
        float total = count * mRadius * 2 + (count - 1) * mGap;
        float left = (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + getPaddingLeft();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = mCurrentPage - group[0];
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * (mRadius * 2 + mGap);
            canvas.drawCircle(cx, cy, mRadius, i == selected ? mPaintSelected : mPaintNormal);
        }
    }

    /**
     * Scroll events pass through unchanged; only page selection moves the dots.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The only place the dots follow the pager's own paging.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
