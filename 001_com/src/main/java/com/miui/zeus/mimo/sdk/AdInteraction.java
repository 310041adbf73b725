package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplatePSkipCountDownView;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoShakeView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

/**
 * A reward ad template: the views the reward player fills and wires (pages, top card "T", bottom card
 * "BR", video, skip countdown, shake), and the rounding of its cards.
 */
public interface AdInteraction {
    void setScreenOrientation(int orientation);

    View getRootView();

    EventRecordRelativeLayout getEventRecordLayout();

    ViewGroup getMainPageView();

    ViewGroup getEndPageView();

    MimoTemplateVideoTipsView getVideoTipsView();

    /**
     * The player that shows the ad's video on the main page.
     */
    VideoTemplateView getVideoView();

    ImageView getVideoContainerBgView();

    ProgressBar getVideoProgressView();

    View getVolumeBtnView();

    /**
     * Countdown before the user may skip the video.
     */
    RewardTemplatePSkipCountDownView getSkipCountDownView();

    MimoShakeView getShakeView();

    TextView getDspView();

    /**
     * Top card ("T"): its layout, app icon, brand, summary and download button.
     */
    ViewGroup getTCardLayout();

    ImageView getTCardAppIconView();

    TextView getTCardBrandView();

    TextView getTCardSummaryView();

    DownloadBtnView getTCardDownloadView();

    /**
     * Bottom card ("BR"): layout, content, icon, brand, summary, button, marks and score.
     */
    ViewGroup getBRCardLayout();

    ViewGroup getBRContentLayout();

    ImageView getBRCardAppIconView();

    TextView getBRCardBrandView();

    TextView getBRCardSummaryView();

    DownloadBtnView getBRCardDownloadView();

    MimoTemplateMarkView getBRCardMarkView();

    MimoTemplateScoreView getBRCardScoreView();

    MimoTemplateSixElementsView getSixElementsView();

    /**
     * Corner radii for the cards and their app icons, used when the player rounds them.
     */
    int getBRCardAppIconRoundingRadius();

    int getBRCardLayoutRoundingRadius();

    int getTCardAppIconRoundingRadius();

    int getTCardLayoutRoundingRadius();
}
