package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflating a layout without a parent (for pop-up windows).
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static View inflateView(Context context, int layoutId) {
        // With no parent, the layout root's layout_* attributes are not applied; the caller sizes
        // the view itself.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflate(Context context, int layoutId) {
        return inflateView(context, layoutId);
    }

    public static View inflate(Context context, int layoutId, ViewGroup root) {
        // With a non-null root, the view is attached to it and root itself is returned.
        return LayoutInflater.from(context).inflate(layoutId, root);
    }
}
