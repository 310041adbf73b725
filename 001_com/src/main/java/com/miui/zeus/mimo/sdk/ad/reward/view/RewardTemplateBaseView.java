package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.AdInteraction;
import com.miui.zeus.mimo.sdk.BlurTransformation;
import com.miui.zeus.mimo.sdk.TemplateCarouselView;
import com.miui.zeus.mimo.sdk.VideoAdView;
import com.miui.zeus.mimo.sdk.VideoTemplateView;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoShakeView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

/**
 * The parts every reward template has, built in code: the main page with the video, its
 * background, progress bar and volume button, the skip countdown and shake prompt, the top card
 * ("T": icon, brand, summary, button), the bottom card ("BR": icon, brand, summary, marks, score,
 * six elements, button), the video tips card and the end page. The subclass places the cards.
 */
public abstract class RewardTemplateBaseView implements AdInteraction {
    protected final Context context;
    protected final EventRecordRelativeLayout root;
    protected final RelativeLayout mainPage;
    protected final FrameLayout endPage;
    protected final ImageView videoBackground;
    protected final VideoTemplateView videoView;
    protected final ProgressBar progressView;
    protected final ImageView volumeButton;
    protected final RewardTemplatePSkipCountDownView skipCountDownView;
    protected final MimoShakeView shakeView;
    protected final TextView dspView;
    protected final MimoTemplateVideoTipsView videoTipsView;
    protected final LinearLayout tCard;
    protected final ImageView tCardIcon;
    protected final TextView tCardBrand;
    protected final TextView tCardSummary;
    protected final DownloadBtnView tCardDownload;
    protected final LinearLayout brCard;
    protected final LinearLayout brContent;
    protected final ImageView brCardIcon;
    protected final TextView brCardBrand;
    protected final TextView brCardSummary;
    protected final MimoTemplateMarkView brCardMark;
    protected final MimoTemplateScoreView brCardScore;
    protected final MimoTemplateSixElementsView sixElementsView;
    protected final DownloadBtnView brCardDownload;

    protected RewardTemplateBaseView(ViewGroup parent) {
        context = parent.getContext();
        root = new EventRecordRelativeLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.BLACK);

