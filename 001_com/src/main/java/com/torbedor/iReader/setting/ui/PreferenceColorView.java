package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * A thin coloured band between groups of settings; it cannot be clicked.
 */
public class PreferenceColorView extends Preference {

    public PreferenceColorView(Context context) {
        super(context);
        // Not selectable, so the band takes no clicks and shows no highlight.
        setSelectable(false);
    }

    public PreferenceColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Replaces the standard row layout, so title, summary and icon are never shown; the band
        // is 8 dp high.
        View band = new View(getContext());
        band.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(getContext(), 8)));
        band.setBackgroundResource(R.color.color_common_window_background);
        return band;
    }
}
