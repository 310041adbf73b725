package com.miui.zeus.mimo.sdk;

import android.view.View;

import com.miui.zeus.mimo.sdk.view.DownloadBtnView;

/**
 * What InterstitialBinder reports from an interstitial template's parts: taps on the close
 * button, the content, the download button, the ad area and the six elements' links, the video
 * tips' choices, and the video's course.
 */
public interface ViewClickListener {
    void onCloseClick(View view);

    void onContentClick(View view);

    void onDownloadClick(View view);

    void onAdViewClick(View view);

    /**
     * A click that carries the touch details along with the view.
     */
    void onClickWithInfo(View view, ClickInfo clickInfo);

    void onDownloadViewCreated(DownloadBtnView downloadBtnView);

    /**
     * The privacy, permission and introduction links each hand over the url to open.
     */
    void onPrivacyClick(View view, String url);

    void onPermissionClick(View view, String url);

    void onIntroductionClick(View view, String url);

    void onTipsQuitClick(View view);

    void onTipsContinueClick();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoEnd();

    void onCountDownFinish();
}
