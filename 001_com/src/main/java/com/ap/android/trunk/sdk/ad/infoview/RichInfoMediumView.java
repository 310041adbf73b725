package com.ap.android.trunk.sdk.ad.infoview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.nativ.NativeAd;

/**
 * Rich info under the video: icon, title, description and button, sized for a medium band.
 */
public class RichInfoMediumView extends InfoView {
    public RichInfoMediumView(Context context, NativeAd ad) {
        super(context, ad);
    }

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout layout = column(Gravity.CENTER);
        layout.addView(icon(56));
        layout.addView(title(15));
        layout.addView(description(15 - 2, 2));
        layout.addView(button(200));
        return layout;
    }
}
