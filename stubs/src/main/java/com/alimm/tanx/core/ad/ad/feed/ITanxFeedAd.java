// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): a feed ad. None is ever loaded here.
package com.alimm.tanx.core.ad.ad.feed;

import android.content.Context;
import android.view.View;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.view.TanxAdView;

import java.util.List;

public interface ITanxFeedAd extends ITanxAd {
    int getAdType();

    ITanxVideoView getITanxVideoView(Context context);

    void bindFeedAdView(TanxAdView adView, View clickView, List<View> closeViews, ITanxFeedInteractionListener listener);
}
