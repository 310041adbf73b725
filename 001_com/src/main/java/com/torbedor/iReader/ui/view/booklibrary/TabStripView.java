package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of text tabs over a ViewPager, with an indicator under the current tab that follows the
 * page as it is dragged. Titles come from the {@link TabProvider}; a tap is handed to the
 * {@link OnTabClickListener} (the caller switches the page); page events are passed on to the
 * delegate listener.
 */
public class TabStripView extends HorizontalScrollView {

    public interface TabProvider {
        String getTitle(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(TabStripView tabStrip, int position);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#222222");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private TabProvider tabProvider;
    private OnTabClickListener onTabClickListener;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private Interpolator indicatorInterpolator = new AccelerateDecelerateInterpolator();
    private int currentPosition;
    private float currentOffset;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorBottomOffset;
    private int tabPadding;
    private float indicatorCornerRadius = -1;
    /**
     * This is in dp. Tabs apply it with COMPLEX_UNIT_DIP.
     */
    private int tabTextSize = 16;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair being shown. The offset runs from 0 to 1
            // toward position + 1.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Tab colours change at once on selection, while the indicator still follows the
            // scroll.
            updateTabStyles(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // At rest, the state is synced to the current item so no partial offset is left in the
            // indicator.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                currentPosition = viewPager.getCurrentItem();
                currentOffset = 0;
                scrollToTab(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabStripView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The container is at least as wide as the strip, but tabs still wrap their text, so a few
        // tabs sit at the left.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // onDraw paints the indicator, and a ViewGroup with willNotDraw set skips onDraw.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorWidth = dp(16);
        indicatorHeight = dp(3);
        indicatorBottomOffset = dp(4);
        tabPadding = dp(16);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTabProvider(TabProvider provider) {
        tabProvider = provider;
        notifyDataSetChanged();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager is unhooked, or it would keep moving this strip.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            currentPosition = pager.getCurrentItem();
        }
        notifyDataSetChanged();
    }

    /** The indicator follows the page at an even pace instead of easing in and out. */
    public void setIndicatorInterpolatorLinear() {
        indicatorInterpolator = new LinearInterpolator();
    }

    /** Left and right padding of each tab, in pixels. */
    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
        notifyDataSetChanged();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** The indicator's corner radius in pixels; by default half its height. */
    public void setIndicatorCornerRadius(int radius) {
        indicatorCornerRadius = radius;
        invalidate();
    }

    /** Tab text size in dp. */
    public void setTabTextSize(int size) {
        tabTextSize = size;
        notifyDataSetChanged();
    }

    public void setIndicatorBottomOffset(int offset) {
        indicatorBottomOffset = offset;
        invalidate();
    }

    /** The title of the tab at position, or "" when there is none. */
    public String getTabContent(int position) {
        View tab = tabsContainer.getChildAt(position);
        return tab instanceof TextView ? ((TextView) tab).getText().toString() : "";
    }

    public int getMScrollX() {
        return getScrollX();
    }

    /**
     * The scroll is posted so it runs after layout. Before layout the row has no width and the
     * scroll would clamp to 0.
     */
    public void setMScrollX(final int scrollX) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(scrollX, 0);
            }
        });
    }

    /** Builds the tabs again from the pager's page count and the provider's titles. */
    public void notifyDataSetChanged() {
        // The strip stays empty until a pager with an adapter is set.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            String title = null;
            // A provider takes precedence over the adapter's page titles, even when it returns
            // null, which then shows "".
            if (tabProvider != null) {
                title = tabProvider.getTitle(i);
            } else if (adapter.getPageTitle(i) != null) {
                title = adapter.getPageTitle(i).toString();
            }
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(TabStripView.this, position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The current item is clamped to a tab index. With no pages it is 0, there is no tab, and
        // onDraw draws nothing.
        currentPosition = Math.min(viewPager.getCurrentItem(), Math.max(0, count - 1));
        currentOffset = 0;
        updateTabStyles(currentPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
                ((TextView) tab).getPaint().setFakeBoldText(i == selected);
            }
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // The tab is centred, moved along by offset times its width. Example: left 300, width 100,
        // offset 0.5, strip 400 gives 300 + 50 - 150 = 200. Negative values clamp to 0, and
        // scrollTo clamps the right end.
        int target = tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    private float tabCenter(int position) {
        View tab = tabsContainer.getChildAt(position);
        // -1 marks a missing tab. A laid-out tab's centre is never negative.
        return tab == null ? -1 : tab.getLeft() + tab.getWidth() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = tabCenter(currentPosition);
        if (center < 0) {
            return;
        }
        float next = tabCenter(currentPosition + 1);
        // On the last page there is no next tab, so the indicator stays under the current one.
        if (next >= 0 && currentOffset > 0) {
            // Example: centres at 50 and 150 with an eased offset of 0.5 give 100.
            center += (next - center) * indicatorInterpolator.getInterpolation(currentOffset);
        }
        float bottom = getHeight() - indicatorBottomOffset;
        // A negative radius, the default, means half the indicator height.
        float radius = indicatorCornerRadius < 0 ? indicatorHeight / 2f : indicatorCornerRadius;
        canvas.drawRoundRect(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f,
                bottom, radius, radius, indicatorPaint);
    }
}
