package com.vivo.mobilead.nnative;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, per view of a native ad, which area of the ad it is and whether a click on it jumps to
 * the ad's target. A view that was never bound is area 0 and does not jump.
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();

    /**
     * Weak keys let a view be collected once nothing else holds it, and its entries go with it.
     */
    private final Map<View, Integer> areas = new WeakHashMap<>();
    private final Map<View, Boolean> jumps = new WeakHashMap<>();

    private NativeManager() {
    }

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null view is ignored. Binding a view again replaces both of its values.
     */
    public synchronized void bind(View view, int area, boolean jump) {
        if (view != null) {
            areas.put(view, area);
            jumps.put(view, jump);
        }
    }

    public synchronized int getArea(View view) {
        // Unbound and null views both answer 0.
        Integer area = view == null ? null : areas.get(view);
        return area == null ? 0 : area;
    }

    public synchronized boolean handlerJump(View view) {
        Boolean jump = view == null ? null : jumps.get(view);
        return jump != null && jump;
    }
}
