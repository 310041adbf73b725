package com.ap.android.trunk.sdk.ad.infoview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.nativ.NativeAd;

/**
 * Rich info under the video: icon, title, description and button, sized for a large band.
 */
public class RichInfoLargeView extends InfoView {
    public RichInfoLargeView(Context context, NativeAd ad) {
        super(context, ad);
    }

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout layout = column(Gravity.CENTER);
        layout.addView(icon(72));
        layout.addView(title(16));
        layout.addView(description(16 - 2, 3));
        layout.addView(button(240));
        return layout;
    }
}
