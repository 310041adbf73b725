// Stand-in for the Alimama Tanx ad SDK (not served by a registry): the root view of a full-screen ad page.
package com.alimm.tanx.ui.ad.express.reward;

import android.content.Context;
import android.util.AttributeSet;

import com.alimm.tanx.core.ad.view.TanxAdView;

public class TanxRewardAdView extends TanxAdView {
    public TanxRewardAdView(Context context) {
        super(context);
    }

    public TanxRewardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
