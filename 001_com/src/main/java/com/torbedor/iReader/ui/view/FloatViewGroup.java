package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * The floating activity picture of a page (set up by GlobalDialogMgr). While the page scrolls it
 * slides half out to the right edge, and comes back when scrolling stops; the outside offset lifts
 * it above the page's bottom bar.
 */
public class FloatViewGroup extends FrameLayout {

    private static final long SLIDE_DURATION = 200;

    /**
     * Weak, so the picture does not keep a closed fragment alive; getFragment then returns null.
     */
    private WeakReference<BaseFragment> mFragmentRef;
    private boolean mScrolling;

    public FloatViewGroup(Context context) {
        super(context);
    }

    public FloatViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFragment(BaseFragment fragment) {
        mFragmentRef = new WeakReference<>(fragment);
    }

    public BaseFragment getFragment() {
        return mFragmentRef == null ? null : mFragmentRef.get();
    }

    /** Raises the picture by this many pixels from the bottom. */
    public void setOutsideOffset(int offset) {
        // Negative moves up: an offset of 120 lifts it 120 px. Only the translation changes; the
        // layout position stays.
        setTranslationY(-offset);
    }

    public void setScrolling(boolean scrolling) {
        // A repeated call with the same state does not restart the slide.
        if (mScrolling == scrolling) {
            return;
        }
        mScrolling = scrolling;
        // Before the first layout the width is 0, so 80 dp is used instead. A width of 160 px
        // slides out by 80 px.
        int width = getWidth() > 0 ? getWidth() : Util.dipToPixel(getContext(), 80);
        // Stops a slide still running, so the new one starts from where the picture is now.
        animate().cancel();
        animate().translationX(scrolling ? width / 2f : 0f).alpha(scrolling ? 0.5f : 1f).setDuration(SLIDE_DURATION).start();
    }

    public boolean isScrolling() {
        return mScrolling;
    }
}
