package com.telrono.advlib.__remote__.ui.banner.render.manager;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the banner views the SDK has rendered, so that they can all be taken down when the SDK
 * is terminated.
 */
public final class BannerRenderManager {
    /**
     * Weak references let a registered banner still be garbage collected; copy-on-write lets
     * register run while destroy iterates.
     */
    private static final List<WeakReference<View>> banners = new CopyOnWriteArrayList<>();

    private BannerRenderManager() {
    }

    public static void register(View banner) {
        if (banner != null) {
            banners.add(new WeakReference<>(banner));
        }
    }

    /** Removes every rendered banner from its parent and forgets them. */
    public static void destroy() {
        for (WeakReference<View> ref : banners) {
            View banner = ref.get();
            if (banner == null) {
                continue;
            }
            ViewParent parent = banner.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(banner);
            }
        }
        // This also drops references whose views were already collected.
        banners.clear();
    }
}
