package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.BaseAdTemplateView;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;

/**
 * The end page of a reward video, built in code: the last video frame (sharp or blurred) behind,
 * the app's screenshots in a list with a pager, and a card with the app's details and button.
 * The close button sits top right.
 */
public class RewardEndPageTemplateView extends BaseAdTemplateView {
    private final boolean showScreenshots;
    private ImageView videoBackground;
    private ImageView videoBlur;
    private RecyclerView recyclerView;
    private MimoTemplatePagerIndicatorView pagerIndicatorView;
    private LinearLayout card;
    private ImageView appIcon;
    private LinearLayout brandContainer;
    private TextView brandView;
    private TextView summaryView;
    private TextView dspView;
    private MimoTemplateMarkView markView;
    private MimoTemplateScoreView scoreView;
    private MimoTemplateSixElementsView sixElementsView;
    private DownloadBtnView downloadView;
    private ImageView closeButton;

    public RewardEndPageTemplateView(Context context, boolean showScreenshots) {
        super(context);
        this.showScreenshots = showScreenshots;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
    }

    private int dp(float value) {
        return AndroidUtils.dpToPx(getContext(), value);
    }

    @Override
    public void initViews() {
        if (card != null) {
            return;
        }
        Context context = getContext();
        videoBackground = new MiMoTemplateImageView(context);
        videoBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundParams.addRule(CENTER_IN_PARENT);
        addView(videoBackground, backgroundParams);
        videoBlur = new ImageView(context);
        videoBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(videoBlur, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setId(View.generateViewId());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setVisibility(showScreenshots ? VISIBLE : GONE);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(-1, dp(240));
        listParams.topMargin = dp(80);
        addView(recyclerView, listParams);
        pagerIndicatorView = new MimoTemplatePagerIndicatorView(context);
        pagerIndicatorView.setVisibility(showScreenshots ? VISIBLE : GONE);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pagerParams.addRule(BELOW, recyclerView.getId());
        pagerParams.addRule(CENTER_HORIZONTAL);
        addView(pagerIndicatorView, pagerParams);

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(16), dp(16), dp(16), dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(16));
        card.setBackground(background);
        appIcon = new ImageView(context);
        appIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(appIcon, new LinearLayout.LayoutParams(dp(64), dp(64)));
        brandContainer = new LinearLayout(context);
        brandContainer.setGravity(Gravity.CENTER);
        brandView = text(context, 17, Color.BLACK, 1);
        brandContainer.addView(brandView, new LinearLayout.LayoutParams(0, -2, 1f));
        card.addView(brandContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        summaryView = text(context, 13, Color.GRAY, 2);
        card.addView(summaryView);
        markView = new MimoTemplateMarkView(context);
        card.addView(markView);
        scoreView = new MimoTemplateScoreView(context);
        card.addView(scoreView);
        downloadView = new DownloadBtnView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, dp(44));
        buttonParams.topMargin = dp(12);
        card.addView(downloadView, buttonParams);
        sixElementsView = new MimoTemplateSixElementsView(context);
        card.addView(sixElementsView);
        dspView = text(context, 10, Color.GRAY, 1);
        card.addView(dspView);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(ALIGN_PARENT_BOTTOM);
        cardParams.leftMargin = cardParams.rightMargin = cardParams.bottomMargin = dp(16);
        addView(card, cardParams);

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dp(32), dp(32));
        closeParams.addRule(ALIGN_PARENT_END);
        closeParams.topMargin = dp(28);
        closeParams.rightMargin = dp(16);
        addView(closeButton, closeParams);
    }

    private static TextView text(Context context, float sp, int color, int lines) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(lines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    public EventRecordRelativeLayout getRootLayout() {
        return this;
    }

    @Override
    public ViewGroup getCardLayout() {
        return card;
    }

    @Override
    public ImageView getAppIconView() {
        return appIcon;
    }

    @Override
    public View getBrandContainerView() {
        return brandContainer;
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
    public MimoTemplateSixElementsView getSixElementsView() {
        return sixElementsView;
    }

    @Override
    public ImageView getCloseBtnView() {
        return closeButton;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return showScreenshots ? recyclerView : null;
    }

    @Override
    public View getRecyclerMatchView() {
        return showScreenshots ? recyclerView : null;
    }

    @Override
    public MimoTemplatePagerIndicatorView getPagerIndicatorView() {
        return showScreenshots ? pagerIndicatorView : null;
    }

    @Override
    public ImageView getVideoBackgroundView() {
        return videoBackground;
    }

    @Override
    public ImageView getVideoBlurView() {
        return videoBlur;
    }
}
