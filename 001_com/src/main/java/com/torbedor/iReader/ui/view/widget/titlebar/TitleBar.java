/*
 * Lays out an Android title bar as a ViewGroup: a navigation view on the left, a title either
 * after it or centered, menu views packed from the right, and any other children placed by their
 * horizontal gravity in the space left over. Each child's LayoutParams carries a layoutPosition.
 * Views added through addMenu, the navigation setters and a left title use POSITION_END and are
 * placed explicitly, while a centered title and children added any other way use POSITION_START
 * and go through the gravity passes. In immersive mode statusBarHeight is added to the measured
 * height and to every placed child's top, and dispatchDraw can paint a strip over that area.
 * setImmersive, the inset and padding setters and setTitlePadding only store values, so they must
 * come before measuring or before the view they affect is created.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;

import reader.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标准TitleBar
 * 
 */
public class TitleBar extends ViewGroup implements OnThemeChangedListener {

    public static final int DEFAULT_TITLE_COLOR = 0xff222222;
    /**
     * DEFAULT_TEXT_SIZE is applied in sp when the title view is created; the remaining dimension
     * constants below are dp values turned into pixels in init.
     */
    public static final int DEFAULT_TEXT_SIZE = 18;
    public static final int DEFAULT_MAX_BUTTON_HEIGHT = 80;
    public static final int DEFAULT_CONTENTINSET = 13;
    public static final int DEFAULT_NAV_PADDING_LEFT = 16;
    public static final int DEFAULT_NAV_PADDING_RIGHT = 21;
    /**
     * Either an ImageView made by setNavigationDrawable or a TextView made by setNavigationText;
     * the reference is kept even after the view is detached.
     */
    private View navigationView;
    private CharSequence title;
    private TextView titleView;
    public ColorStateList mTitleTextColor;
    /**
     * Menu views in the order they were added; onLayout packs each visible one to the left of the
     * previous, so the first added sits rightmost.
     */
    private final ArrayList<View> menuViews = new ArrayList<View>();
    /**
     * Scratch list refilled by collectViewsByGravity for each gravity pass in onLayout and cleared
     * when layout finishes.
     */
    private final ArrayList<View> gravityViews = new ArrayList<View>();
    /**
     * Pixel cap passed to measureChild for the navigation, menu, title and other POSITION_START
     * children.
     */
    private int maxButtonHeight;
    private int navPaddingLeft;
    private int navPaddingRight;
    private int navPaddingTop;
    private int navPaddingBottom;
    /**
     * Horizontal padding read only when the title view is first created.
     */
    private int titlePadding;
    private int contentInsetLeft;
    private int contentInsetRight;
    /**
     * A single instance shared with the title view and rewritten in place by
     * updateTitleLayoutParams.
     */
    private LayoutParams titleLayoutParams;
    private boolean collapsible;
    /**
     * Only its vertical part is used: CENTER_VERTICAL for children whose gravity has no vertical
     * bits.
     */
    private int defaultGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    /**
     * Last value passed to setBackgroundColor; onThemeChanged treats zero as unset and uses the
     * theme drawable instead, so a fully transparent color is not kept across theme changes.
     */
    private int backgroundColor;
    private Drawable navigationIconDrawable;
    private Paint paint;
    /**
     * Height in pixels reserved at the top when immersive, zero otherwise; written only by
     * setImmersive.
     */
    private int statusBarHeight;
    private boolean drawStatusCover = true;   //是否绘制状态栏覆盖层

    /**
     * True places the title with the centered gravity group; false places it right after the
     * navigation view.
     */
    private boolean titleCenter;

