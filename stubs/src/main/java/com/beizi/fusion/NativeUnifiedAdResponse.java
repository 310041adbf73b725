// Stand-in for the BeiZi ad SDK (not served by a registry): a loaded self-rendered native ad. None is ever loaded here.
package com.beizi.fusion;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeUnifiedAdResponse {
    String getTitle();

    String getDescription();

    String getActionText();

    String getImageUrl();

    List<String> getImgList();

    String getIconUrl();

    boolean isVideo();

    View getVideoView();

    ViewGroup getViewContainer();

    int getECPM();

    void registerViewForInteraction(List<View> clickViews);
}
