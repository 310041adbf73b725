package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A settings row whose title is centred, for actions such as logging out.
 */
public class PreferenceCenterHoriz extends Preference {

    public PreferenceCenterHoriz(Context context) {
        super(context);
    }

    public PreferenceCenterHoriz(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View title = view.findViewById(android.R.id.title);
        // A layout without a TextView title is left as it is.
        if (title instanceof TextView) {
            TextView textView = (TextView) title;
            textView.setGravity(Gravity.CENTER);
            // Widened to the full row so the centred gravity centres across the row, not inside a
            // wrap-content title.
            if (textView.getLayoutParams() != null) {
                textView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        View summary = view.findViewById(android.R.id.summary);
        // The summary is always hidden, so setSummary has no visible effect on this row.
        if (summary != null) {
            summary.setVisibility(View.GONE);
        }
    }
}
