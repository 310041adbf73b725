/*
 * Shows titles in its own centered TextView rather than the base Toolbar title, since neither
 * setTitle override calls super, and can extend under the status bar. Each constructor runs the
 * base constructor first and then initViews, which builds the status bar paint and the title view.
 * Any title set before that point is parked in pendingTitle. setStatusBarEnabled grows the layout
 * height and top padding by the status bar height, and dispatchDraw fills that strip with paint
 * after the children are drawn. onThemeChanged re-reads the status bar color, the theme title
 * color and the background, and pushes the colors through tintIcons.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

import reader.statusbar.StatusBarUtil;

public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    /**
     * Whether the bar extends under the status bar; setStatusBarEnabled compares against it so the
     * height changes only on a real switch, and dispatchDraw checks it before filling the strip.
     */
    private boolean statusBarEnabled;
    /**
     * Status bar height in px currently added to the layout height and top padding, 0 while
     * disabled; setStatusBarEnabled subtracts this value, so it must equal what was added.
     */
    private int statusBarHeight;

    /**
     * Fill for the status bar strip, colored from StatusBarUtil at init and on theme change, or by
     * setPaintColor.
     */
    private Paint paint;
    private TextView titleView;
    // Set by the base constructor's setTitle, before titleView exists; no initializer, so it is kept.
    private CharSequence pendingTitle;
    /**
     * Built once by updateTitleLayout and reused afterwards; setCenterTitle edits its gravity
     * directly, so it relies on the constructor having created it.
     */
    private LayoutParams titleLayoutParams;
    /**
     * Once setCustomBackground has run, onThemeChanged reuses customBackground instead of the
     * theme title bar background; nothing in this class sets the flag back to false.
     */
    private boolean backgroundCustomized;
    private Drawable customBackground;

    /**
     * Lets callers suppress the status bar fill even while statusBarEnabled is on.
     */
    private boolean drawEnabled = true;

    public ZYToolbar(Context context) {
        super(context);
        initViews(context, null);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Title defaults are one line, ellipsized at the end, 18dp and centered; the layout params are
     * set before addView so the first layout already uses the menu-dependent width.
     */
    private void createTitleView() {
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColorStateList(R.color.color_text));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Shows the title the base constructor may have passed to setTitle before this view
        // existed.
        titleView.setText(pendingTitle);
        updateTitleLayout();
        addView(titleView);
    }

    /**
     * Runs in every constructor after super returns; neither context nor attrs is read here.
     */
    private void initViews(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(StatusBarUtil.getStatusBarColor());
        createTitleView();
    }

    private boolean hasVisibleMenuItems() {
        Menu menu = getMenu();
        return menu.hasVisibleItems();
    }

    /**
     * With visible menu items the title spans the bar (MATCH_PARENT) and centers its text inside;
     * without them it wraps its text and the CENTER gravity of the params places it mid-bar. In
     * this class it is re-run only on title changes, not when the menu changes.
     */
    private void updateTitleLayout() {
        if (titleLayoutParams == null) {
            titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;
        }
        if (hasVisibleMenuItems()) {
            titleLayoutParams.width = LayoutParams.MATCH_PARENT;
        } else {
            titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
        }
        titleView.setLayoutParams(titleLayoutParams);
    }

    /** The title stands in the middle of the bar (true, as built) or at its start. */
    public void setCenterTitle(boolean center) {
        // Gravity goes on the layout params, which place the view, and on the TextView, which
        // places the text inside it; START|CENTER_VERTICAL keeps the title vertically centered.
        int gravity = center ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL);
        titleLayoutParams.gravity = gravity;
        titleView.setGravity(gravity);
        titleView.setLayoutParams(titleLayoutParams);
    }

    /** The centered title (the text of setTitle). */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Centered box 200dp wide and as tall as the general title bar dimension.
     */
    public void addCenterView(View view) {
        int height = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        LayoutParams params = new LayoutParams(Util.dipToPixel(getContext(), 200), height);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        addView(view, params);
    }

    /**
     * Square of the title bar height pinned to the absolute right edge, since RIGHT does not flip
     * in right-to-left layouts the way END does.
     */
    public void addEndView(View view) {
        int height = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        LayoutParams params = new LayoutParams(height, height);
        params.gravity = Gravity.RIGHT;
        view.setLayoutParams(params);
        addView(view, params);
    }

    public void addViewWithParams(View view, LayoutParams params) {
        view.setLayoutParams(params);
        addView(view, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the rectangle paints over anything reaching into the top
        // padding.
        super.dispatchDraw(canvas);
        // Paint the status bar area when the toolbar extends under it
        if (drawEnabled && statusBarEnabled && (StatusBarUtil.isDarkTextMode() || forceDraw)) {
            // Fills the full width from the top down to statusBarHeight; forceDraw allows this
            // even when dark-text mode is off.
            canvas.drawRect(0, 0, getRight(), statusBarHeight, paint);
        }
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
        // Redraws so the strip appears or disappears at once.
        invalidate();
    }

    private boolean forceDraw;

    /**
     * Does not invalidate, so the new value takes effect on the next draw.
     */
    public void setForceDraw(boolean forceDraw) {
        this.forceDraw = forceDraw;
    }

    private Drawable savedNavIcon;

    @Override
    public Drawable getNavigationIcon() {
        return super.getNavigationIcon();
    }

    /**
     * Recolors the bar with one SRC_ATOP color: the navigation icon (mutated first so the tint
     * stays on this instance), the title through setTitleTextColor, every menu icon, then child
     * TextViews, titleView among them, and ITitlebarMenu children.
     */
    public void tintIcons(@ColorInt int iconColor) {
        Drawable icon = getNavigationIcon();
        savedNavIcon = icon;
        if (icon != null) {
            icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        setTitleTextColor(iconColor);
        Menu menu = getMenu();
        if (menu != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                MenuItem menuItem = getMenu().getItem(i);
                Drawable drawable = menuItem.getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(iconColor);
                } else if (child instanceof ITitlebarMenu) {
                    ((ITitlebarMenu) child).setColorFilter(iconColor);
                }
            }
        }
    }

    /**
     * Changes the strip color without invalidating; it shows on the next draw.
     */
    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setStatusBarEnabled(boolean enabled) {
        // Passing the current value returns early, so the status bar height is never added twice.
        if (statusBarEnabled == enabled) {
            return;
        }
        statusBarEnabled = enabled;
        int previousStatusBarHeight = statusBarHeight;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (statusBarEnabled) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        // The previous status bar height is taken off and the new one added, so turning it off
        // shrinks the height back. Layout params must already be set.
        lp.height = lp.height - previousStatusBarHeight + statusBarHeight;
        setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * Does nothing when passed true; when passed false it sets the height to the status bar height
     * alone (0 while disabled), dropping any other height, and pads the top by the same amount.
     */
    public void updateStatusBarPadding(boolean enabled) {
        if (enabled) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (statusBarEnabled) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        lp.height = statusBarHeight;
        setPadding(0, statusBarHeight, 0, 0);
    }

    public void setTitleBold(boolean fakeBold) {
        if (titleView != null) {
            // Fake bold goes on the title's TextPaint and shows when the title next redraws.
            TextPaint paint = titleView.getPaint();
            paint.setFakeBoldText(fakeBold);
        }
    }

    /**
     * Keeps the drawable and marks the background as custom, so onThemeChanged reapplies it
     * instead of the theme title bar background.
     */
    public void setCustomBackground(Drawable background) {
        customBackground = background;
        backgroundCustomized = true;
        setBackgroundDrawable(backgroundCustomized == false ? ThemeUtil.getTitleBarBackground() : background);
    }

    @Override
    public void onThemeChanged(boolean isDark) {
        // Order: status bar color, then icon and text tint from theme_title_color, then the
        // background, then one invalidate for all of them.
        paint.setColor(StatusBarUtil.getStatusBarColor());
        int iconColor = ThemeManager.getInstance().getColor(R.color.theme_title_color);
        tintIcons(iconColor);
        setBackgroundDrawable(backgroundCustomized ? customBackground : ThemeUtil.getTitleBarBackground());
        invalidate();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The base constructor can call this before initViews runs, while titleView is still null;
        // the title is then shown once titleView is created.
        if (titleView == null) {
            pendingTitle = title;
            return;
        }
        // Recomputes the title width, because menu items may have become visible since the last
        // title was set.
        updateTitleLayout();
        titleView.setText(title);
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // Applied to both the base title and titleView; titleView is still null while the base
        // constructor runs.
        super.setTitleTextAppearance(context, resId);
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        // Same guard as setTitleTextAppearance; the color also reaches titleView, which tintIcons
        // relies on.
        super.setTitleTextColor(color);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string resource and shows it in titleView, which must already exist.
        updateTitleLayout();
        titleView.setText(getResources().getText(resId));
    }
}
