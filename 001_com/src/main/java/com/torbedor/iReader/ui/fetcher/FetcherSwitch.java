package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The saved on/off switch of the page fetchers. A version update turns it off, so the fetchers
 * start again from a fresh state.
 */
public class FetcherSwitch {

    private static final String KEY = "fetcher_switch";

    public static void set(boolean on) {
        SPHelper.getInstance().setBoolean(KEY, on);
    }
}
