package com.torbedor.iReader.ui.fragment.base;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two caches. Statically: classes loaded by name (plugin classes), so the class loader is asked
 * once. As an instance: the fragment of one pager page, with the state it saved when its view was
 * torn down, so a recreated fragment can start from it.
 */
public class ClassCache {

    private static final Map<String, Class> sClasses = new ConcurrentHashMap<>();

    public static Class get(String name) {
        return name == null ? null : sClasses.get(name);
    }

    public static void put(String name, Class cls) {
        if (name != null && cls != null) {
            sClasses.put(name, cls);
        }
    }

    private BaseFragment mFragment;
    private Bundle mSavedState;

    public ClassCache(BaseFragment fragment) {
        mFragment = fragment;
    }

    public BaseFragment getFragment() {
        return mFragment;
    }

    public BaseFragment getCurrentFragment() {
        return mFragment;
    }

    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    /** Keeps what the fragment saves now. */
    public void saveState(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        Bundle state = new Bundle();
        try {
            fragment.onSaveInstanceState(state);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mSavedState = state;
    }

    public void cacheFragment(BaseFragment fragment) {
        saveState(fragment);
    }

    public Bundle getSavedState() {
        return mSavedState;
    }

    public Bundle getSavedBundle() {
        return mSavedState;
    }

    public void setSavedState(Bundle state) {
        mSavedState = state;
    }
}
