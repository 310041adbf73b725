package com.torbedor.iReader.setting.ui;

import android.os.Bundle;

import com.vellelor.iReaderFree.R;

/**
 * The reader settings for CHM books: the common reader settings without the rows that only apply to
 * laid-out text.
 */
public class FragmentSettingCHM extends FragmentSettingDefault {

    /**
     * Each entry is a string resource holding a preference key. CHM keeps the full-screen
     * next-page row, which PDF and comics remove.
     */
    private static final int[] TEXT_ONLY_KEYS = {R.string.setting_key_font_traditional_chinese, R.string.setting_key_auto_download_font_string, R.string.setting_key_cover_flower};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the rows are removed from the full list it builds.
        super.onCreate(savedInstanceState);
        for (int key : TEXT_ONLY_KEYS) {
            removePreferenceByKey(getString(key));
        }
    }
}
