package com.torbedor.iReader.setting.ui;

import android.preference.Preference;
import android.text.TextUtils;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Base of the reader settings pages: the toolbar shows getTitleText (getDefaultTitle when that is
 * empty), and the page reports its showing once it knows its book.
 */
public abstract class AbsReaderFragmentSetting extends AbsFragmentSetting<FragmentPresenter> {

    /** The title of the page. */
    protected String getTitleText() {
        return getDefaultTitle();
    }

    protected String getDefaultTitle() {
        return "";
    }

    /** Reports that the page was shown; the reader page passes its book. */
    protected void sendBookStatistics() {
    }

    /** The place-holder row keeps its room in the list but takes no clicks. */
    protected void initPlaceHolder(String key) {
        // A key that is not in the list is ignored.
        Preference placeHolder = findPreference(key);
        if (placeHolder != null) {
            placeHolder.setSelectable(false);
            placeHolder.setEnabled(false);
        }
    }

    @Override
    public void assembleToolbar() {
        // Before the toolbar exists this does nothing, so the title is only set on a later call.
        if (toolbar == null) {
            return;
        }
        String title = getTitleText();
        // A null or empty getTitleText falls back to getDefaultTitle, which is empty unless a
        // subclass overrides it.
        toolbar.setTitle(TextUtils.isEmpty(title) ? getDefaultTitle() : title);
    }
}