    private boolean immersive;
    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Converts the dp defaults to pixels and seeds the status bar paint; attrs are not read here,
     * so these values can only be changed through the setters.
     */
    private void init(Context context, AttributeSet attrs) {

        mTitleTextColor = getResources().getColorStateList(R.color.color_text);
        maxButtonHeight = Util.dipToPixel(context, DEFAULT_MAX_BUTTON_HEIGHT);
        contentInsetLeft = Util.dipToPixel(context, DEFAULT_CONTENTINSET);
        navPaddingLeft = Util.dipToPixel(context, DEFAULT_NAV_PADDING_LEFT);
        navPaddingRight = Util.dipToPixel(context, DEFAULT_NAV_PADDING_RIGHT);
        navPaddingTop = 0;
        navPaddingBottom = 0;
        titlePadding = 0;
        contentInsetRight = Util.dipToPixel(context, DEFAULT_CONTENTINSET);

        paint = new Paint();
        paint.setColor(StatusBarUtil.getStatusBarColor());
    }

    /**
     * Binds the menu to this context and appends its view as a POSITION_END child. Title params
     * are recomputed even for a null menu, because a centered title's width depends on whether any
     * menu is shown.
     */
    public void addMenu(Menu menu) {
        if (menu != null) {
            menu.setContextRef(getContext());
            attachMenu(menu);
        }
        updateTitleLayoutParams();
    }

    private void addNavigationView(View child) {
        addChildWithPosition(child, LayoutParams.POSITION_END);
    }

