package com.torbedor.iReader.setting.ui;

import android.os.Bundle;

import com.vellelor.iReaderFree.R;

/**
 * The reader settings for comics: the common reader settings without the rows that only apply to
 * laid-out text.
 */
public class FragmentSettingCartoon extends FragmentSettingDefault {

    /**
     * The longest list of the three: comics also lose the full-screen next-page row and both
     * reading-progress rows.
     */
    private static final int[] TEXT_ONLY_KEYS = {R.string.setting_key_font_traditional_chinese, R.string.setting_key_auto_download_font_string, R.string.setting_key_fullscreen_next_page, R.string.setting_key_cover_flower, R.string.setting_key_read_progress_show_type, R.string.setting_key_read_progress_mode};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the rows are removed from the full list it builds.
        super.onCreate(savedInstanceState);
        for (int key : TEXT_ONLY_KEYS) {
            removePreferenceByKey(getString(key));
        }
    }
}
