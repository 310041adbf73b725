package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.tools.ScreenUtil;

/**
 * A pop-up window laid over a screen by WindowControl: a title area at the top, a bottom area and
 * an optional body in between, all filled by the subclass in {@link #build(int)}. A touch outside
 * them closes the window. Closing plays {@link #onCloseAnimation()} (nothing here) and then takes
 * the window off the screen.
 */
public class AbsWindow extends RelativeLayout {

    /** Whether the screen behind is immersive (no system bars). */
    public boolean isImmersive;
    /**
     * The window lays its content up to the top (noPaddingTop) or the bottom (noPaddingBottom)
     * edge itself; otherwise an immersive window keeps its content out of the screen's insets
     * there (status bar and cutout at the top, the bottom inset below).
     */
    public boolean noPaddingTop;
    public boolean noPaddingBottom;

    protected LayoutInflater mInflater;
    protected LinearLayout mTitleBarLayout;
    protected LinearLayout mButtomLayout;
    protected LinearLayout mBodyLayout;
    protected ListenerWindowStatus mListenerWindowStatus;
    protected boolean mEnableAnimation;
    /**
     * Set by close and closeWithoutAnimation and reset only by onOpen, so a reopened window can
     * close again.
     */
    protected boolean mIsClosing;
    private WindowControl mWindowControl;

    public AbsWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is managed only for an immersive window. A window that is not immersive keeps
        // whatever padding it was given.
        if (isImmersive) {
            int[] insets = ScreenUtil.getInsets();
            // insets[1] and insets[3] are taken as the top and bottom. The top takes the larger of
            // the inset and the status bar: an inset of 80 and a bar of 72 give 80.
            int top = noPaddingTop ? 0 : Math.max(insets[1], ScreenUtil.getStatusBarHeight());
            int bottom = noPaddingBottom ? 0 : insets[3];
            // Set only on a change, because setPadding requests another layout. Setting it on
            // every measure would keep requesting layouts.
            if (getPaddingTop() != top || getPaddingBottom() != bottom) {
                setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs from every constructor, before any subclass fields are initialised, so an override must
     * not rely on them.
     */
    protected void init(Context context) {
        mInflater = LayoutInflater.from(context);

        mTitleBarLayout = new LinearLayout(context);
        mTitleBarLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Child order is title, body, bottom. Later areas draw above earlier ones, and addRoot
        // views come after all three.
        addView(mTitleBarLayout, titleParams);

        mBodyLayout = new LinearLayout(context);
        mBodyLayout.setOrientation(LinearLayout.VERTICAL);
        mBodyLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Centred by default; setBodyGravity moves it.
        addView(mBodyLayout, bodyParams);

        mButtomLayout = new LinearLayout(context);
        mButtomLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mButtomLayout, bottomParams);
    }

    /**
     * Fills the window; style is the id it is shown under (or the subclass's own style value).
     */
    public void build(int style) {
        // A subclass that overrides build calls super to keep the bottom background.
        addBottomBackground();
    }

    /** Sets the background of the bottom area; a window that paints its own overrides this. */
    protected void addBottomBackground() {
    }

    public void addTitleBar(View view, ViewGroup.LayoutParams params) {
        mTitleBarLayout.addView(view, params);
    }

    public void addTitleBar(View view) {
        mTitleBarLayout.addView(view);
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view);
    }

    public void addButtom(View view, int index) {
        mButtomLayout.addView(view, index);
    }

    public void addButtom(View view, ViewGroup.LayoutParams params) {
        mButtomLayout.addView(view, params);
    }

    /** Adds a view to the window itself, outside the title, body and bottom areas. */
    public void addRoot(View view) {
        // The view lies above the three areas but is not counted by contains(). A touch on it that
        // it does not consume therefore closes the window.
        addView(view);
    }

    public void addRoot(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    public void setBodyView(View view) {
        // Replaces any previous body view. Null just empties the body.
        mBodyLayout.removeAllViews();
        if (view != null) {
            mBodyLayout.addView(view);
        }
    }

    public void setBodyGravity(int gravity) {
        // The cast relies on the RelativeLayout params set in init. All three vertical rules are
        // cleared first so that only one applies.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBodyLayout.getLayoutParams();
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Only the vertical part picks the rule; the full gravity also goes to the body's own
        // children. Gravity.TOP | CENTER_HORIZONTAL aligns the body to the top and centres its
        // children across.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        mBodyLayout.setLayoutParams(params);
        mBodyLayout.setGravity(gravity);
    }

    public void setButtomBackground(int resId) {
        mButtomLayout.setBackgroundResource(resId);
    }

    public View getBottomView() {
        return mButtomLayout;
    }

    public View getTopView() {
        return mTitleBarLayout;
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    public void disableAnimation() {
        mEnableAnimation = false;
    }

    public boolean isAnimationEnabled() {
        return mEnableAnimation;
    }

    public void enableFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void disableFocus() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public ListenerWindowStatus getListenerWindowStatus() {
        return mListenerWindowStatus;
    }

    void setWindowControl(WindowControl control) {
        mWindowControl = control;
    }

    /** Called once the window is on the screen, before its enter animation. */
    public void onOpen() {
        // Clears the closing flag, so close works again after a reopen.
        mIsClosing = false;
    }

    public void onEnterAnimation() {
    }

    /**
     * Plays the closing animation; the window is taken off when it ends. Here nothing is played,
     * so the window goes at once.
     */
    public void onCloseAnimation() {
        onCloseFinish();
    }

    /** Ends the closing: the window leaves the screen and its listener is told. */
    protected void onCloseFinish() {
        // The window is removed from whatever ViewGroup holds it, then WindowControl is told, then
        // the listener, in that order.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        // A window never shown through WindowControl has no control, and only the removal and the
        // listener apply.
        if (mWindowControl != null) {
            mWindowControl.onWindowClosed(this);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }

    public void close() {
        // Repeat calls are ignored while a close is under way, so the finish runs only once per
        // close.
        if (mIsClosing) {
            return;
        }
        mIsClosing = true;
        // Without animation, the window skips onCloseAnimation and finishes at once.
        if (mEnableAnimation) {
            onCloseAnimation();
        } else {
            onCloseFinish();
        }
    }

    public void closeWithoutAnimation() {
        // Returns only when the window is both detached and closing. A window still on screen in
        // an animated close is finished at once.
        if (getParent() == null && mIsClosing) {
            return;
        }
        mIsClosing = true;
        // Clears the animations of the window and its title and bottom areas before removing it.
        clearAnimation();
        mTitleBarLayout.clearAnimation();
        mButtomLayout.clearAnimation();
        onCloseFinish();
    }

    public boolean isClosing() {
        return mIsClosing;
    }

    /**
     * Whether the point (in this window's coordinates) falls on the window's content; a touch
     * elsewhere closes the window.
     */
    public boolean contains(float x, float y) {
        // Only the title, bottom and body areas count as content.
        return hitChild(mTitleBarLayout, x, y) || hitChild(mButtomLayout, x, y) || hitChild(mBodyLayout, x, y);
    }

    private static boolean hitChild(View view, float x, float y) {
        // Empty or hidden areas do not count. Child bounds are in this window's coordinates, so a
        // body at top 300 and bottom 500 takes y = 300 to 499.
        return view != null && view.getVisibility() == VISIBLE && view.getHeight() > 0
                && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event outside the content closes the window, and that event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) {
            close();
            return true;
        }
        // Always returns true, so touches never reach the screen beneath the window.
        super.onTouchEvent(event);
        return true;
    }
}
