package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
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
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BaseInterstitialView;
import com.miui.zeus.mimo.sdk.TemplateVideoView;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

/**
 * The interstitial card, built in code: the image or video on top (with its blurred background,
 * volume button, progress bar and countdown), below it the app's icon, brand, summary, marks,
 * score, install info, six elements and button; the close button at the top corner. In landscape
 * the card is narrower; the full-screen video template fills the screen.
 */
public class InterstitialCardTemplateView extends BaseInterstitialView {
    private final boolean horizontal;
    private final boolean fullScreen;
    private final FrameLayout imageVideoContainer;
    private final ImageView containerBackground;
    private final ImageView imageView;
    private final ImageView videoBackground;
    private final TemplateVideoView videoView;
    private final ProgressBar progressView;
    private final ImageView volumeButton;
    private final InterstitialSkipCountDownView skipCountDownView;
    private final MimoTemplateVideoTipsView videoTipsView;
    private final LinearLayout bottomContent;
    private final ViewFlipper appIconView;
    private final ImageView iconImageView;
    private final TextView brandView;
    private final TextView summaryView;
    private final TextView dspView;
    private final MimoTemplateMarkView markView;
    private final MimoTemplateScoreView scoreView;
    private final MimoTemplateAppInfoView appInfoView;
    private final MimoTemplateSixElementsView sixElementsView;
    private final DownloadBtnView downloadView;
    private final ImageView closeButton;

    public InterstitialCardTemplateView(Context context, boolean horizontal, boolean fullScreen) {
        super(context);
        this.horizontal = horizontal;
        this.fullScreen = fullScreen;
        LinearLayout card = new LinearLayout(context);
        card.setId(View.generateViewId());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(fullScreen ? 0 : dp(16));
        card.setBackground(background);
        card.setClipToOutline(true);
        addView(card, new RelativeLayout.LayoutParams(-1, fullScreen ? -1 : -2));

        imageVideoContainer = new FrameLayout(context);
        containerBackground = image(context, ImageView.ScaleType.CENTER_CROP);
        imageVideoContainer.addView(containerBackground, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoBackground = image(context, ImageView.ScaleType.FIT_CENTER);
        imageVideoContainer.addView(videoBackground, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView = image(context, ImageView.ScaleType.FIT_CENTER);
        imageVideoContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView = new TemplateVideoView(context);
        imageVideoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        imageVideoContainer.addView(progressView, new FrameLayout.LayoutParams(-1, dp(2), Gravity.BOTTOM));
        volumeButton = new ImageView(context);
        volumeButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        FrameLayout.LayoutParams volumeParams = new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.BOTTOM | Gravity.START);
        volumeParams.leftMargin = volumeParams.bottomMargin = dp(8);
        imageVideoContainer.addView(volumeButton, volumeParams);
        skipCountDownView = new InterstitialSkipCountDownView(context);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START);
        skipParams.leftMargin = skipParams.topMargin = dp(8);
        imageVideoContainer.addView(skipCountDownView, skipParams);
        card.addView(imageVideoContainer, new LinearLayout.LayoutParams(-1, fullScreen ? 0 : -2, fullScreen ? 1f : 0f));

        bottomContent = new LinearLayout(context);
        bottomContent.setOrientation(LinearLayout.VERTICAL);
        bottomContent.setPadding(dp(16), dp(12), dp(16), dp(16));
        LinearLayout appRow = new LinearLayout(context);
        appRow.setGravity(Gravity.CENTER_VERTICAL);
        appIconView = new ViewFlipper(context);
        iconImageView = image(context, ImageView.ScaleType.CENTER_CROP);
        appIconView.addView(iconImageView, new FrameLayout.LayoutParams(dp(48), dp(48)));
        appRow.addView(appIconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(10), 0, 0, 0);
        brandView = text(context, 16, Color.BLACK, 1);
        summaryView = text(context, 13, Color.GRAY, 2);
        texts.addView(brandView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        texts.addView(summaryView);
        appRow.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        bottomContent.addView(appRow);
        markView = new MimoTemplateMarkView(context);
        bottomContent.addView(markView);
        scoreView = new MimoTemplateScoreView(context);
        bottomContent.addView(scoreView);
        appInfoView = new MimoTemplateAppInfoView(context);
        bottomContent.addView(appInfoView);
        downloadView = new DownloadBtnView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, dp(44));
        buttonParams.topMargin = dp(12);
        bottomContent.addView(downloadView, buttonParams);
        sixElementsView = new MimoTemplateSixElementsView(context);
        bottomContent.addView(sixElementsView);
        dspView = text(context, 10, Color.GRAY, 1);
        bottomContent.addView(dspView);
        card.addView(bottomContent);

        videoTipsView = new MimoTemplateVideoTipsView(context);
        videoTipsView.setVisibility(GONE);
        addView(videoTipsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dp(28), dp(28));
        closeParams.addRule(ALIGN_PARENT_END);
        closeParams.topMargin = closeParams.rightMargin = dp(8);
        addView(closeButton, closeParams);
    }

    private int dp(float value) {
        return AndroidUtils.dpToPx(getContext(), value);
    }

    private static ImageView image(Context context, ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(context);
        view.setScaleType(scaleType);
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

    @Override
    public void applyOrientation(int orientation, InterstitialResType resType) {
        super.applyOrientation(orientation, resType);
        videoView.setScreenOrientation(orientation);
    }

    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        return fullScreen ? 0 : AndroidUtils.getScreenWidth(getContext()) - dp(48);
    }

    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        if (fullScreen) {
            return 0;
        }
        int screenHeight = AndroidUtils.getScreenHeight(getContext());
        return horizontal ? screenHeight * 16 / 9 * 3 / 4 : screenHeight * 3 / 4;
    }

    @Override
    public FrameLayout getImageVideoContainer() {
        return imageVideoContainer;
    }

    @Override
    public ImageView getImageVideoContainerBgView() {
        return containerBackground;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public ImageView getVideoBackgroundView() {
        return videoBackground;
    }

    @Override
    public TemplateVideoView getVideoView() {
        return videoView;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return progressView;
    }

    @Override
    public ImageView getVolumeBtnView() {
        return volumeButton;
    }

    @Override
    public ImageView getCloseBtnView() {
        return closeButton;
    }

    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    @Override
    public MimoTemplateVideoTipsView getVideoTipsView() {
        return videoTipsView;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return bottomContent;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return appIconView;
    }

    @Override
    public ImageView getIconImageView() {
        return iconImageView;
    }

    @Override
    public int getAppIconRoundingRadius() {
        return dp(10);
    }

    @Override
    public TextView getBrandView() {
        return brandView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryView;
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    @Override
    public DownloadBtnView getDownloadView() {
        return downloadView;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return appInfoView;
    }

    @Override
    public MimoTemplateSixElementsView getSixElementsView() {
        return sixElementsView;
    }
}
