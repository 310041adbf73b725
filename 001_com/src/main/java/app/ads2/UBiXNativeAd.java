/*
 * Adapts a Beizi native ad response to AnyThink's CustomNativeAd so the AnyThink SDK can show it.
 * The response constructor copies the title, description, action text, images and icon into
 * base-class fields and keeps self-rendered mode, where the response supplies the container, video
 * view and click handling. The view constructor instead wraps a ready view in a RelativeLayout and
 * marks the ad express, so getAdMediaView returns that wrapper.
 */
package app.ads2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.beizi.fusion.NativeUnifiedAdResponse;

import java.util.ArrayList;
import java.util.List;

public class UBiXNativeAd extends CustomNativeAd {
    private static final String TAG = "UBiXNativeAd";
    /**
     * Set once per constructor, false for a response and true for a wrapped view; it decides what
     * getAdMediaView and getCustomAdContainer return.
     */
    private final boolean nativeExpress;
    private RelativeLayout mediaContainer;
    private NativeUnifiedAdResponse nativeAd;

    public UBiXNativeAd(NativeUnifiedAdResponse nativeAd) {
        this.nativeAd = nativeAd;
        nativeExpress = false;

        bindAdContent(nativeAd);
    }

    private void bindAdContent(NativeUnifiedAdResponse nativeAd) {
        String title = nativeAd.getTitle();
        if (!TextUtils.isEmpty(title))
            setTitle(title);

        String desc = nativeAd.getDescription();
        if (!TextUtils.isEmpty(desc))
            setDescriptionText(desc);

        String button = nativeAd.getActionText();
        if (!TextUtils.isEmpty(button)) {
            // Action text that looks like a URL is replaced with a fixed label instead of being
            // shown raw.
            if (button.startsWith("http")) {
                setCallToActionText("查看详情");
            } else {
                setCallToActionText(button);
            }
        }

        String imageUrl = nativeAd.getImageUrl();
        List<String> imgList = nativeAd.getImgList();
        ArrayList<String> imageUrlList = new ArrayList<>();
        // The main image falls back to the first list entry only when getImageUrl is empty, so
        // imageUrl "" with list [a, b] gives main image a; a null or empty list leaves the image
        // list unset.
        if (imgList != null && imgList.size() > 0) {
            if (TextUtils.isEmpty(imageUrl))
                imageUrl = imgList.get(0);
            imageUrlList.addAll(imgList);
            setImageUrlList(imageUrlList);
        }
        if (!TextUtils.isEmpty(imageUrl))
            setMainImageUrl(imageUrl);

        String logoUrl = nativeAd.getIconUrl();
        if (!TextUtils.isEmpty(logoUrl))
            setIconImageUrl(logoUrl);
    }

    @Override
    public void destroy() {
        if (mediaContainer != null) {
            mediaContainer.removeAllViews();
            mediaContainer = null;
        }
    }

    @Override
    public View getAdMediaView(Object... object) {
        if (nativeExpress) {
            return mediaContainer;
        } else if (nativeAd != null && nativeAd.isVideo()) {
            return nativeAd.getVideoView();
        }
        return null;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        if (!nativeExpress && nativeAd != null) {
            return nativeAd.getViewContainer();
        }
        return null;
    }

    @Override
    public boolean isNativeExpress() {
        return nativeExpress;
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        if (view == null) return;
        if (nativeAd != null)
            nativeAd.registerViewForInteraction(nativePrepareInfo.getClickViewList());
    }

    public UBiXNativeAd(View nativeAdView) {
        nativeExpress = true;
        // nativeAd stays null here, so prepare registers nothing and getCustomAdContainer returns
        // null.
        mediaContainer = new RelativeLayout(nativeAdView.getContext());
        mediaContainer.addView(nativeAdView);
    }
}
