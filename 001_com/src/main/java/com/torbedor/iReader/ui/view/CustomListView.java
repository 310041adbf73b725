/*
 * Turns the scroll position of the list's first row into a header parallax and a toolbar fade. On
 * each scroll change the first visible row's position, top and height are cached in itemInfos.
 * While row 0 is on screen and the header is not fully scrolled off, the header moves by 90% of
 * the scroll and the cover view shrinks and shifts. scrollProgress then feeds resetTitle, which
 * sets the toolbar background alpha, icon tint, title alpha and listener. Nothing happens until
 * bindToolbar and setHeaderView supply a toolbar with a background and a header.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.FloatRange;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import reader.statusbar.StatusBarUtil;

/**
 * 自定义ListView，滚动时根据header的位置改变标题栏的透明度
 * header由setHeaderView()设置
 */
public class CustomListView extends ListView implements OnThemeChangedListener {

    public interface ScrollFadeListener {
        /**
         * 标题栏是否显示的监听
         *
         * @param flag
         */
        public void onToolbarVisibilityChanged(boolean flag);
    }

    /**
     * Last seen geometry of one adapter position; each position's instance is reused in itemInfos.
     */
    private static class ChildInfo {
        int position;
        int top;
        int height;
    }

    // Listview顶部的，需要根据滚动动态改变透明度View，需要手动设置
    private View headerView;

    //封面的View，需要手动设置
    private View coverView;

    //顶部标题栏
    private ZYToolbar toolbar;
    private View titleView;

    private boolean titleAnimEnabled;

    //手动设置
    private int statusBarColor;
    private int titleColor;
    public int mScrollOffset;
    // 标题栏显示状态改变时的监听
    private ScrollFadeListener scrollListener;
    /**
     * Cache from position to geometry, filled by onScrollChanged; entries are overwritten, never
     * removed.
     */
    private ArrayMap<Integer, CustomListView.ChildInfo> itemInfos = new ArrayMap<>();
    /**
     * Cache entry of the row that was first visible on the previous recorded scroll change.
     */
    private ChildInfo lastItem;

    private Drawable themeBackground;
    private Bitmap backgroundBitmap;
    private int themeColor;
    private Paint titlePaint;
    private Drawable titleBackground;
    /**
     * Fraction of the distance from header height down to toolbar height that has been scrolled,
     * from 0 to 1.
     */
    private float scrollProgress;//滑动进度

    /**
     * Pixel distance between two cached rows: the first row's height and top minus the last row's
     * top, plus dividers and the heights of any cached rows between. The result is negative when
     * info1 comes after info2, and both end positions must already be in itemInfos. Rows 2 (top
     * -30, height 100) and 4 (top 10), with row 3 of height 80 and a 1 px divider, give 100 - 30 -
     * 10 + 1 + 80 + 1 = 142.
     */
    private int measureBetween(ChildInfo info1, ChildInfo info2) {
        int result = 0;

        int start = info1.position;
        int end = info2.position;
        int multiple = 1;
        if (start > end) {
            multiple = -1;
            int temp = start;
            start = end;
            end = temp;
        }

        ChildInfo start2 = itemInfos.get(start);
        ChildInfo end2 = itemInfos.get(end);

        result += start2.height + start2.top - end2.top + getDividerHeight();
        for (int i = start + 1; i < end; i++) {
            ChildInfo cache = itemInfos.get(i);
            if (cache != null) {
                result += cache.height + getDividerHeight();
            }
        }

        return result * multiple;
    }

