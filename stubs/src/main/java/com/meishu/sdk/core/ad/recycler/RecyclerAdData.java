// Stand-in for the Meishu ad SDK (not served by a registry): a loaded feed ad. None is ever loaded here.
package com.meishu.sdk.core.ad.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface RecyclerAdData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getFromLogo();

    String[] getImgUrls();

    String getActionText();

    int getAdPatternType();

    boolean isNativeExpress();

    boolean isAdValid();

    View getAdView();

    String getAppName();

    String getDeveloper();

    String getAppVersion();

    String getAppSize();

    String getPrivacyAgreement();

    String getPackageName();

    AdData getData();

    void bindAdToView(Context context, ViewGroup container, List<View> clickViews, RecylcerAdInteractionListener listener);

    void bindMediaView(ViewGroup mediaLayout, RecyclerAdMediaListener listener);

    void setExpressMediaListener(ExpressMediaListener listener);

    void pauseVideo();

    void resumeVideo();

    void destroy();

    /** The bid data of the ad. */
    interface AdData {
        String getEcpm();
    }
}
