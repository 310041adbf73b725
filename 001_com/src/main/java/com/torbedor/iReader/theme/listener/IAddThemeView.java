package com.torbedor.iReader.theme.listener;

import android.view.View;

/**
 * A page that re-themes views added to it: a listener, or a view whose attribute is re-read from
 * the given resource when the theme changes.
 */
public interface IAddThemeView {
    void addThemeView(OnThemeChangedListener listener);

    /**
     * Only "background", "textColor" and "src" are re-read. Any other name is stored but never
     * changes anything.
     */
    void addThemeView(View view, String attrName, int resId);
}
