package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.ClickInfo;
import com.miui.zeus.mimo.sdk.InterstitialTemplateView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import java.util.List;

/**
 * The promotion picture of an interstitial: when the ad has promotion images, the first one
 * appears over the template after the promotion's start time, at the top or the bottom as the
 * ad says, and goes after its duration (seconds; 0 keeps it). Taps on it go to the listener.
 */
public class InterstitialPromotionController {
    private static final String LOCATION_TOP = "top";

    public interface PromotionViewClickListener {
        void onPromotionViewClick(View view, ClickInfo clickInfo);
    }

    private final Context context;
    private final InterstitialTemplateView host;
    private final BaseAdInfo adInfo;
    /**
     * Runs on the main looper, so showing and removing happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PromotionViewClickListener listener;
    private ImageView promotionView;

    public InterstitialPromotionController(Context context, InterstitialTemplateView host, BaseAdInfo adInfo) {
        this.context = context;
        this.host = host;
        this.adInfo = adInfo;
    }

    public static boolean isPromotionStyle(BaseAdInfo adInfo) {
        // Only an ad with at least one promotion image counts.
        return adInfo != null && !adInfo.getPromotionImgs().isEmpty();
    }

    public void setPromotionClickListener(PromotionViewClickListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!isPromotionStyle(adInfo) || host == null) {
            return;
        }
        // A negative start time is taken as 0. postDelayed counts the delay in milliseconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(adInfo.getPromotionImgs());
            }
        }, Math.max(0, adInfo.getPromotionStartTime()));
    }

    private void show(List<String> images) {
        // Adds nothing if a picture is already up or the host has left the window.
        if (promotionView != null || !host.isAttachedToWindow()) {
            return;
        }
        promotionView = new ImageView(context);
        promotionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = AndroidUtils.dpToPx(context, 72f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // Any location other than exactly "top" puts the picture at the bottom, always on the end
        // side.
        params.addRule(LOCATION_TOP.equals(adInfo.getPromotionLocation())
                ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        host.addView(promotionView, params);
        // Only the first image is shown.
        Glide.with(context).load(images.get(0)).into(promotionView);
        promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPromotionViewClick(v, host.getViewEventInfo());
                }
            }
        });
        int duration = adInfo.getPromotionDuration();
        // A duration of 0 or less keeps the picture until stop(). In seconds: for example, 3
        // removes it after 3000 ms.
        if (duration > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, duration * 1000L);
        }
    }

    public void stop() {
        // Clears both the pending show and the timed removal, so nothing appears after stop().
        handler.removeCallbacksAndMessages(null);
        if (promotionView != null) {
            host.removeView(promotionView);
            promotionView = null;
        }
    }
}
