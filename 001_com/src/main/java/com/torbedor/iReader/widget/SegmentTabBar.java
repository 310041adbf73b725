/*
 * Draws a capsule-shaped segmented selector: a rounded grey track with a white rounded indicator
 * behind a row of equally weighted text tabs, all inset by a small padding. setTabs rebuilds the
 * tab views only when the titles differ and resets the selection to the first tab. Clicks and
 * selectTab go through switchTo, which records lastIndex and selectedIndex, notifies the listener,
 * and then either animates or snaps the indicator. Indicator geometry is always derived from the
 * track bounds, which are only set in onSizeChanged, so positions computed before layout use empty
 * bounds. The track and indicator are painted in drawChild just before the tab container, so they
 * sit behind the text.
 */
package com.torbedor.iReader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的胶囊形分段选择器
 */
public class SegmentTabBar extends FrameLayout {

    private int tabHeight;         //高度
    private int padding;           //内边距
    private int minTabWidth;       //每一项的最小宽度

    private int unselectedColor;   //未选定时文字颜色
    private int selectedColor;     //选定时文字颜色
    /**
     * Decides the indicator slot and which tab gets selectedColor; switchTo does not check it
     * against the tab count.
     */
    private int selectedIndex;     //当前选中的
    /**
     * The slot the animation starts from and the tab whose colour fades to unselectedColor.
     */
    private int lastIndex;         //前一个选中的
    private LinearLayout tabContainer;    //容器
    /**
     * Mirrors the titles of the current tab views; titlesChanged compares against it to skip
     * needless rebuilds.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private Drawable trackDrawable;       //底部轨道背景
    private Drawable indicatorDrawable;   //选中项背景
    private OnTabChangeListener listener; //选中项改变的监听
    private ValueAnimator animator;       //切换动画

    public interface TitleProvider {

        /**
         * 实现本方法来返回每一个Tab的标题
         *
         * @return Tab的标题
         */
        String getTitle();
    }

    /**
     * Always animates; asking for the tab that is already selected does nothing.
     */
    public void selectTab(int toSelect) {
        switchTo(toSelect, true);
    }

    public void switchTo(int positionToSwitch, boolean smoothly) {
        // Same position: no callback, no animation, no colour change.
        if (positionToSwitch != selectedIndex) {
            lastIndex = selectedIndex;
            selectedIndex = positionToSwitch;
            // The listener runs before the indicator moves, but both indices are already updated.
            dispatchTabChanged(lastIndex, selectedIndex);
            if (smoothly) {
                // Ending a running animation fires onAnimationEnd with the new indices, snapping
                // to the new tab, and then start() replays the slide from lastIndex.
                if (animator.isRunning()) {
                    animator.end();
                }
                animator.start();
            } else {
                updateIndicator();
                // An index outside the children makes getChildAt return null, which
                // setTabTextColor ignores.
                setTabTextColor(getTabView(lastIndex), unselectedColor);
                setTabTextColor(getTabView(selectedIndex), selectedColor);
            }
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public void setTabs(List<? extends TitleProvider> ts) {
        // Same count and pairwise equal titles, nulls counting as equal, leave the views and the
        // current selection untouched.
        boolean titleChanged = titlesChanged(ts);
        if (!titleChanged) {
            return;
        }
        // Reset before addTab runs, so the first tab added is the one coloured as selected.
        lastIndex = selectedIndex = 0;
        titles.clear();
        tabContainer.removeAllViews();
        for (TitleProvider t : ts) {
            addTab(t.getTitle());
        }
        // Places the indicator on slot 0 using the new tab count.
        updateIndicator();
    }

    private void addTab(String title) {
        TextView tabView = new TextView(getContext());
        tabView.setGravity(Gravity.CENTER);
        tabView.setMaxLines(1);
        tabView.setEllipsize(TextUtils.TruncateAt.END);
        tabView.setText(title);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tabView.setMinWidth(minTabWidth);
        tabView.setOnClickListener(tabClickListener);

        // Zero width with weight 1 splits the row equally, while setMinWidth keeps each tab at
        // least minTabWidth wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tabContainer.addView(tabView, lp);
        // The index is read after addView, so it is the new tab's position in the row.
        if (selectedIndex == tabContainer.indexOfChild(tabView)) {
            tabView.setTextColor(selectedColor);
        } else {
            tabView.setTextColor(unselectedColor);
        }
        titles.add(title);
    }

    private void dispatchTabChanged(int lastIndex, int selectedIndex) {
        if (listener != null) {
            listener.onTabChanged(lastIndex, selectedIndex);
        }
    }

    private TextView getTabView(int index) {
        return (TextView) tabContainer.getChildAt(index);
    }

    private boolean titlesChanged(List<? extends TitleProvider> ts) {
        int size = ts == null ? 0 : ts.size();
        if (size != titles.size()) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            String s1 = titles.get(i);
            String s2 = ts.get(i).getTitle();
            // Null-safe equality: two nulls match, and a null against a non-null counts as a
            // change.
            if (s1 == null ? (s2 != null) : (!s1.equals(s2))) {
                return true;
            }
        }
        return false;
    }

    private void initView(Context context) {
        padding = Util.dipToPixel(getResources(), 2);
        tabHeight = Util.dipToPixel(getResources(), 27);
        minTabWidth = Util.dipToPixel(getResources(), 45);
        unselectedColor = 0xff999999;
        selectedColor = 0xff333333;

        // A radius of half the height gives round ends. The indicator is inset by padding on every
        // side, so its radius shrinks by padding to keep the curves parallel.
        trackDrawable = Util.getShapeRoundBg(0, 0, tabHeight / 2f, 0xfff0f0f0);
        indicatorDrawable = Util.getShapeRoundBg(0, 0, tabHeight / 2f - padding, Color.WHITE);

        tabContainer = new LinearLayout(context);
        // The container padding equals the indicator inset, so each tab's text is centred over its
        // indicator slot.
        tabContainer.setPadding(padding, padding, padding, padding);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                tabHeight);
        addView(tabContainer, lp);
    }

    private void updateIndicator() {
        if (trackDrawable != null) {
            Rect bounds = trackDrawable.getBounds();
            int tabWidth;
            if (tabContainer.getChildCount() != 0) {
                // Example: track width 300, padding 2, 3 tabs gives tabWidth (300 - 4) / 3 = 98.
                tabWidth = (bounds.width() - padding * 2) / tabContainer.getChildCount();
            } else {
                tabWidth = bounds.width() - padding * 2;
            }
            // Continuing with 98 and selectedIndex 1: left = 0 + 98 + 2 = 100 and right = 198,
            // vertically inset by padding from the track.
            int left = bounds.left + tabWidth * selectedIndex + padding;
            int top = bounds.top + padding;
            int right = left + tabWidth;
            int bottom = bounds.bottom - padding;
            indicatorDrawable.setBounds(left, top, right, bottom);
            invalidate(indicatorDrawable.getBounds());
        }
    }

    private void setTabTextColor(TextView tabView, int textColor) {
        if (tabView != null) {
            tabView.setTextColor(textColor);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Painting here, before super draws the container, puts the track and indicator underneath
        // the tab text.
        if (child == tabContainer) {
            if (trackDrawable != null) {
                trackDrawable.draw(canvas);
            }
            if (indicatorDrawable != null) {
                indicatorDrawable.draw(canvas);
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (trackDrawable != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            // The width follows the measured width minus horizontal padding, but the height is
            // always tabHeight from the top padding, whatever h is.
            int right = getMeasuredWidth() - getPaddingRight();
            int bottom = getPaddingTop() + tabHeight;
            trackDrawable.setBounds(left, top, right, bottom);
            updateIndicator();
        }
    }

    public interface OnTabChangeListener {

        void onTabChanged(int fromPosition, int toPosition);
    }

    public SegmentTabBar(@NonNull Context context) {
        super(context);
        // rate goes from 0 to 1 over 250 ms and moves the indicator from lastIndex's slot to
        // selectedIndex's slot.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                if (trackDrawable != null) {
                    Rect bounds = trackDrawable.getBounds();
                    // Uses the same per-slot width as updateIndicator, so the slide ends exactly
                    // where updateIndicator would place it.
                    int tabWidth = (bounds.width() - padding * 2) / tabContainer.getChildCount();
                    // Example: lastIndex 0, selectedIndex 2, tabWidth 98, rate 0.5 gives an offset
                    // of 98 and left = 0 + 98 + 2 = 100, the middle slot.
                    int indicatorOffset = (int) ((selectedIndex - lastIndex) * tabWidth * rate);
                    int left = bounds.left + lastIndex * tabWidth + indicatorOffset + padding;
                    int top = bounds.top + padding;
                    int right = tabWidth + left;
                    int bottom = bounds.bottom - padding;
                    indicatorDrawable.setBounds(left, top, right, bottom);
                    invalidate(indicatorDrawable.getBounds());
                    // The old tab passes rate with selectedColor first and unselectedColor second;
                    // the new tab gets the reverse order.
                    setTabTextColor(getTabView(lastIndex), Util.getColor(rate, selectedColor,
                            unselectedColor));
                    setTabTextColor(getTabView(selectedIndex), Util.getColor(rate, unselectedColor,
                            selectedColor));
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after a normal finish or after end() and sets exact final bounds and
                // colours, free of per-frame integer rounding.
                updateIndicator();
                setTabTextColor(getTabView(lastIndex), unselectedColor);
                setTabTextColor(getTabView(selectedIndex), selectedColor);
            }
        });

        animator.setDuration(250);
        this.animator = animator;

        // Runs after the animator exists and sets the sizes, colours and drawables that the
        // animator listeners read.
        initView(context);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (tabContainer != null) {
                // The index is the clicked view's position in the row; clicking the tab that is
                // already selected changes nothing.
                int index = tabContainer.indexOfChild(v);
                selectTab(index);
            }
            // The click is reported to analytics after the selection logic, whether or not the tab
            // changed.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
