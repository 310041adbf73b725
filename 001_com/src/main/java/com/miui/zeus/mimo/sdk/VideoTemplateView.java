/*
 * A VideoAdView that inflates a layout chosen through ResourceUtil. It pulls out a root container,
 * a TextureVideoView and a background ImageView, and forwards clicks and mute changes to one
 * TemplateVideoListener. setupPlayer must run before the getters, setRootBackgroundColor or
 * setScreenOrientation, since all three views start null. The listener can be set or replaced at
 * any time: each callback reads the field when the event fires and skips the call when it is null.
 * setScreenOrientation switches the background image between filling the width and filling the
 * height.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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
public class VideoTemplateView extends VideoAdView {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set by setupPlayer and used only to apply a background colour.
     */
    private ViewGroup rootView;
    private ImageView backgroundImageView;
    private TextureVideoView textureVideoView;

    private View contentView;

    @Override
    public void setupPlayer(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1382, new Class[]{Context.class},
                void.class).isSupported) {
            return;
        }
        // The layout is found by alias and the children below by key. Every alias and key comes
        // from StringDecoder.
        int resourceIdByAlias = ResourceUtil.getResourceIdByAlias(StringDecoder.decode(new byte[]{}, ""));
        // contentView is the result of inflating into this view, and the child lookups below
        // search inside it.
        contentView = ClickAreaHelper.inflateContextViewInto(context, resourceIdByAlias, this);
        View tempView = ClickAreaHelper.findChildView(contentView,
                ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")));
        rootView = (ViewGroup) tempView;

        // Each clickable child is looked up with a click area type: TYPE_FULL_VIDEO for the video
        // view and TYPE_PICTURE for the image.
        tempView = ClickAreaHelper.findChildViewWithClickArea(contentView,
                ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")),
                ClickAreaType.TYPE_FULL_VIDEO);
        // This cast, and the one for the image, throw ClassCastException if the layout holds other
        // view types under these ids.
        textureVideoView = (TextureVideoView) tempView;

        tempView = ClickAreaHelper.findChildViewWithClickArea(contentView,
                ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")),
                ClickAreaType.TYPE_PICTURE);
        backgroundImageView = (ImageView) tempView;
        // Image clicks go to onImageClick and video clicks to onVideoClick. With no listener set,
        // the click is only tracked.
        ViewClickHelper.setOnClickListener(backgroundImageView, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1386,
                        new Class[]{View.class}, void.class).isSupported) {
                    // trackViewOnClick runs exactly once on every path out of onClick, whether or
                    // not the call is redirected.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (videoListener != null) {
                    videoListener.onImageClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ViewClickHelper.setOnClickListener(textureVideoView, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1387,
                        new Class[]{View.class}, void.class).isSupported) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (videoListener != null) {
                    videoListener.onVideoClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return textureVideoView;
    }

    public void setRootBackgroundColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 1385,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (PatchProxy.proxy(new Object[]{new Byte(mute ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1384,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        if (videoListener != null) {
            // A mute change is reported through onPlayStateChanged, with the mute flag passed
            // unchanged.
            videoListener.onPlayStateChanged(mute);
        }
    }

    @Override
    public void setScreenOrientation(int layoutMode) {
        if (PatchProxy.proxy(new Object[]{new Integer(layoutMode)}, this, changeQuickRedirect, false, 1383,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        super.setScreenOrientation(layoutMode);
        // The cast expects the image to sit in a FrameLayout. Calling this before setupPlayer
        // throws NullPointerException because backgroundImageView is still null.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backgroundImageView.getLayoutParams();
        // Mode 2 makes the image fill the height and size its width to its content. Any other
        // value fills the width and sizes the height to content.
        if (layoutMode == 2) {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
        }
        backgroundImageView.setLayoutParams(lp);
    }

    /**
     * Implemented by the owner of this view to receive taps on the image and the video and changes
     * to the mute state.
     */
    public interface TemplateVideoListener {
        void onPlayStateChanged(boolean mute);

        void onImageClick(View view);

        void onVideoClick(View view);
    }

    /**
     * Read each time an event fires, so replacing it takes effect at once, and null turns
     * forwarding off.
     */
    private VideoTemplateView.TemplateVideoListener videoListener;

    public void setTemplateVideoListener(VideoTemplateView.TemplateVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Every constructor only delegates to VideoAdView, so no child views exist until setupPlayer
     * runs.
     */
    public VideoTemplateView(Context context) {
        super(context);
    }

    public VideoTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
