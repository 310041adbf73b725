/*
 * A FrameLayout for the main screen that treats its children in three bands, by index relative to
 * the first tab added with addTab. Children before it fill the area above a bottom tab strip of
 * tabHeight, the tab views share the strip's width equally, and children after the tabs are placed
 * by FrameLayout-style gravity. dispatchDraw paints the strip background and a top divider beneath
 * the children, then a status-bar band over them. Theme changes, tab background changes and
 * animation state feed that drawing through the shared paints, the background drawable and the
 * animating flag. A static helper also fetches book info and runs the returned command with
 * is_open_tts_direct set in its Data.
 */
package com.torbedor.iReader.View.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.OnAnimatingListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import reader.statusbar.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可绘制statusBar颜色的主tab layout
 */

public class NightAnimateMainTabFrameLayout extends FrameLayout implements OnThemeChangedListener, OnAnimatingListener {
    private Paint dividerPaint;
    private Paint shadowPaint;
    private Drawable background;
    /**
     * Height of the bottom tab strip. Measure, layout, drawing and touch interception all use it
     * as the strip's offset from the bottom.
     */
    private int tabHeight = 0;
    /**
     * Stays 0 unless the context is an ActivityBase with a transparent status bar, so elsewhere
     * dispatchDraw draws an empty band.
     */
    private int statusBarHeight;
    private Paint statusBarPaint;
    /**
     * Width of the zones at the tab strip's left and right ends where touches are intercepted.
     */
    private int edgeMargin;
    private int reserved;

    //tab view集合
    private ArrayList<View> tabViews;

    //有新tab加入，需重新测量与布局tab
    private boolean tabsChanged = false;

    /**
     * One-shot: it is cleared after it fires at the end of the next dispatchDraw.
     */
    private OnPostDrawListener postDrawListener;

