// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): the base of a native ad made by an adapter: it keeps the
// material set on it and the events it was told of (nothing listens to them here).
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.List;

public abstract class CustomNativeAd extends BaseAd {
    private String title;
    private String descriptionText;
    private String iconImageUrl;
    private String adChoiceIconUrl;
    private String mainImageUrl;
    private String videoUrl;
    private String callToActionText;
    private List<String> imageUrlList;
    private ATAdAppInfo adAppInfo;
    private int impressions;
    private int clicks;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String text) {
        this.descriptionText = text;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String url) {
        this.iconImageUrl = url;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public void setAdChoiceIconUrl(String url) {
        this.adChoiceIconUrl = url;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String url) {
        this.mainImageUrl = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String text) {
        this.callToActionText = text;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> urls) {
        this.imageUrlList = urls;
    }

    public ATAdAppInfo getAdAppInfo() {
        return adAppInfo;
    }

    public void setAdAppInfo(ATAdAppInfo info) {
        this.adAppInfo = info;
    }

    public void notifyAdImpression() {
        impressions++;
    }

    public void notifyAdClicked() {
        clicks++;
    }

    public void notifyAdDislikeClick() {
    }

    public void notifyAdVideoStart() {
    }

    public void notifyAdVideoEnd() {
    }

    public void notifyAdVideoVideoPlayFail(String errorCode, String errorMsg) {
    }

    public boolean isNativeExpress() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public View getAdMediaView(Object... object) {
        return null;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    public void prepare(View view, ATNativePrepareInfo prepareInfo) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
