package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialPromotionController;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialSkipCountDownView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

/**
 * An interstitial template as the interstitial view drives it: laid out for an orientation and
 * an image aspect, filled with an ad, and its parts (null where the template has none).
 */
public interface InterstitialLayoutHost {
    /**
     * Lays the template out: orientation 1 portrait, 2 landscape.
     */
    void initLayout(int orientation, InterstitialResType resType);

    /**
     * Fills the template's parts with the ad's content.
     */
    void bindAdInfo(BaseAdInfo baseAdInfo);

    void setVisible(boolean visible);

    void setOnPromotionViewClickListener(InterstitialPromotionController.PromotionViewClickListener listener);

    /**
     * The view to place on screen. The base template returns itself.
     */
    View getTemplateRootView();

    /**
     * The area whose taps InterstitialBinder reports together with their view event info.
     */
    EventRecordRelativeLayout getAdContainer();

    FrameLayout getImageVideoContainer();

    /**
     * Sits behind the image or video. InterstitialBinder puts the picture kept in BaseTask here.
     */
    ImageView getImageVideoContainerBgView();

    ImageView getImageView();

    ImageView getVideoBackgroundView();

    /**
     * Used for the countdown only in video mode.
     */
    TemplateVideoView getVideoView();

    ProgressBar getVideoProgressView();

    ImageView getVolumeBtnView();

    ImageView getCloseBtnView();

    /**
     * Shows the seconds left, then the skip control.
     */
    InterstitialSkipCountDownView getSkipCountDownView();

    /**
     * Dismissing it means continue. Confirming means quit.
     */
    MimoTemplateVideoTipsView getVideoTipsView();

    View getTopOtherView();

    ViewGroup getBottomContentView();

    ViewFlipper getAppIconView();

    ImageView getIconImageView();

    int getAppIconRoundingRadius();

    TextView getBrandView();

    TextView getSummaryView();

    TextView getDspView();

    DownloadBtnView getDownloadView();

    MimoTemplateMarkView getMarkView();

    MimoTemplateScoreView getScoreView();

    MimoTemplateAppInfoView getAppInfoView();

    MimoTemplateSixElementsView getSixElementsView();
}
