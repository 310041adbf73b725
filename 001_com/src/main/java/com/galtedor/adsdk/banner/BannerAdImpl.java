package com.galtedor.adsdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtedor.adsdk.comm.AdRequest;
import com.galtedor.adsdk.comm.image.SimpleImageLoadTask;
import com.galtedor.adsdk.nativ.NativeAdData;

import org.json.JSONObject;

/**
 * Does the work of a {@link BannerAdView}: loads the slot's ad from the SDK's server, shows its
 * picture in the view at the given size (BannerAdView.FULL_WIDTH / AUTO_HEIGHT allowed) and opens
 * the ad on a tap.
 */
class BannerAdImpl {
    private static final int AD_TYPE_BANNER = 4;

    private final FrameLayout bannerView;
    private final Context context;
    private final String uuid;
    private final String id;
    private final int width;
    private final int height;
    private BannerAdView.BannerAdListener listener;
    private NativeAdData adData;
    private boolean destroyed;

    BannerAdImpl(FrameLayout bannerView, Context context, String uuid, String id, int width, int height,
                 BannerAdView.BannerAdListener listener) {
        this.bannerView = bannerView;
        this.context = context;
        this.uuid = uuid;
        this.id = id;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    void loadAd() {
        AdRequest.fetch(context, uuid, id, AD_TYPE_BANNER, new AdRequest.Listener() {
            @Override
            public void onAd(JSONObject ad) {
                if (destroyed) {
                    return;
                }
                adData = new NativeAdData(context);
                adData.parse(ad);
                show();
                if (listener != null) {
                    listener.onADReceive();
                }
            }

            @Override
            public void onError(int code) {
                if (!destroyed && listener != null) {
                    listener.onADError(code);
                }
            }
        });
    }

    private void show() {
        bannerView.removeAllViews();
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bannerView.addView(image, new FrameLayout.LayoutParams(width, height));
        String url = TextUtils.isEmpty(adData.getImgUrl()) ? adData.getIconUrl() : adData.getImgUrl();
        new SimpleImageLoadTask(image).load(url);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    adData.onClicked(v);
                }
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
    }

    void setBannerBackground(boolean show) {
        bannerView.setBackgroundColor(show ? Color.WHITE : Color.TRANSPARENT);
    }

    void destroy() {
        destroyed = true;
        listener = null;
        adData = null;
        bannerView.removeAllViews();
    }
}
