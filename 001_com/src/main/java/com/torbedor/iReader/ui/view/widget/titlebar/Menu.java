package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A menu button of a TitleBar. The bar hands it its context (held weakly) and asks for the view
 * in getMenuView; margins of 0 keep the view's own margins.
 */
public abstract class Menu<T extends View> {

    /** A tap on the menu's button. */
    public interface OnMenuItemListener {
        void onMenuItemClick(View view);
    }

    /**
     * Held weakly so that a menu kept beyond its screen does not keep that screen's context alive.
     */
    protected WeakReference<Context> mContextRef;
    protected T mView;
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;

    /**
     * Null clears the reference, so a menu whose view is not built yet returns null from
     * getMenuView.
     */
    public void setContextRef(Context context) {
        mContextRef = context == null ? null : new WeakReference<>(context);
    }

    /** The button; subclasses build it on first use. */
    public abstract T getMenuView();

    /**
     * A value of 0 keeps the view's own margin on that side.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        mLeftMargin = left;
        mTopMargin = top;
        mRightMargin = right;
        mBottomMargin = bottom;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public int getRightMargin() {
        return mRightMargin;
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    /** The last menu button sits at the bar's edge: its right margin is cleared. */
    public static void resetMenuRightMargin(View view) {
        // Only margin-capable layout params are changed. A null view, or params without margins,
        // are left as they are.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = 0;
        }
    }
}