    public CustomListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        scrollProgress = 0;
        titlePaint = new Paint();
        // A colour background is copied into a new ColorDrawable, so the alpha set in resetTitle
        // acts on this instance and not on the drawable ThemeUtil returned.
        if (ThemeUtil.getThemeBackground() instanceof ColorDrawable) {
            titleBackground = new ColorDrawable(((ColorDrawable) ThemeUtil.getThemeBackground()).getColor());
        } else {
            titleBackground = ThemeUtil.getThemeBackground();
        }
        statusBarColor = ThemeManager.getInstance().getColor(R.color.theme_statusbar_background_color);
        // Without system status bar support, a fixed translucent colour replaces the theme colour.
        statusBarColor = StatusBarUtil.isSystemStatusSupported() ? statusBarColor : Color.parseColor("#66000000");
        titleColor = ThemeManager.getInstance().getColor(R.color.theme_title_color);
    }

    public float getScrollProgress() {
        return scrollProgress;
    }

    /**
     * Replays the current scroll offsets through onScrollChanged, so the header and toolbar are
     * recomputed without a real scroll.
     */
    public void refreshScrollState() {
        int x = getScrollX();
        int y = getScrollY();
        onScrollChanged(x, y, x, y);
    }

    /**
     * Progress 0 gives a transparent toolbar background with drawing disabled, and 1 an opaque
     * one. The listener hears progress > 0 on every call, not only on change, and the title view
     * fades even without a toolbar.
     */
    public void resetTitle(@FloatRange(from = 0.0f, to = 1.0f) float progress) {
        LOG.I("resetTitle", " progress" + progress);
        if (toolbar != null && toolbar.getBackground() != null) {
            toolbar.getBackground().setAlpha((int) (255 * progress));
            toolbar.tintIcons(Util.getColor(progress, Color.WHITE, titleColor));
            toolbar.setDrawEnabled(progress > 0);
            if (scrollListener != null) {
                scrollListener.onToolbarVisibilityChanged(progress > 0);
            }
        }
        if (titleView != null) {
            titleView.setAlpha(progress);
        }

    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public void setCoverView(View view) {
        this.coverView = view;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setScrollListener(ScrollFadeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置位移的像素
     *
     * @param scrollOffset
     */
    public void setScrollOffset(int scrollOffset) {
        this.mScrollOffset = scrollOffset;
    }

    public void setTitleAnimEnabled(boolean titleAnimEnabled) {
        this.titleAnimEnabled = titleAnimEnabled;
    }

    /**
     * Installs the title background on the toolbar and starts from the fully transparent state.
     */
    public void bindToolbar(ZYToolbar toolbar, View titleView) {
        this.toolbar = toolbar;
        this.titleView = titleView;
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(titleBackground);
        }
        resetTitle(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skips all work until there is a toolbar with a background, a header and at least one
        // child.
        if (toolbar == null || toolbar.getBackground() == null || headerView == null || getChildCount() == 0) {
            return;
        }
        int position = getFirstVisiblePosition();
        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        if (lastItem != null && position == lastItem.position) {
            int previousHeight = view.getTop();
            int heightDiff = previousHeight - lastItem.top;
        }
        ChildInfo cache = itemInfos.get(position);
        if (cache == null) {
            cache = new ChildInfo();
            itemInfos.put(position, cache);
        }
        cache.position = position;
        cache.height = view.getMeasuredHeight();
        cache.top = view.getTop();
        // The very first pass only records the row and resets the title to transparent, with no
        // parallax.
        if (lastItem == null) {
            lastItem = cache;
            resetTitle(0);
            return;
        }
        if (position != lastItem.position) {
            int be = measureBetween(cache, lastItem);
            lastItem = cache;
        }
        // Effects update only while row 0 is first visible and the header is partly on screen;
        // once the header scrolls fully off, header, cover and title keep their last values.
        if (position == 0) {
            if (-cache.top < headerView.getMeasuredHeight()) {//header未完全划出时，控制位移、缩放和透明度
                // With header 400, toolbar 100 and top -150: y is 150 and radio 0.375, so the
                // header shifts 135, the cover scales to 0.625 and shifts -75, and progress is 150
                // / 300 = 0.5. At top -350 progress is capped at 1.
                int y = -cache.top;
                int headerViewHeight = headerView.getMeasuredHeight();
                float radio = (float) Math.abs(y) / headerViewHeight;
                headerView.setTranslationY((int) (-cache.top * 0.9f));
                if (coverView != null) {
                    coverView.setScaleX(1.0f - radio);
                    coverView.setScaleY(1.0f - radio);
                    coverView.setTranslationY(cache.top / 2);
                }

                scrollProgress = Math.min((float) y / (headerView.getMeasuredHeight() - toolbar.getMeasuredHeight()), 1.0f);
                titlePaint.setAlpha((int) (scrollProgress * 255));
                resetTitle(scrollProgress);
            }
        }
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onThemeChanged(boolean isSwitchingTheme) {
        themeBackground = ThemeUtil.getThemeBackground();
        if (themeBackground instanceof BitmapDrawable) {
            backgroundBitmap = ((BitmapDrawable) themeBackground).getBitmap();
        } else {
            themeColor = ThemeManager.getInstance().getColor(R.color.theme_color);
        }
        if (titlePaint != null) {
            titlePaint.setAlpha((int) (scrollProgress * 255));
        }
        titleColor = ThemeManager.getInstance().getColor(R.color.theme_title_color);
    }
}
