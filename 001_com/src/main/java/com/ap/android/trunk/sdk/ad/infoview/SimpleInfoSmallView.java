package com.ap.android.trunk.sdk.ad.infoview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.nativ.NativeAd;

/**
 * Simple info under the video: the icon, or the image when there is no icon, the title and the
 * button, sized for a small band.
 */
public class SimpleInfoSmallView extends InfoView {
    public SimpleInfoSmallView(Context context, NativeAd ad) {
        super(context, ad);
    }

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout layout = column(Gravity.CENTER);
        layout.addView(ad.icon != null ? icon(44) : image(44 * 2));
        layout.addView(title(14));
        layout.addView(button(160));
        return layout;
    }
}
