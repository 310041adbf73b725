package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The inflater factory of a themed page. Inflation is passed to the factory that was installed
 * before (AppCompat's), and every inflated view that listens for theme changes is remembered.
 * Views added with an attribute name get that attribute re-read through ThemeManager when the
 * theme changes. Everything is held weakly, so views of a closed page are not kept.
 */
public class ThemeResourceCache implements LayoutInflater.Factory2 {

    public static final String ATTR_BACKGROUND = "background";
    public static final String ATTR_TEXT_COLOR = "textColor";
    public static final String ATTR_SRC = "src";

    private final LayoutInflater.Factory2 mWrapped;
    private LayoutInflater mInflater;
    private final List<WeakReference<OnThemeChangedListener>> mListeners = new ArrayList<>();
    private final List<ThemeItem> mItems = new ArrayList<>();

    /**
     * The view is held weakly, while attrName and resId stay until the dead item is swept in
     * notifyThemeChanged.
     */
    private static final class ThemeItem {
        final WeakReference<View> view;
        final String attrName;
        final int resId;

        ThemeItem(View view, String attrName, int resId) {
            this.view = new WeakReference<>(view);
            this.attrName = attrName;
            this.resId = resId;
        }
    }

    public ThemeResourceCache(LayoutInflater inflater, LayoutInflater.Factory2 wrapped) {
        mInflater = inflater;
        mWrapped = wrapped;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        // The wrapped factory goes first, so its replacement views are kept. This factory steps in
        // only when it gives null.
        if (mWrapped != null) {
            view = mWrapped.onCreateView(parent, name, context, attrs);
        }
        // Only names with a dot after the first character are created here. "com.example.MyView"
        // qualifies, but "TextView" returns null so the inflater resolves it with its own
        // prefixes.
        if (view == null && mInflater != null && name.indexOf('.') > 0) {
            try {
                view = mInflater.createView(name, null, attrs);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        // Every view that listens is registered, whichever factory made it.
        if (view instanceof OnThemeChangedListener) {
            addListener((OnThemeChangedListener) view);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    public void addListener(OnThemeChangedListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<OnThemeChangedListener> ref : mListeners) {
            // The comparison is by identity, so registering the same object twice is ignored.
            // Cleared references stay until the next notification.
            if (ref.get() == listener) {
                return;
            }
        }
        mListeners.add(new WeakReference<>(listener));
    }

    /**
     * Remembers that the view's attribute comes from resId, and applies it now.
     */
    public void addView(Context context, View view, String attrName, int resId) {
        if (view == null || attrName == null) {
            return;
        }
        ThemeItem item = new ThemeItem(view, attrName, resId);
        // Nothing removes duplicates, so adding the same view and attribute twice applies it twice
        // on each change.
        mItems.add(item);
        apply(item);
    }

    public void notifyThemeChanged(boolean isNight) {
        // The loop walks backwards so remove(i) does not skip the item that follows it.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ThemeItem item = mItems.get(i);
            if (item.view.get() == null) {
                mItems.remove(i);
            } else {
                apply(item);
            }
        }
        // Iterating a copy lets listeners add listeners during the callback without a
        // ConcurrentModificationException. Listeners added that way are not told this round.
        List<WeakReference<OnThemeChangedListener>> copy = new ArrayList<>(mListeners);
        for (WeakReference<OnThemeChangedListener> ref : copy) {
            OnThemeChangedListener listener = ref.get();
            if (listener == null) {
                mListeners.remove(ref);
            } else {
                listener.onThemeChanged(isNight);
            }
        }
    }

    private void apply(ThemeItem item) {
        View view = item.view.get();
        if (view == null) {
            return;
        }
        try {
            ThemeManager manager = ThemeManager.getInstance();
            if (ATTR_BACKGROUND.equals(item.attrName)) {
                Drawable drawable = manager.getDrawable(item.resId);
                // A null drawable removes the background.
                view.setBackgroundDrawable(drawable);
            } else if (ATTR_TEXT_COLOR.equals(item.attrName) && view instanceof TextView) {
                ColorStateList colors = manager.getColorStateList(item.resId);
                // A null colour list keeps the current text colour.
                if (colors != null) {
                    ((TextView) view).setTextColor(colors);
                }
            } else if (ATTR_SRC.equals(item.attrName) && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(manager.getDrawable(item.resId));
            }
        } catch (Throwable e) {
            // Each item has its own catch, so one failing view does not stop the rest.
            LOG.e(e);
        }
    }

    public void release() {
        mListeners.clear();
        mItems.clear();
        // After release, onCreateView can no longer create views by class name.
        mInflater = null;
    }
}
