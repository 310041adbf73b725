package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-size frame around a fragment's view, so a page can be placed in any container (pager,
 * tab layout, cover layer) without knowing its layout params.
 */
public class FragmentViewWrapper extends FrameLayout {

    public FragmentViewWrapper(Context context) {
        super(context);
        // Only this constructor fills the parent; the XML one takes its params from the layout.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FragmentViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the view into a new wrapper; a view that already is a wrapper is returned as it is.
     * The view must have no parent.
     */
    public static ViewGroup wrap(View view) {
        if (view instanceof FragmentViewWrapper) {
            return (ViewGroup) view;
        }
        FragmentViewWrapper wrapper = new FragmentViewWrapper(view.getContext());
        // The view keeps its own layout params inside the wrapper; a view without any fills the
        // wrapper.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        wrapper.addView(view, params);
        return wrapper;
    }
}