        mainPage = new RelativeLayout(context);
        root.addView(mainPage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoBackground = new ImageView(context);
        videoBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainPage.addView(videoBackground, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView = new VideoTemplateView(context);
        mainPage.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, dp(2));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainPage.addView(progressView, progressParams);

        skipCountDownView = new RewardTemplatePSkipCountDownView(context);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        skipParams.topMargin = dp(28);
        skipParams.rightMargin = dp(16);
        mainPage.addView(skipCountDownView, skipParams);

        volumeButton = new ImageView(context);
        volumeButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(dp(28), dp(28));
        volumeParams.topMargin = dp(28);
        volumeParams.leftMargin = dp(16);
        mainPage.addView(volumeButton, volumeParams);

        shakeView = new MimoShakeView(context);
        shakeView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams shakeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shakeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainPage.addView(shakeView, shakeParams);

        tCard = card(context);
        tCardIcon = icon(context, 40);
        tCardBrand = text(context, 15, Color.BLACK, 1);
        tCardSummary = text(context, 12, Color.GRAY, 1);
        tCardDownload = new DownloadBtnView(context);
        LinearLayout tTexts = column(context, tCardBrand, tCardSummary);
        tCard.setOrientation(LinearLayout.HORIZONTAL);
        tCard.setGravity(Gravity.CENTER_VERTICAL);
        tCard.addView(tCardIcon);
        tCard.addView(tTexts, new LinearLayout.LayoutParams(0, -2, 1f));
        tCard.addView(tCardDownload, new LinearLayout.LayoutParams(dp(80), dp(32)));
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tParams.topMargin = dp(64);
        tParams.leftMargin = tParams.rightMargin = dp(12);
        mainPage.addView(tCard, tParams);

        brCard = card(context);
        brContent = new LinearLayout(context);
        brContent.setOrientation(LinearLayout.HORIZONTAL);
        brContent.setGravity(Gravity.CENTER_VERTICAL);
        brCardIcon = icon(context, 56);
        brCardBrand = text(context, 16, Color.BLACK, 1);
        brCardSummary = text(context, 13, Color.GRAY, 2);
        brCardMark = new MimoTemplateMarkView(context);
        brCardScore = new MimoTemplateScoreView(context);
        brContent.addView(brCardIcon);
        brContent.addView(column(context, brCardBrand, brCardSummary, brCardMark, brCardScore), new LinearLayout.LayoutParams(0, -2, 1f));
        brCard.addView(brContent);
        sixElementsView = new MimoTemplateSixElementsView(context);
        brCard.addView(sixElementsView);
        brCardDownload = new DownloadBtnView(context);
        LinearLayout.LayoutParams brButton = new LinearLayout.LayoutParams(-1, dp(44));
        brButton.topMargin = dp(12);
        brCard.addView(brCardDownload, brButton);

        dspView = text(context, 10, Color.WHITE, 1);

        videoTipsView = new MimoTemplateVideoTipsView(context);
        videoTipsView.setVisibility(View.GONE);
        root.addView(videoTipsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        endPage = new FrameLayout(context);
        endPage.setVisibility(View.GONE);
        root.addView(endPage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private TemplateCarouselView templateImageView;
    private View clickMaskedView;

    /**
     * A picture ad (no video): its pictures in a carousel over the video's place.
     */
    public TemplateCarouselView getTemplateImageView() {
        if (templateImageView == null) {
            templateImageView = new TemplateCarouselView(context, this instanceof RewardTemplateHorizontalImgP1View ? 0 : 1);
            mainPage.addView(templateImageView, 2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return templateImageView;
    }

    /**
     * A transparent cover over the picture area that takes its clicks.
     */
    public View getClickMaskedView() {
        if (clickMaskedView == null) {
            clickMaskedView = new View(context);
            int index = templateImageView != null ? mainPage.indexOfChild(templateImageView) + 1 : 2;
            mainPage.addView(clickMaskedView, index, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return clickMaskedView;
    }

    /**
     * The picture behind the video or the pictures, blurred.
     */
    public void setBackgroundImage(String url) {
        Glide.with(context).load(url).transform(new BlurTransformation()).into(videoBackground);
    }

    /**
     * An ad that installs nothing shows no app details.
     */
    public void onNonDownloadAd() {
        sixElementsView.setVisibility(View.GONE);
        brCardScore.setVisibility(View.GONE);
        brCardMark.setVisibility(View.GONE);
    }

    /**
     * The end page covers the playing page: its cards and prompts go.
     */
    public void onShowEndPage() {
        tCard.setVisibility(View.GONE);
        brCard.setVisibility(View.GONE);
        shakeView.stop();
        shakeView.setVisibility(View.GONE);
        skipCountDownView.setVisibility(View.GONE);
        videoTipsView.setVisibility(View.GONE);
    }

    protected final int dp(float value) {
        return AndroidUtils.dpToPx(context, value);
    }

    private LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(12), dp(12), dp(12), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(getBRCardLayoutRoundingRadius());
        card.setBackground(background);
        return card;
    }

    private ImageView icon(Context context, int sizeDp) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp));
        params.rightMargin = dp(10);
        view.setLayoutParams(params);
        return view;
    }

    private static TextView text(Context context, float sp, int color, int lines) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setMaxLines(lines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private static LinearLayout column(Context context, View... views) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            column.addView(view);
        }
        return column;
    }

    @Override
    public void setScreenOrientation(int orientation) {
        videoBackground.setScaleType(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public EventRecordRelativeLayout getEventRecordLayout() {
        return root;
    }

    @Override
    public ViewGroup getMainPageView() {
        return mainPage;
    }

    @Override
    public ViewGroup getEndPageView() {
        return endPage;
    }

    @Override
    public MimoTemplateVideoTipsView getVideoTipsView() {
        return videoTipsView;
    }

    @Override
    public VideoTemplateView getVideoView() {
        return videoView;
    }

    @Override
    public ImageView getVideoContainerBgView() {
        return videoBackground;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return progressView;
    }

    @Override
    public View getVolumeBtnView() {
        return volumeButton;
    }

    @Override
    public RewardTemplatePSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    @Override
    public MimoShakeView getShakeView() {
        return shakeView;
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    @Override
    public ViewGroup getTCardLayout() {
        return tCard;
    }

    @Override
    public ImageView getTCardAppIconView() {
        return tCardIcon;
    }

    @Override
    public TextView getTCardBrandView() {
        return tCardBrand;
    }

    @Override
    public TextView getTCardSummaryView() {
        return tCardSummary;
    }

    @Override
    public DownloadBtnView getTCardDownloadView() {
        return tCardDownload;
    }

    @Override
    public ViewGroup getBRCardLayout() {
        return brCard;
    }

    @Override
    public ViewGroup getBRContentLayout() {
        return brContent;
    }

    @Override
    public ImageView getBRCardAppIconView() {
        return brCardIcon;
    }

    @Override
    public TextView getBRCardBrandView() {
        return brCardBrand;
    }

    @Override
    public TextView getBRCardSummaryView() {
        return brCardSummary;
    }

    @Override
    public DownloadBtnView getBRCardDownloadView() {
        return brCardDownload;
    }

    @Override
    public MimoTemplateMarkView getBRCardMarkView() {
        return brCardMark;
    }

    @Override
    public MimoTemplateScoreView getBRCardScoreView() {
        return brCardScore;
    }

    @Override
    public MimoTemplateSixElementsView getSixElementsView() {
        return sixElementsView;
    }

    @Override
    public int getBRCardAppIconRoundingRadius() {
        return dp(12);
    }

    @Override
    public int getBRCardLayoutRoundingRadius() {
        return dp(16);
    }

    @Override
    public int getTCardAppIconRoundingRadius() {
        return dp(8);
    }

    @Override
    public int getTCardLayoutRoundingRadius() {
        return dp(12);
    }
}
