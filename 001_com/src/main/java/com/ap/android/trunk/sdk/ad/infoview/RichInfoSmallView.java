package com.ap.android.trunk.sdk.ad.infoview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.nativ.NativeAd;

/**
 * Rich info under the video: icon, title, description and button, sized for a small band.
 */
public class RichInfoSmallView extends InfoView {
    public RichInfoSmallView(Context context, NativeAd ad) {
        super(context, ad);
    }

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout layout = column(Gravity.CENTER);
        layout.addView(icon(44));
        layout.addView(title(14));
        layout.addView(description(14 - 2, 1));
        layout.addView(button(160));
        return layout;
    }
}
