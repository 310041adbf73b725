package com.telrono.advlib.__remote__.ui.banner.render.view.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.telrono.advlib.__remote__.ui.elements.ElementIds;

/**
 * Finds views in a rendered ad.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** The index-th view (0 first, depth first) with the id under root, root included; null if none. */
    public static View find(View root, int id, int index) {
        // A one-element array lets the whole recursion share one countdown; e.g. index 1 skips the
        // first match and returns the second.
        int[] left = {index};
        return find(root, id, left);
    }

    private static View find(View view, int id, int[] left) {
        if (view == null) {
            return null;
        }
        // Pre-order, so a group counts before its children.
        if (view.getId() == id) {
            if (left[0] == 0) {
                return view;
            }
            left[0]--;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root of the rendered ad the view is part of (id AD_VIEW); the view itself when it is in none. */
    public static View findAdView(View view) {
        View current = view;
        while (current != null) {
            if (current.getId() == ElementIds.AD_VIEW) {
                return current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        // Falls back to the starting view, so the result is null only when view is null.
        return view;
    }
}
