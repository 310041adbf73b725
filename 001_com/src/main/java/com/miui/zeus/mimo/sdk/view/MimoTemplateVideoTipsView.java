package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.vellelor.iReaderFree.R;

/**
 * The card laid over a paused reward video that asks whether to quit: the ad's title and summary,
 * its download button and the six elements, with "keep watching" (which dismisses the card) and
 * "quit" (a confirm).
 */
public class MimoTemplateVideoTipsView extends RelativeLayout {
    private final LinearLayout card;
    private final TextView titleView;
    private final TextView summaryView;
    private final DownloadBtnView downloadView;
    private final MimoTemplateSixElementsView sixElementsView;
    private DismissListener dismissListener;
    private ItemClickListener itemClickListener;

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemClickListener {
        void onDownload(View view);

        void onOpenLink(View view, String link);

        void onOpenDeepLink(View view, String deeplink);

        void onOpenWebLink(View view, String webLink);

        void onClick(View view);

        void onConfirm(View view);
    }

    public MimoTemplateVideoTipsView(Context context) {
        this(context, null);
    }

    public MimoTemplateVideoTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The translucent black (#99000000) covers the whole view behind the card.
        setBackgroundColor(Color.parseColor("#99000000"));
        // As a clickable view it consumes taps outside the card, so they do not reach the views
        // beneath. Those taps also do not dismiss the card.
        setClickable(true);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // The same 20 dp is used for the card's padding, its side margins and the gap above the
        // download button.
        int pad = AndroidUtils.dpToPx(context, 20f);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtils.dpToPx(context, 16f));
        card.setBackground(background);
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardParams.addRule(CENTER_IN_PARENT);
        // The card fills the width minus 20 dp on each side and is centered.
        cardParams.leftMargin = cardParams.rightMargin = pad;
        addView(card, cardParams);

        titleView = label(context, 17, Color.BLACK);
        summaryView = label(context, 13, Color.GRAY);
        card.addView(titleView);
        card.addView(summaryView);
        downloadView = new DownloadBtnView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AndroidUtils.dpToPx(context, 44f));
        buttonParams.topMargin = pad;
        card.addView(downloadView, buttonParams);
        sixElementsView = new MimoTemplateSixElementsView(context);
        card.addView(sixElementsView);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        TextView keepWatching = label(context, 15, Color.parseColor("#3482FF"));
        keepWatching.setText(R.string.mimo_video_tips_continue);
        TextView quit = label(context, 15, Color.GRAY);
        quit.setText(R.string.mimo_video_tips_quit);
        // Quit is added first, so it sits on the left and "keep watching" on the right. Equal
        // weights give each half of the row.
        actions.addView(quit, new LinearLayout.LayoutParams(0, AndroidUtils.dpToPx(context, 44f), 1f));
        actions.addView(keepWatching, new LinearLayout.LayoutParams(0, AndroidUtils.dpToPx(context, 44f), 1f));
        card.addView(actions);

        // "Keep watching" hides the card and notifies the dismiss listener.
        keepWatching.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        quit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit does not hide the card. It only reports onConfirm, and the listener decides
                // what follows.
                if (itemClickListener != null) {
                    itemClickListener.onConfirm(v);
                }
            }
        });
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDownload(v);
                }
            }
        });
        // Title and summary share one handler that reports onClick.
        OnClickListener contentClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        };
        titleView.setOnClickListener(contentClick);
        summaryView.setOnClickListener(contentClick);
        // Link taps in the six elements are only forwarded. The element listener set here does the
        // routing, and no per-item listener is set.
        sixElementsView.setOnItemClickListener(new MimoTemplateSixElementsView.ElementClickListener() {
            @Override
            public void onOpenLink(View view, String link) {
                if (itemClickListener != null) {
                    itemClickListener.onOpenLink(view, link);
                }
            }

            @Override
            public void onOpenDeepLink(View view, String deeplink) {
                if (itemClickListener != null) {
                    itemClickListener.onOpenDeepLink(view, deeplink);
                }
            }

            @Override
            public void onOpenWebLink(View view, String webLink) {
                if (itemClickListener != null) {
                    itemClickListener.onOpenWebLink(view, webLink);
                }
            }
        });
    }

    private static TextView label(Context context, float sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // Each label holds at most two lines and ends with an ellipsis past that.
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public void setAdInfo(BaseAdInfo adInfo) {
        // A null ad leaves whatever was shown before.
        if (adInfo == null) {
            return;
        }
        // The brand is preferred, and the app name is used only when the brand is empty.
        titleView.setText(TextUtils.isEmpty(adInfo.getBrand()) ? adInfo.getAppName() : adInfo.getBrand());
        summaryView.setText(adInfo.getSummary());
        downloadView.bindData(adInfo, false, true);
        sixElementsView.setElements(adInfo.getAppName(), adInfo.getAppDeveloper(), adInfo.getAppVersion(),
                adInfo.getAppPrivacy(), adInfo.getAppPermission(), adInfo.getAppIntroduction(), false);
        // The six elements are hidden unless the ad asks for them. They are still filled either
        // way.
        sixElementsView.setVisibility(adInfo.isUseAppElements() ? VISIBLE : GONE);
    }

    /**
     * The card in the middle, which the template sizes for the orientation.
     */
    public ViewGroup getContainerView() {
        return card;
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront makes the card draw above siblings added after it. Showing notifies no
        // listener.
        bringToFront();
    }

    public void dismiss() {
        // The dismiss listener is called on every dismiss, even when the view is already hidden.
        setVisibility(GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