    /**
     * Requests book info for bid and hands the response to handleBookInfo. When
     * Device.getNetType() returns -1, only a network error toast is shown. Event 5 carries the
     * response text and event 0 shows the network error, while other events are ignored. Any
     * exception while handling shows the open-error toast.
     */
    public static void openBookInfo(String bid) {
        if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        String url = URL.URL_BOOK_INFO + "bid=" + bid;
        url = URL.appendURLParam(url);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object resultObj) {
                switch (msgType) {
                    case 5:
                        try {
                            handleBookInfo((String) resultObj);
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.book_open_error));
                        }
                        break;
                    case 0:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        break;
                }
            }
        });
        ch.getUrlString(url);
    }

    /**
     * Needs code 0, and a missing code reads as -1 and fails. It then reads
     * body.buttonInfo[0].cmd, and a missing key throws JSONException, which openBookInfo turns
     * into the open-error toast. enableTtsDirect changes the command in place before its text is
     * passed on, so the flag is included.
     */
    private static void handleBookInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int ret = jsonObject.optInt("code", -1);
        if (ret != 0) {
            APP.showToast(APP.getString(R.string.book_open_error));
        } else {
            JSONObject bodyObj = jsonObject.getJSONObject("body");
            JSONArray buttonInfoArrObj = bodyObj.getJSONArray("buttonInfo");
            JSONObject bookInfoObj = buttonInfoArrObj.getJSONObject(0);
            JSONObject cmd = bookInfoObj.getJSONObject("cmd");
            enableTtsDirect(cmd);
            if (null != cmd) {
                PluginRely.invokeJavascriptActionDoCommend(cmd.toString());
            }
        }
    }

    /**
     * Changes the given command: when it has a Data key, is_open_tts_direct is set to true inside
     * that object. A failed put is ignored.
     */
    public static void enableTtsDirect(JSONObject cmd) {
        //在打开命令的Data中设置直接打开tts的标记
        if (null != cmd && cmd.has("Data")) {
            try {
                LOG.E("devlog", "开始设置直接打开tts标记位置！");
                JSONObject data = cmd.optJSONObject("Data");
                data.put("is_open_tts_direct", true);
            } catch (JSONException e) {
            }
        }
    }

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        init();
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean animating = false;

    /**
     * Reads the strip height and drawable through ThemeManager and converts the 10 dp edge margin
     * to pixels. The divider is a 1 px line.
     */
    private void init() {
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(APP.getResources().getColor(R.color.main_tab_top_divider_color));
        shadowPaint = new Paint();
        // Black at alpha round(255 times 0.6) = 153.
        shadowPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        tabHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.bookshelf_bottom_tab_height);
        background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
        edgeMargin = Util.dipToPixel(getResources(), 10);
        statusBarPaint = new Paint();
        if (getContext() instanceof ActivityBase) {//检测StatusBar是否沉浸，沉浸则高度为statusbar高度
            statusBarHeight = ((ActivityBase) getContext()).isTransparentStatusBarAble() ? Util.getStatusBarHeight() : 0;
        }
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The strip background spans the full width and the bottom tabHeight pixels, using the
        // size from the preceding measure pass.
        background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());

        final int childCount = getChildCount();

        int tabViewsSize = tabViews == null ? 0 : tabViews.size();

        // With no tabs, getTabView(0) is null and indexOfChild returns -1, so no child falls in
        // the first two bands and every child is placed by gravity.
        int indexOfTabView = indexOfChild(getTabView(0));

        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (null == child || child.getVisibility() == GONE) {
                continue;
            }
            // Children before the first tab go to the top-left corner at their measured size,
            // which onMeasure set to the full width and the height above the strip.
            if (i < indexOfTabView) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                continue;
            }
            if (i >= indexOfTabView && i < (indexOfTabView + tabViewsSize)) {
                // Tabs move only when the layout or the tab set changed, otherwise they keep their
                // last position.
                // For example, width 1080 with 4 tabs makes each tab 270 wide, and tab 2 spans 540
                // to 810.
                if (changed || tabsChanged) {
                    // Tabs sit on the bottom edge, and their slot comes from their order in the
                    // tab list, not from the child index.
                    int index = tabViews.indexOf(child);
                    child.layout(index * child.getMeasuredWidth(), getMeasuredHeight() - child.getMeasuredHeight(), (index + 1) * child.getMeasuredWidth(), getMeasuredHeight());
                }
                continue;
            }
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            int childLeft;
            int childTop;

            int gravity = lp.gravity;
            // -1 is FrameLayout's unset gravity, and such children go to the top-start corner.
            if (gravity == -1) {
                gravity = Gravity.TOP | Gravity.START;
            }

            final int absoluteGravity;
            // Before API 17 the horizontal position always resolves to left, while the vertical
            // gravity is still honored.
            if (Build.VERSION.SDK_INT >= 17)
                absoluteGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
            else {
                absoluteGravity = Gravity.TOP | Gravity.LEFT;
            }

            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Example: parentLeft 0, parentRight 1080 and width 400 give 340, shifted by
                    // leftMargin minus rightMargin.
                    childLeft = parentLeft + (parentRight - parentLeft - width) / 2 +
                            lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = parentRight - width - lp.rightMargin;
                    break;
                case Gravity.LEFT:
                default:
                    childLeft = parentLeft + lp.leftMargin;
            }

            switch (verticalGravity) {
                case Gravity.TOP:
                    childTop = parentTop + lp.topMargin;
                    break;
                case Gravity.CENTER_VERTICAL:
                    childTop = parentTop + (parentBottom - parentTop - height) / 2 +
                            lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                default:
                    childTop = parentTop + lp.topMargin;
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
        // Cleared only after layout, so onMeasure in the same pass still sees newly added tabs and
        // remeasures them.
        tabsChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int count = getChildCount();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View child;
        int tabViewsSize = tabViews == null ? 0 : tabViews.size();

        int indexOfTabView = indexOfChild(getTabView(0));

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (null == child || child.getVisibility() == GONE)
                continue;

            if (i < indexOfTabView) {
                // Content before the tabs gets exactly the full width and the height above the
                // strip, for example 1920 - 150 = 1770.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - tabHeight, MeasureSpec.EXACTLY));
                continue;
            }

            if (i >= indexOfTabView && i < (indexOfTabView + tabViewsSize)) {
                if (getMeasuredWidth() == width && !tabsChanged) {//宽度未变且tab未变时不重新测量tab
                    continue;
                }
                // Each tab gets the integer share of the width. 1080 over 4 gives 270, while 1080
                // over 7 gives 154 and leaves 2 px unused at the right.
                child.measure(MeasureSpec.makeMeasureSpec(width / tabViewsSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
                continue;
            }

            // Children after the tabs get the normal FrameLayout measurement against the full
            // size, without regard to the strip.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Appends to the tab list and to the children, and marks the tabs for remeasure and relayout.
     * Tab order across the strip follows the order of these calls.
     */
    public void addTab(View tab) {
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }
        tabViews.add(tab);
        tabsChanged = true;
        addView(tab);
    }

    public int getTabCount() {
        return tabViews == null ? 0 : tabViews.size();
    }

    public View getTabView(int index) {
        // Returns null when there is no list or the index is past the end.
        if (tabViews == null || index >= tabViews.size()) return null;
        return tabViews.get(index);
    }

    public ArrayList<View> getTabViews() {
        return tabViews;
    }

    /**
     * detachViewFromParent, addViewInLayout and attachViewToParent are protected in ViewGroup.
     * These overrides only make them public and keep the superclass behavior.
     */
    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        //先绘制tab背景与分割线
        if (null != background)
            background.draw(canvas);

        // The divider runs along the strip's top edge after the background and before the
        // children, so a child over that line covers it.
        canvas.drawLine(0, getHeight() - tabHeight, getWidth(), getHeight() - tabHeight, dividerPaint);

        super.dispatchDraw(canvas);

        // Drawn after the children so the band stays above content under it. Its color comes from
        // setTabBackground or onThemeChanged, and before either call the Paint's default color is
        // used.
        canvas.drawRect(0, 0, getRight(), statusBarHeight, statusBarPaint);

        if (null != postDrawListener) {
            postDrawListener.onPostDraw();
            postDrawListener = null;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public interface OnPostDrawListener {
        void onPostDraw();
    }

    public void setPostDrawListener(OnPostDrawListener postDrawListener) {
        this.postDrawListener = postDrawListener;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // While animating, child invalidations are not passed up to the parent.
        if (animating) return null;
        return super.invalidateChildInParent(location, dirty);
    }

    public void setTabBackground(Drawable background) {
        this.background = background;
        if (background instanceof ColorDrawable) {//只在颜色的drawable进行bound计算
            background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        }
        statusBarPaint.setColor(StatusBarUtil.getStatusBarColor());
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onAnimating(boolean on) {
        animating = on;
        // When the animation ends, the first child and this view are redrawn on the next animation
        // frame to catch up on invalidations dropped meanwhile.
        if (!on) {
            if (getChildCount() > 0) {
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截tab栏左右边缘区域的触摸
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Example: width 1080 and a 30 px margin intercept strip touches with x under 30 or over
        // 1050, so the tab views never receive them.
        if (y > getHeight() - tabHeight && (x < edgeMargin || x > (getWidth() - edgeMargin))) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void onThemeChanged(boolean colorMode) {
        // Reloads the themed strip drawable and sets its bounds from the current measured size,
        // because onLayout may not run again before the next draw.
        background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
        background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        statusBarPaint.setColor(StatusBarUtil.getStatusBarColor());
        invalidate();
    }
}
