package com.ap.android.trunk.sdk.ad.api.views;

import android.content.Context;
import android.view.View;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.components.NativeVideoTextureView;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeAdListener;

/**
 * The video state of an API ad's view: the player view and the layout around it, built once by
 * APIADVideoController and kept while the ad plays.
 */
public final class VideoCard {
    public final Context context;
    public final APNativeBase nativeBase;
    public final APIBaseAD ad;
    public final NativeAdListener listener;
    /**
     * Whether the video loops; set from the last play call.
     */
    public boolean repeated;
    public boolean nativeMode;
    public NativeVideoTextureView videoView;
    public View rootView;

    /**
     * videoView and rootView stay null until the controller builds the card, and repeated is false
     * until the first play call.
     */
    public VideoCard(Context context, APNativeBase nativeBase, APIBaseAD ad, NativeAdListener listener) {
        this.context = context;
        this.nativeBase = nativeBase;
        this.ad = ad;
        this.listener = listener;
    }
}
