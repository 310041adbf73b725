package com.torbedor.iReader.theme.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.theme.loader.ThemeResourceCache;

/**
 * The fragment counterpart of ThemeFragmentActivity: registered with ThemeManager between
 * onCreate and onDestroy, it re-themes the listeners and views added to it.
 */
public class ThemeFragment extends Fragment implements OnThemeChangedListener, IAddThemeView {

    /**
     * This cache has no inflater and no wrapped factory, so it would create no view. Here it only
     * keeps the added listeners and views.
     */
    private final ThemeResourceCache mThemeViews = new ThemeResourceCache(null, null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to the detach in onDestroy, so the manager never keeps
        // a destroyed fragment.
        ThemeManager.getInstance().attach(this);
    }

    /**
     * Pages inflate through their activity's inflater, whose factory is the theme's (see
     * ThemeFragmentActivity); that also serves the pages whose host is made by hand.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // The fragment's own inflater is used only while no activity is attached.
        return getActivity() != null ? getActivity().getLayoutInflater() : super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching before the release means no theme change reaches the cache after it is
        // cleared.
        ThemeManager.getInstance().detach(this);
        mThemeViews.release();
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        mThemeViews.notifyThemeChanged(isNight);
    }

    @Override
    public void addThemeView(OnThemeChangedListener listener) {
        mThemeViews.addListener(listener);
    }

    @Override
    public void addThemeView(View view, String attrName, int resId) {
        mThemeViews.addView(getContext(), view, attrName, resId);
    }

}