    /**
     * Reuses the child's own LayoutParams when they are already of this class, otherwise converts
     * them, then stamps the position before adding.
     */
    private void addChildWithPosition(View child, int position) {
        LayoutParams lp;
        final ViewGroup.LayoutParams vlp = child.getLayoutParams();
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }
        lp.layoutPosition = position;
        addView(child, lp);
    }

    private void attachMenu(Menu menu) {
        attachMenuAt(menu, LayoutParams.POSITION_END);
    }

    /**
     * Skips a menu whose view is null or already a child of this bar, so adding the same menu
     * twice does not duplicate it in menuViews. A zero margin from the menu leaves the existing
     * layout margin in place.
     */
    private void attachMenuAt(Menu menu, int position) {
        View button = menu.getMenuView();
        if (button != null && !isChildAttached(button)) {
            LayoutParams lp;
            final ViewGroup.LayoutParams vlp = button.getLayoutParams();
            if (vlp == null) {
                lp = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(vlp)) {
                lp = generateLayoutParams(vlp);
            } else {
                lp = (LayoutParams) vlp;
            }
            lp.layoutPosition = position;
            if (menu.getLeftMargin() != 0) {
                lp.leftMargin = menu.getLeftMargin();
            }
            if (menu.getRightMargin() != 0) {
                lp.rightMargin = menu.getRightMargin();
            }
            if (menu.getTopMargin() != 0) {
                lp.topMargin = menu.getTopMargin();
            }
            if (menu.getBottomMargin() != 0) {
                lp.bottomMargin = menu.getBottomMargin();
            }
            addView(button, lp);
            menuViews.add(button);
        }
    }

    /**
     * Collects only visible POSITION_START children; POSITION_END views (navigation, menus, left
     * title) are placed separately in onLayout.
     */
    private void collectViewsByGravity(List<View> views, int gravity) {
        final int childCount = getChildCount();
        views.clear();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.layoutPosition == LayoutParams.POSITION_START && isChildVisible(child)
                    && getHorizontalGravity(lp.gravity) == gravity) {
                views.add(child);
            }
        }
    }

    /**
     * Returns a top measured inside the area below statusBarHeight; callers add statusBarHeight
     * back. Centered example: height 56 after the status bar, no padding, child 40 gives y = 8; a
     * topMargin of 12 raises y to 12; a bottomMargin of 12 leaves offset 8, so y drops by 4 to 4,
     * never below zero.
     */
    private int computeChildTop(View child) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final int childHeight = child.getMeasuredHeight();
        final int verticalGravity = getVerticalGravity(lp.gravity);
        switch (verticalGravity) {
            case Gravity.TOP:
                return getPaddingTop();
            case Gravity.BOTTOM:
                return getHeight() - getPaddingBottom() - childHeight - lp.bottomMargin - statusBarHeight;
        }
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int height = getHeight() - statusBarHeight;
        final int x = (height - paddingTop - paddingBottom - childHeight) / 2;
        int y = x;
        if (y < lp.topMargin) {
            y = lp.topMargin;
        } else {
            final int offset = height - paddingBottom - childHeight - y - paddingTop;
            if (offset < lp.bottomMargin) {
                y = Math.max(0, y - (lp.bottomMargin - offset));
            }
        }
        return paddingTop + y;
    }

    private boolean isChildAttached(View view) {
        return view != null && view.getParent() == this;
    }

    /**
     * Places a view from startPos and returns the next free left edge. With useBoth the larger of
     * contentInsetLeft and leftMargin is used, e.g. start 0, inset 39, margin 0, width 200 gives
     * 39..239 and returns 239 plus rightMargin. The right edge is clamped to endPos minus
     * rightMargin, but the return still adds the full measured width.
     */
    private int layoutStartView(View startView, int startPos, int endPos, boolean useBoth) {
        LayoutParams lp = (LayoutParams) startView.getLayoutParams();
        int leftPos = startPos;
        if (useBoth) {
            leftPos += Math.max(contentInsetLeft, lp.leftMargin);
        } else {
            leftPos += lp.leftMargin;
        }
        int top = computeChildTop(startView);
        int width = startView.getMeasuredWidth();
        int rightPos = leftPos + width;
        if (rightPos >= endPos) {
            rightPos = endPos - lp.rightMargin;
        }
        startView.layout(leftPos, top + statusBarHeight, rightPos, top + startView.getMeasuredHeight() + statusBarHeight);
        return (leftPos + (width + lp.rightMargin));
    }

    /**
     * Mirror of layoutStartView working leftwards from endPos; returns the new right limit, i.e.
     * rightPos minus width minus leftMargin.
     */
    private int layoutEndView(View endView, int startPos, int endPos, boolean useBoth) {
        LayoutParams lp = (LayoutParams) endView.getLayoutParams();
        int rightPos = endPos;
        if (useBoth) {
            rightPos -= Math.max(contentInsetRight, lp.rightMargin);
        } else {
            rightPos -= lp.rightMargin;
        }
        int top = computeChildTop(endView);
        int width = endView.getMeasuredWidth();
        int leftPos = rightPos - width;
        if (leftPos < startPos) {
            leftPos = lp.leftMargin + startPos;
        }
        endView.layout(leftPos, top + statusBarHeight, rightPos, top + endView.getMeasuredHeight() + statusBarHeight);
        return (rightPos - (width + lp.leftMargin));
    }

    /**
     * Unlike ViewGroup.measureChildWithMargins, every non-EXACTLY height becomes EXACTLY: AT_MOST
     * 200 with maxHeight 240 yields exactly 200, and UNSPECIFIED yields exactly maxHeight, so
     * wrap_content children are stretched to the available height.
     */
    private void measureChild(View child, int parentWidthSpec, int widthUsed, int parentHeightSpec, int heightUsed, int maxHeight) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(parentWidthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        final int heightSpecMode = MeasureSpec.getMode(childHeightSpec);
        // 非精确高度时限制在 maxHeight 以内
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            final int heightSize = heightSpecMode != MeasureSpec.UNSPECIFIED ? Math.min(MeasureSpec.getSize(childHeightSpec), maxHeight) : maxHeight;
            childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Drawn after the children so the strip covers them, and only when the cover is enabled, the
     * bar is immersive and the status bar is in dark-text mode.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawStatusCover && immersive) {
            if (StatusBarUtil.isDarkTextMode()) {
                canvas.drawRect(0, 0, getRight(), statusBarHeight, paint);
            }
        }
    }

    public ArrayList<View> getMenu() {
        return menuViews;
    }

    public View getNavigation() {
        return navigationView;
    }

    /**
     * Returns null when the navigation view is a TextView or absent.
     */
    public Drawable getNavigationIcon() {
        if (navigationView != null && navigationView instanceof ImageView) {
            final ImageView imageView = (ImageView) navigationView;
            return imageView.getDrawable();
        }
        return null;
    }

    public View getNavigationView() {
        return navigationView;
    }

    public CharSequence getTitle() {
        return title;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Keeps gravity and layoutPosition only when converting this class's own params; other sources
     * get gravity 0, which later resolves to LEFT and CENTER_VERTICAL, and POSITION_START.
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof LayoutParams) {
            LayoutParams lp = new LayoutParams((MarginLayoutParams) layoutParams);
            lp.gravity = ((LayoutParams) layoutParams).gravity;
            lp.layoutPosition = ((LayoutParams) layoutParams).layoutPosition;
            return lp;
        } else if (layoutParams instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) layoutParams);
        }
        return new LayoutParams(layoutParams);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * START and END reduce to LEFT and RIGHT under the mask; any other value, including 0, falls
     * back to LEFT, so every POSITION_START child lands in one of the three gravity passes.
     */
    @SuppressLint("RtlHardcoded")
    private int getHorizontalGravity(int gravity) {
        final int hGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (hGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.CENTER_HORIZONTAL:
                return hGravity;
        }
        return Gravity.LEFT;
    }

    /**
     * Values with no vertical bits, or with fill bits, resolve to defaultGravity's
     * CENTER_VERTICAL.
     */
    private int getVerticalGravity(int gravity) {
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (verticalGravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
            case Gravity.CENTER_VERTICAL:
                return verticalGravity;
        }
        return defaultGravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private int getHorizontalMargins(View view) {
        final MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    private int getVerticalMargins(View view) {
        final MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;
    }

    /**
     * Negative margins count as zero, so the centered group never shrinks below its measured
     * widths.
     */
    private int getGroupWidth(List<View> views) {
        int width = 0;
        final int count = views.size();
        for (int i = 0; i < count; i++) {
            final View v = views.get(i);
            final MarginLayoutParams lp = (LayoutParams) v.getLayoutParams();
            final int l = lp.leftMargin;
            final int r = lp.rightMargin;
            width += Math.max(0, l) + v.getMeasuredWidth() + Math.max(0, r);
        }
        return width;
    }

    /**
     * Counts only attached menu views that are fully VISIBLE; INVISIBLE ones pass isChildVisible
     * but not the second check.
     */
    public boolean isHasShownMenus() {
        boolean hasShown = false;
        for (View view : menuViews) {
            if (isChildVisible(view)
                    && view.getVisibility() == VISIBLE) {
                hasShown = true;
                break;
            }
        }
        return hasShown;
    }

    /**
     * Places the explicitly tracked views first, narrowing start and end, then fills the remaining
     * span with POSITION_START children by gravity: left, then right, then centered.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    protected void onLayout(boolean changed, int leftPos, int topPos, int rightPos, int bottomPos) {
        final int width = getWidth();
        int start;
        int hStart = getPaddingLeft();
        int hEnd = getPaddingRight();
        int contentEnd = width - hEnd;
        int end = contentEnd;
        // The navigation view ignores contentInsetLeft, starting right at the left padding.
        if (isChildVisible(navigationView)) {
            start = layoutStartView(navigationView, hStart, contentEnd, false);
        } else {
            start = hStart;
        }
        // A left title gets the left inset only when there is no navigation view in front of it.
        if (isChildVisible(titleView) && !titleCenter) {
            start = layoutStartView(titleView, start, contentEnd, !isChildVisible(navigationView));
        }
        // Menu.resetMenuRightMargin is applied to the first visible menu only, just before it is
        // placed at the far right.
        if (!menuViews.isEmpty()) {
            boolean hasLayout = true;
            for (int i = 0; i < menuViews.size(); i++) {
                if (isChildVisible(menuViews.get(i))) {
                    if (hasLayout) {
                        Menu.resetMenuRightMargin(menuViews.get(i));
                        hasLayout = false;
                    }
                    end = layoutEndView(menuViews.get(i), start, end, false);
                }
            }
        }

        // Both clamps compare against absolute positions, so gravity children never start before
        // contentInsetLeft or end after contentEnd minus contentInsetRight.
        start = Math.max(start, contentInsetLeft);
        end = Math.min(end, contentEnd - contentInsetRight);

        collectViewsByGravity(gravityViews, Gravity.LEFT);

        int gravityCount = gravityViews.size();
        for (int i = 0; i < gravityCount; i++) {
            start = layoutStartView(gravityViews.get(i), start, end, false);
        }

        collectViewsByGravity(gravityViews, Gravity.RIGHT);

        gravityCount = gravityViews.size();
        for (int i = 0; i < gravityCount; i++) {
            end = layoutEndView(gravityViews.get(i), start, end, false);
        }

        // The centered group is centered on the whole padded width, not on the free span, then
        // shifted: width 1080, group 400 gives 340..740; a start of 400 moves it to 400, an end of
        // 700 moves it to 300. When both limits are crossed only the start rule applies.
        collectViewsByGravity(gravityViews, Gravity.CENTER_HORIZONTAL);
        int centerWidth = getGroupWidth(gravityViews);
        int centerLeft = hStart + (width - hStart - hEnd) / 2 - centerWidth / 2;
        int centerRight = centerLeft + centerWidth;

        if (centerLeft < start) {
            centerLeft = start;
        } else if (centerRight > end) {
            centerLeft -= (centerRight - end);
        }
        gravityCount = gravityViews.size();
        for (int i = 0; i < gravityCount; i++) {
            centerLeft = layoutStartView(gravityViews.get(i), centerLeft, end, false);
        }
        gravityViews.clear();
    }

    /**
     * Width adds up the navigation (at least the left inset), menus (at least the right inset),
     * title and other POSITION_START children, each measured with the width already used. Height
     * is the tallest child plus vertical margins and padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxHeight starts from statusBarHeight, and statusBarHeight is added again after
        // resolveSize unless the bar collapses.
        int maxHeight = statusBarHeight;
        int navWidth = 0;
        int contentWidth = 0;
        if (isChildVisible(navigationView)) {
            measureChild(navigationView, widthMeasureSpec, 0, heightMeasureSpec, 0, maxButtonHeight);
            navWidth = navigationView.getMeasuredWidth() + getHorizontalMargins(navigationView);
            maxHeight = Math.max(maxHeight, navigationView.getMeasuredHeight() + getVerticalMargins(navigationView));
        }
        contentWidth += Math.max(contentInsetLeft, navWidth);
        int endViewWidth = 0;
        if (!menuViews.isEmpty()) {
            for (View view : menuViews) {
                if (isChildVisible(view)) {
                    measureChild(view, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, maxButtonHeight);
                    endViewWidth += view.getMeasuredWidth() + getHorizontalMargins(view);
                    maxHeight = Math.max(maxHeight, view.getMeasuredHeight() + getVerticalMargins(view));
                }
            }
        }
        contentWidth += Math.max(contentInsetRight, endViewWidth);
        // Title params are refreshed on every measure because a centered title switches between
        // MATCH_PARENT and WRAP_CONTENT as menus appear or disappear.
        if (isChildVisible(titleView)) {
            updateTitleLayoutParams();
            measureChild(titleView, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, maxButtonHeight);
            final int titleWidth = titleView.getMeasuredWidth() + getHorizontalMargins(titleView);
            final int titleHeight = titleView.getMeasuredHeight() + getVerticalMargins(titleView);
            contentWidth += titleWidth;
            maxHeight = Math.max(maxHeight, titleHeight);
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            final LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp.layoutPosition == LayoutParams.POSITION_START && isChildVisible(view)) {
                // A centered title is POSITION_START but was already measured above, so it is
                // skipped here to avoid measuring and counting it twice.
                if (view == titleView && titleCenter) {
                    continue;
                }
                measureChild(view, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, maxButtonHeight);
                contentWidth += view.getMeasuredWidth() + getHorizontalMargins(view);
                maxHeight = Math.max(maxHeight, view.getMeasuredHeight() + getVerticalMargins(view));
            }
        }
        contentWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        int width = resolveSize(Math.max(contentWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        // Collapsing sets height to zero, dropping even the status bar area.
        if (!shouldCollapse()) {
            height += statusBarHeight;
        } else {
            height = 0;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Recolors the status bar strip, tints the navigation, title and menus with the theme title
     * color, then prefers an explicitly set background color over the theme drawable.
     */
    @Override
    public void onThemeChanged(boolean isTrue) {
        paint.setColor(StatusBarUtil.getStatusBarColor());
        setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_title_color));
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor);
        } else {
            setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        }
        invalidate();
    }

    /**
     * Stops tracking the menu view for layout, coloring and the shown-menus check, and detaches
     * it from the bar.
     */
    public void removeMenu(Menu menu) {
        if (menu != null && menuViews.contains(menu.getMenuView())) {
            menuViews.remove(menu.getMenuView());
            if (isChildAttached(menu.getMenuView())) {
                removeView(menu.getMenuView());
            }
        }
        // Title params depend on whether any menu remains shown, so they are refreshed before
        // relayout.
        updateTitleLayoutParams();
        requestLayout();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    /**
     * On the first non-null drawable an ImageView is created with the navigation paddings current
     * at that moment and added as POSITION_END; a null drawable detaches the view but keeps the
     * reference and clears its image.
     */
    private void setNavigationDrawable(Drawable i) {
        if (i != null) {
            if (navigationView == null) {
                navigationView = new ImageView(getContext());
                LayoutParams lp = generateDefaultLayoutParams();
                lp.gravity = Gravity.START;
                navigationView.setLayoutParams(lp);
                navigationView.setPadding(navPaddingLeft, navPaddingTop, navPaddingRight, navPaddingBottom);
                if (!isChildAttached(navigationView)) {
                    addNavigationView(navigationView);
                }
            }
        } else {
            if (navigationView != null && isChildAttached(navigationView)) {
                removeView(navigationView);
            }
        }
        if (navigationView != null) {
            ImageView img = (ImageView) navigationView;
            img.setImageDrawable(i);
        }
    }

    /**
     * Empty or null text detaches the title view; otherwise the view is created once and reused.
     * The title text is stored in either case.
     */
    private void setTitleInternal(CharSequence text, boolean center) {
        titleCenter = center;
        if (!TextUtils.isEmpty(text)) {
            if (titleView == null) {
                final Context context = getContext();
                titleView = new TextView(context);
                titleView.setSingleLine();
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setPadding(titlePadding, 0, titlePadding, 0);
                if (mTitleTextColor != null) {
                    titleView.setTextColor(mTitleTextColor);
                }
                // Must run after titleView is assigned, since setFakeBoldText does nothing while
                // titleView is null.
                setFakeBoldText(true);

            }
            // Params are set before addView so the view is added with the shared titleLayoutParams
            // rather than defaults.
            updateTitleLayoutParams();
            if (!isChildAttached(titleView)) {
                addView(titleView);
            }
        } else {
            if (titleView != null && isChildAttached(titleView)) {
                removeView(titleView);
            }
        }
        if (titleView != null) {
            titleView.setText(text);
        }
        title = text;
    }

    /**
     * A centered title is POSITION_START with CENTER gravity and fills the free middle span when
     * menus are shown, so its text ellipsizes instead of running under them. A left title is
     * POSITION_END, and its gravity stays as last set.
     */
    private void updateTitleLayoutParams() {
        if (titleLayoutParams == null) {
            titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        if (titleCenter) {
            titleLayoutParams.layoutPosition = LayoutParams.POSITION_START;
            titleLayoutParams.gravity = Gravity.CENTER;
            if (isHasShownMenus()) {
                titleLayoutParams.width = LayoutParams.MATCH_PARENT;
            } else {
                titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
            }
        } else {
            titleLayoutParams.layoutPosition = LayoutParams.POSITION_END;
            titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
        }
        if (titleView != null) {
            titleView.setLayoutParams(titleLayoutParams);
        }
    }

    /**
     * Collapses only when enabled and no visible child has a positive measured size; it relies on
     * the measurements just taken in onMeasure.
     */
    private boolean shouldCollapse() {
        if (!collapsible) {
            return false;
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (isChildVisible(child) && child.getMeasuredWidth() > 0 && child.getMeasuredHeight() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A view counts only while it is a direct child of this bar and not GONE, so a detached
     * navigation or title view is ignored.
     */
    private boolean isChildVisible(View child) {
        return (child != null && child.getParent() == this && child.getVisibility() != GONE);
    }

    public void enableDrawStatusCover(boolean enable) {
        drawStatusCover = enable;
        invalidate();
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(backgroundColor);
    }

    public void setCollapsible(boolean enable) {
        collapsible = enable;
        requestLayout();
    }

    /**
     * Also stores the color as the title color, so a title created later picks it up. Menu
     * TextViews are matched before ImageViews, and ITitlebarMenu only when a view is neither.
     */
    public void setColorFilter(@ColorInt int color) {
        if (navigationIconDrawable != null) {
            navigationIconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (navigationView instanceof ImageView) {
            ((ImageView) navigationView).setColorFilter(color);
        }
        setTitleColor(color);
        if (navigationView instanceof ImageView) {
            ((ImageView) navigationView).setColorFilter(color);
        } else if (navigationView instanceof TextView) {
            ((TextView) navigationView).setTextColor(color);
        }
        setTitleColor(color);
        if (getMenu() != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                View view = getMenu().get(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color);
                } else if (view instanceof ITitlebarMenu) {
                    ((ITitlebarMenu) view).setColorFilter(color);
                }
            }
        }
    }

    /**
     * Pixels; no relayout is requested, so the value takes effect on the next measure and layout.
     */
    public void setContentInsetLeft(int contentInsetLeft) {
        this.contentInsetLeft = contentInsetLeft;
    }

    public void setContentInsetRight(int contentInsetRight) {
        this.contentInsetRight = contentInsetRight;
    }

    public void setFakeBoldText(boolean fakeBoldText) {
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(fakeBoldText);
        }
    }

    /**
     * Only updates statusBarHeight; no relayout is requested here, so call it before the bar is
     * measured.
     */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
        if(immersive){
            statusBarHeight = Util.getStatusBarHeight();
        }else{
            statusBarHeight = 0;
        }
    }

    /**
     * Read only when a navigation view is created, so call these before setNavigationIcon or
     * setNavigationText.
     */
    public void setNavHorizontalPadding(int left, int right) {
        navPaddingLeft = left;
        navPaddingRight = right;
    }

    public void setNavVerticalPadding(int top, int bottom) {
        navPaddingTop = top;
        navPaddingBottom = bottom;
    }

    /**
     * The drawable is also kept in navigationIconDrawable so setColorFilter can tint it directly.
     */
    public void setNavigationIcon(int id) {
        navigationIconDrawable = getContext().getResources().getDrawable(id);
        setNavigationDrawable(navigationIconDrawable);
    }

    public void setNavigationIconDefault() {
        Drawable defaultDrawable = getContext().getResources().getDrawable(R.drawable.titlebar_navi_back_icon);
        setNavigationDrawable(defaultDrawable);
    }

    /**
     * Has an effect only once a navigation view exists; a null listener also clears its
     * background.
     */
    public void setNavigationOnClickListener(OnClickListener listener) {
        if (navigationView != null) {
            navigationView.setOnClickListener(listener);
            if (listener == null) {
                navigationView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Replaces a non-TextView navigation view with a TextView that has default params and current
     * paddings. titleSize goes through TextView.setTextSize(float), so it is in sp.
     */
    public void setNavigationText(Typeface tf, String title, int titleSize, int titleColor) {
        if (!(navigationView instanceof TextView)) {
            if (navigationView != null && isChildAttached(navigationView)) {
                removeView(navigationView);
            }
            navigationView = new TextView(getContext());
            LayoutParams lp = generateDefaultLayoutParams();
            navigationView.setLayoutParams(lp);
            ((TextView) navigationView).setGravity(Gravity.CENTER);
            navigationView.setPadding(navPaddingLeft, navPaddingTop, navPaddingRight, navPaddingBottom);
            if (!isChildAttached(navigationView)) {
                addNavigationView(navigationView);
            }
        } else {
            if (!isChildAttached(navigationView)) {
                addNavigationView(navigationView);
            }
        }
        if (navigationView != null) {
            ((TextView) navigationView).setTypeface(tf);
            ((TextView) navigationView).setText(title);
            ((TextView) navigationView).setTextColor(titleColor);
            ((TextView) navigationView).setTextSize(titleSize);
        }
    }

    public void setStatusBarColor(@ColorInt int statusBarColor){
        paint.setColor(statusBarColor);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * The plain setter always centers the title; use setTitleLeft for the left placement.
     */
    public void setTitle(CharSequence text) {
        setTitleCenter(text);
    }

    public void setTitleCenter(int resId) {
        setTitleCenter(getContext().getText(resId));
    }

    public void setTitleCenter(CharSequence text) {
        setTitleInternal(text, true);
    }

    public void setTitleColor(@ColorInt int color) {
        mTitleTextColor = ColorStateList.valueOf(color);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTitleColor(ColorStateList colorStateList) {
        mTitleTextColor = colorStateList;
        if (titleView != null) {
            titleView.setTextColor(colorStateList);
        }
    }

    public void setTitleLeft(CharSequence text) {
        setTitleInternal(text, false);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        if (titleView != null) {
            titleView.setOnClickListener(listener);
            if (listener == null) {
                titleView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Same as setTitleOnClickListener, except that a null listener leaves the title's background
     * untouched.
     */
    public void setTitleOnClickListenerWithoutWaterWave(OnClickListener listener) {
        if (titleView != null) {
            titleView.setOnClickListener(listener);
        }
    }

    public void setTitlePadding(int padding) {
        titlePadding = padding;
    }

    /**
     * Uses dip units, while the title is created at DEFAULT_TEXT_SIZE in sp.
     */
    public void setTitleSize(float size) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * Margin params plus a gravity and a layoutPosition that selects explicit placement (END) or
     * the gravity passes (START, the default).
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        static final int POSITION_START = 0;
        static final int POSITION_END = 1;
        int layoutPosition = POSITION_START;
        public int gravity = 0;

        /**
         * Reads layout_gravity from XML; missing gravity stays 0 and layoutPosition stays
         * POSITION_START.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.TitleBar_Layout);
            this.gravity = a.getInt(R.styleable.TitleBar_Layout_android_layout_gravity, 0);
            a.recycle();
        }

        void copyMargins(ViewGroup.MarginLayoutParams source) {
            leftMargin = source.leftMargin;
            topMargin = source.topMargin;
            rightMargin = source.rightMargin;
            bottomMargin = source.bottomMargin;
        }

        /**
         * Defaults gravity to START with CENTER_VERTICAL, matching the bar's defaultGravity.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        /**
         * Wraps width and matches the parent's height.
         */
        public LayoutParams(int gravity) {
            this(WRAP_CONTENT, MATCH_PARENT, gravity);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        /**
         * Copies margins from the source; gravity stays 0.
         */
        public LayoutParams(MarginLayoutParams source) {
            super(source);
            copyMargins(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

}
