package com.torbedor.iReader.Plug;

import androidx.fragment.app.Fragment;

/**
 * A plugin's hook into a host fragment's lifecycle (the common plugin's CommonPlugin implements
 * it). BaseFragment calls each method from the matching fragment callback.
 */
public interface ILifeCycle {

    /**
     * Each call gets the fragment whose callback fired, so one plugin can serve several fragments.
     */
    void onCreate(Fragment fragment);

    void onStart(Fragment fragment);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onStop(Fragment fragment);

    /** Spelled as the plugin interface spells it. */
    void onDestory(Fragment fragment);
}
