package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row that opens another page and shows the current choice as its summary.
 */
public class PreferenceItem extends PreferenceRightIcon {

    /**
     * Adds only constructors; the arrow and hiding it come from PreferenceRightIcon, the summary
     * from Preference.
     */
    public PreferenceItem(Context context) {
        super(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
