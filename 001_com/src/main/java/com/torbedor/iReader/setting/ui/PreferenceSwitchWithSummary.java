package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A switch row that also shows its summary line under the title.
 */
public class PreferenceSwitchWithSummary extends PreferenceSwitch {

    /**
     * Adds only constructors; the summary shown is the one SwitchPreference takes from
     * setSummaryOn and setSummaryOff.
     */
    public PreferenceSwitchWithSummary(Context context) {
        super(context);
    }

    public PreferenceSwitchWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitchWithSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
