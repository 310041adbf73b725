/*
 * Shows a video ad template: setupPlayer inflates the layout into this view, looks up the
 * background container, the video view and the background image, tags the last two with video and
 * picture click areas, and sends their clicks to an optional TemplateVideoListener. Mute changes
 * go to the same listener. The view fields stay null until setupPlayer runs, so the getters,
 * setClickArea and setScreenOrientation rely on it having run first. Several methods first ask
 * PatchProxy whether the call is handled elsewhere and return early if so.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.common.ViewClickHelper;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import mimo_1011.strings.codec.StringDecoder;

@SuppressLint("ClickableViewAccessibility")
public class TemplateVideoView extends VideoAdView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private ImageView backgroundImageView;
    private TextureVideoView videoView2;
    /**
     * Background behind the content; setRootBackgroundColor does nothing while it is null.
     */
    private View rootBackgroundView;
    private View contentView;
    /**
     * May be null; each use checks it, and clicks read it at click time, so a listener set after
     * setupPlayer still receives them.
     */
    private TemplateVideoListener videoListener;

    public TemplateVideoView(Context context) {
        super(context);
    }

    public TemplateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static accessor the anonymous click handlers use to read the current listener.
     */
    public static TemplateVideoListener getVideoListener(TemplateVideoView view) {
        return view.videoListener;
    }

    @Override
    public void setupPlayer(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 776, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // The content is inflated with this view as parent, and the three child views are looked
        // up inside it; the video and image lookups also record their click area types.
        this.contentView = ClickAreaHelper.inflateContextViewInto(context, ResourceUtil.getResourceIdByAlias(StringDecoder.decode(new byte[]{}, "")), this);
        this.rootBackgroundView = ClickAreaHelper.findChildView(this.contentView, ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")));
        this.videoView2 = (TextureVideoView) ClickAreaHelper.findChildViewWithClickArea(this.contentView, ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")), ClickAreaType.TYPE_VIDEO);
        this.backgroundImageView = (ImageView) ClickAreaHelper.findChildViewWithClickArea(this.contentView, ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")), ClickAreaType.TYPE_PICTURE);
        ViewClickHelper.setOnClickListener(this.backgroundImageView, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 781, new Class[]{View.class}, Void.TYPE).isSupported) {
                    // Even when the patch handles the click, the tap is still reported to the
                    // tracking helper before returning.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Clicks are tracked on both paths, with or without a listener; the listener only
                // adds the image callback.
                if (TemplateVideoView.getVideoListener(TemplateVideoView.this) != null) {
                    TemplateVideoView.getVideoListener(TemplateVideoView.this).onImageClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ViewClickHelper.setOnClickListener(this.videoView2, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 782, new Class[]{View.class}, Void.TYPE).isSupported) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Same pattern as the image handler, but reporting onVideoClick.
                if (TemplateVideoView.getVideoListener(TemplateVideoView.this) != null) {
                    TemplateVideoView.getVideoListener(TemplateVideoView.this).onVideoClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public ImageView getBackgroundImageView() {
        return this.backgroundImageView;
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return this.videoView2;
    }

    public void setRootBackgroundColor(int i) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(i)}, this, changeQuickRedirect, false, 779, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        View view = this.rootBackgroundView;
        if (view != null) {
            view.setBackgroundColor(i);
        }
    }

    public void setClickArea(ClickAreaType clickAreaType) {
        if (PatchProxy.proxy(new Object[]{clickAreaType}, this, changeQuickRedirect, false, 778, new Class[]{ClickAreaType.class}, Void.TYPE).isSupported) {
            return;
        }
        // Applies to the video view only; the background image is not touched.
        ClickAreaHelper.setClickAreaType(this.videoView2, clickAreaType);
    }

    @Override
    public void onMuteChanged(boolean isMute) {
        // The boolean is passed to PatchProxy as a byte, 1 for muted and 0 otherwise.
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(isMute ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 780, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        TemplateVideoListener templateVideoListener = this.videoListener;
        if (templateVideoListener != null) {
            // The mute flag is reported through onPlayStateChanged.
            templateVideoListener.onPlayStateChanged(isMute);
        }
    }

    // orientation 2 lets the background image fill the height, otherwise the width
    @Override
    public void setScreenOrientation(int i) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(i)}, this, changeQuickRedirect, false, 777, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The parent's handling runs first; backgroundImageView must already be set by
        // setupPlayer, as it is read without a null check.
        super.setScreenOrientation(i);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.backgroundImageView.getLayoutParams();
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT, so 2 gives wrap width and full height, and any
        // other value, e.g. 1, gives full width and wrap height.
        if (i == 2) {
            layoutParams.width = -2;
            layoutParams.height = -1;
        } else {
            layoutParams.width = -1;
            layoutParams.height = -2;
        }
        this.backgroundImageView.setLayoutParams(layoutParams);
    }

    /**
     * Passing null stops listener callbacks, since each use checks for null; click tracking still
     * happens.
     */
    public void setTemplateVideoListener(TemplateVideoListener templateVideoListener) {
        this.videoListener = templateVideoListener;
    }

    /**
     * Receives the template's image clicks, video clicks and mute changes; onPlayStateChanged
     * carries the mute flag, not a play or pause state.
     */
    public interface TemplateVideoListener {
        void onImageClick(View view);

        void onPlayStateChanged(boolean isMute);

        void onVideoClick(View view);
    }
}
