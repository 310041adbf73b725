package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer that cover fragments are shown in, on top of the activity's own content (child 0).
 * FragmentViewContainer adds the swipe-to-close gesture.
 */
public abstract class FragmentContainer extends FrameLayout {

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Closes every cover fragment but the lowest one. */
    public abstract void returnToRoot();

    /** Closes the top cover fragment with its animation; false when there is none. */
    public abstract boolean closeTopFragment();

    public abstract void setScrollRightEnabled(boolean enabled);

    public abstract void setEdgeSwipeEnabled(boolean enabled);

    /**
     * In milliseconds; the default open slide of a cover page uses it too.
     */
    public abstract int getAnimDuration();
}
