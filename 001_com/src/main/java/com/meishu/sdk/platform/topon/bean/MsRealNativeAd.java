/*
 * Wraps one RecyclerAdData as a CustomNativeAd in one of two modes picked by isNativeExpress.
 * Template ads supply their own view, and getAdMediaView binds click, close, exposure and video
 * callbacks before returning it. Self-rendered ads get their title, text, images and app info
 * copied into the base class at construction; prepare then binds the container and, for pattern
 * type 2, plays video inside mediaLayout. SDK events reach the base class through its notify
 * methods.
 */
package com.meishu.sdk.platform.topon.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.meishu.sdk.core.ad.recycler.ExpressMediaListener;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecyclerAdMediaListener;
import com.meishu.sdk.core.ad.recycler.RecylcerAdInteractionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class MsRealNativeAd extends CustomNativeAd {
    private final RecyclerAdData  adData;
    /**
     * Copied from adData.isNativeExpress() once; every later choice between template and
     * self-render reads this copy.
     */
    private final boolean isTemplate;
    private WeakReference<Context> contextRef;
    /**
     * Clickable view handed to the ad SDK; null if the Context was already gone at construction,
     * and after destroy.
     */
    private  RelativeLayout container;
    /**
     * Only created in self-render mode; prepare binds pattern type 2 video into it.
     */
    private  RelativeLayout mediaLayout;

    public MsRealNativeAd(Context context, RecyclerAdData adData){
        this.contextRef = new WeakReference<>(context);
        this.adData = adData;
        isTemplate = adData.isNativeExpress();
        Context ctx = contextRef.get();
        if(ctx != null){
            container = new RelativeLayout(ctx);
        }
        if(!isTemplate){// 自渲染
            if(ctx != null){
                mediaLayout = new RelativeLayout(ctx);
            }
            initViewData();
        }
    }

    /**
     * Registers the container as the only clickable view and maps SDK events onto the base class:
     * click to notifyAdClicked, close to notifyAdDislikeClick, exposure to notifyAdImpression;
     * render failures are not forwarded.
     */
    private void bindAdToView() {
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(container);
        Context ctx = contextRef.get();
        // If the Context has been collected, nothing is bound and no events will be reported.
        if(ctx == null) return;
        adData.bindAdToView(ctx, container, clickableViews, new RecylcerAdInteractionListener() {
            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdRenderFailed() {

            }

            @Override
            public void onAdClosed() {
                notifyAdDislikeClick();
            }

            @Override
            public void onAdExposure() {
                notifyAdImpression();
            }
        });
    }

    /**
     * Used in template mode only; forwards video start, completion and errors, turning the numeric
     * error into text, e.g. error 3 becomes "3".
     */
    private void bindMediaView(){
        adData.setExpressMediaListener(new ExpressMediaListener() {
            @Override
            public void onVideoLoaded() {
            }

            @Override
            public void onVideoCompleted() {
                notifyAdVideoEnd();
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoError(int error, String msg) {
                notifyAdVideoVideoPlayFail(""+ error, msg);
            }

            @Override
            public void onVideoStart() {
                notifyAdVideoStart();
            }
        });
    }

    private void initViewData(){
        setTitle(adData.getTitle());
        setDescriptionText(adData.getDesc());
        setIconImageUrl(adData.getIconUrl());
        setAdChoiceIconUrl(adData.getFromLogo());
        // Pattern type 2 uses the first URL as the video; otherwise it is the main image and the
        // whole array the image list, e.g. {a, b} gives main image a and list [a, b]. A null or
        // empty array sets no media.
        String[] imgUrls = adData.getImgUrls();
        if(imgUrls!=null && imgUrls.length>0){
            if(adData.getAdPatternType() == 2){
                setVideoUrl(imgUrls[0]);
            }else{
                setMainImageUrl(imgUrls[0]);
                setImageUrlList(Arrays.asList(imgUrls));
            }
        }
        setIconImageUrl(adData.getIconUrl());
        setCallToActionText(adData.getActionText());
        // 设置应用信息
        setCallToActionText(adData.getActionText());
        MsRealAppInfo realAdAppInfo = new MsRealAppInfo(adData);
        setAdAppInfo(realAdAppInfo);
    }

    @Override
    public void destroy() {
        // Releases the ad first, then drops the Context and clears both layouts so no views stay
        // attached.
        if(adData != null){
            adData.destroy();
        }
        // 释放context
        contextRef = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
            mediaLayout = null;
        }
    }

    @Override
    public View getAdMediaView(Object... object) {
        if(adData == null){
           return null;
        }
        // Each call binds the interaction and video listeners again before returning the SDK's own
        // view.
        if(isTemplate){// 模板模式
            bindAdToView();
            bindMediaView();
            return adData.getAdView();
        }else { // 自渲染
            // Self-rendered video plays in mediaLayout; image ads have no media view here and get
            // null.
            if(adData.getAdPatternType() == 2){
                return mediaLayout;
            }else {
                return null;
            }
        }
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return container;
    }

    @Override
    public String getIconImageUrl() {
        // Read fresh from the ad rather than from the value stored by setIconImageUrl.
        if(adData != null){
           return adData.getIconUrl();
        }
        return "";
    }

    @Override
    public boolean isNativeExpress() {
        return isTemplate;
    }

    @Override
    public boolean isValid() {
        return adData.isAdValid();
    }

    @Override
    public void onPause() {
        if(adData  != null){
            adData.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        if(adData != null){
            adData.resumeVideo();
        }
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        // 自渲染时要调用bindAdToView方法
        if(!isTemplate){
            bindAdToView(); // 自渲染要调用一次
            // Video for pattern type 2 goes into mediaLayout, the same view getAdMediaView
            // returns; only start and end are forwarded.
            if(adData.getAdPatternType() == 2){
                adData.bindMediaView(mediaLayout, new RecyclerAdMediaListener() {

                    @Override
                    public void onVideoLoaded() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onVideoPause() {
                    }

                    @Override
                    public void onVideoResume() {
                    }

                    @Override
                    public void onVideoStart() {
                        notifyAdVideoStart();
                    }

                    @Override
                    public void onVideoCompleted() {
                        notifyAdVideoEnd();
                    }
                });
            }
        }
    }
}
