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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.BaseAdPopupView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.vellelor.iReaderFree.R;

/**
 * The popup asking whether to leave a reward video before the reward, in the classic style: a white card with the title, the ad's icon, name and summary, and the three buttons in a column: keep watching,
 * view the ad's details, or quit.
 */
public class RewardVideoTipsView extends BaseAdPopupView {
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView summaryView;
    private final TextView continueButton;
    private final TextView detailButton;
    private final TextView abandonButton;

    public RewardVideoTipsView(Context context) {
        this(context, false);
    }

    /** dark: the new style (see RewardVideoTipsNewView). */
    protected RewardVideoTipsView(Context context, boolean dark) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = AndroidUtils.dpToPx(context, 20f);
        setPadding(pad, pad, pad, pad);
        int textColor = dark ? Color.WHITE : Color.BLACK;
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xE6 is 230 of 255, about 90% opaque.
        background.setColor(dark ? Color.parseColor("#E6222222") : Color.WHITE);
        background.setCornerRadius(AndroidUtils.dpToPx(context, 16f));
        setBackground(background);
        TextView title = label(context, 17, textColor);
        title.setText(R.string.mimo_reward_tips_title);
        addView(title);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams iconParams = new LayoutParams(AndroidUtils.dpToPx(context, 56f), AndroidUtils.dpToPx(context, 56f));
        iconParams.topMargin = pad / 2;
        addView(iconView, iconParams);
        nameView = label(context, 15, textColor);
        // Gray in both styles.
        summaryView = label(context, 12, Color.GRAY);
        addView(nameView);
        addView(summaryView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(dark ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = pad;
        addView(buttons, buttonsParams);
        continueButton = button(context, R.string.mimo_video_tips_continue, Color.parseColor("#3482FF"), Color.WHITE);
        detailButton = button(context, R.string.mimo_reward_tips_detail, Color.parseColor("#F2F2F2"), Color.BLACK);
        // Quit has a transparent background, so only its gray text shows.
        abandonButton = button(context, R.string.mimo_video_tips_quit, Color.TRANSPARENT, Color.GRAY);
        for (TextView button : new TextView[]{continueButton, detailButton, abandonButton}) {
            // In a column each button spans the full width. In a row, width 0 with weight 1 splits
            // the width into three equal parts. All buttons are 44dp high.
            LayoutParams params = buttons.getOrientation() == VERTICAL
                    ? new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(context, 44f))
                    : new LayoutParams(0, AndroidUtils.dpToPx(context, 44f), 1f);
            // Every button gets both 4dp margins, the first one included.
            params.topMargin = params.leftMargin = AndroidUtils.dpToPx(context, 4f);
            buttons.addView(button, params);
        }
    }

    private static TextView label(Context context, float sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private static TextView button(Context context, int text, int color, int textColor) {
        TextView view = label(context, 15, textColor);
        view.setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // 22dp is half the 44dp button height, so the ends are fully rounded.
        background.setCornerRadius(AndroidUtils.dpToPx(context, 22f));
        view.setBackground(background);
        return view;
    }

    /**
     * Not attached to parent; only its context is used.
     */
    public static RewardVideoTipsView newInstance(ViewGroup parent) {
        return new RewardVideoTipsView(parent.getContext());
    }

    @Override
    public void setData(BaseAdInfo item) {
        // A null item leaves the popup as it was.
        if (item == null) {
            return;
        }
        // The brand wins; the app name is used when the brand is null or empty.
        nameView.setText(TextUtils.isEmpty(item.getBrand()) ? item.getAppName() : item.getBrand());
        summaryView.setText(item.getSummary());
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            Glide.with(getContext()).load(item.getIconUrl()).into(iconView);
        } else {
            // Nothing here makes the icon visible again, so after one item without an icon it
            // stays hidden for later items.
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContinueCancelBtn(View.OnClickListener listener) {
        // Each of these setters replaces the button's listener; null removes it.
        continueButton.setOnClickListener(listener);
    }

    @Override
    public void setClickAbandonBtn(View.OnClickListener listener) {
        abandonButton.setOnClickListener(listener);
    }

    @Override
    public void setClickDetailBtn(View.OnClickListener listener) {
        detailButton.setOnClickListener(listener);
    }
}
