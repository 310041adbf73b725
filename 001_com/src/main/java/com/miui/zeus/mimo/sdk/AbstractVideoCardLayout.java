/*
 * Base for ad card layouts that can show video. After inflation it calls initViews, and on
 * Lollipop and later it rounds the corners of the two cards and their app icons. While measuring,
 * it narrows the brand label to the width of its text. getVideoView builds the player and a
 * background image on first use and puts both into the container the subclass returns, while
 * setScreenOrientation stores the orientation and moves the video tips container to suit it. Most
 * methods first call PatchProxy.proxy and, when it reports isSupported, return its result instead
 * of running their own body.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 支持视频内容的卡片自定义布局的抽象类，实现了卡片布局的部分重要内容，同时为其它未实现的功能提供了抽象接口。定义布局时可以基于或参考本抽象类，
 * 或直接实现{@link AdInteraction}接口。
 */
public abstract class AbstractVideoCardLayout extends EventRecordRelativeLayout implements AdInteraction {
    /**
     * Passed to every PatchProxy.proxy call in this class; the class itself never assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created lazily by getVideoView and never reset in this class, so the image/video container
     * is filled only once.
     */
    private VideoTemplateView videoView;
    /**
     * Created together with videoView in getVideoView, so it stays null until the first call, and
     * for good when isVideoViewDisabled() returns true.
     */
    public ImageView videoContainerBgView;
    /**
     * Last value given to setScreenOrientation; 0 until that is called.
     */
    public int orientation;

    public AbstractVideoCardLayout(Context context) {
        super(context);
    }

    public AbstractVideoCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractVideoCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化卡片布局的视图。
     */
    public abstract void initViews();

    /**
     * 判断当前是否不使用视频播放视图，如果是，{@link AbstractVideoCardLayout#getVideoView()}返回null。
     *
     * @return true为不使用，false为使用
     */
    public abstract boolean isVideoViewDisabled();

    /**
     * The container of the bottom card's brand name, or null when the layout has none.
     */
    public abstract View getBRCardBrandContainerView();

    /**
     * Where the video view and its background image go.
     */
    public abstract FrameLayout getImageVideoContainer();

    /**
     * Subclasses overriding this must call super (CallSuper), because this is where initViews runs
     * and where the corners get clipped.
     */
    @CallSuper
    @Override
    public void onFinishInflate() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1285, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        super.onFinishInflate();
        // initViews runs before the clipping calls, which fetch their target views through getters
        // and skip any that return null.
        initViews();
        // setOutlineProvider and setClipToOutline need API 21, so on older devices the corners
        // stay square.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipBRCardAppIcon();
            clipBRCardLayout();
            clipTCardAppIcon();
            clipTCardLayout();
        }
    }

    /**
     * Lets the superclass measure first so the brand label's measured width is known, then narrows
     * that label when its text needs less room.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 1291, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Skipped when either spec size is 0 (for instance an UNSPECIFIED spec carrying size 0) or
        // when the layout has no brand container.
        if (width > 0 && height > 0 && getBRCardBrandContainerView() != null) {
            TextView brandView = getBRCardBrandView();
            if (brandView != null) {
                Object tag = brandView.getTag();
                // The brand text is read from the view's tag, not from getText(); a tag that is
                // null or not a String leaves the label untouched.
                if (tag instanceof String) {
                    // 品牌文字比测量宽度窄时，将视图宽度收缩为文字宽度
                    float textWidth = measureTextWidth(brandView, (String) tag);
                    // The cast requires the label's parent to give it LinearLayout.LayoutParams;
                    // any other params type throws ClassCastException here.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brandView.getLayoutParams();
                    if (textWidth < brandView.getMeasuredWidth()) {
                        // Example: text measuring 80.6 px in a label measured at 200 px gives
                        // width 80 (the cast truncates) and weight 0, so the parent stops
                        // stretching it; text of 250 px leaves the params as they were.
                        params.width = (int) textWidth;
                        params.weight = 0.0f;
                    }
                    // Runs in both cases, so the params are reassigned even when nothing in them
                    // changed.
                    brandView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * 获取播放该卡片内容的视频视图，首次调用时创建并加入图片视频容器。
     *
     * @return {@link VideoTemplateView}实例
     */
    @Override
    public VideoTemplateView getVideoView() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1296, new Class[]{}, VideoTemplateView.class);
        if (proxy.isSupported) {
            return (VideoTemplateView) proxy.result;
        }
        // When disabled, neither the video view nor the background image is built, so
        // getVideoContainerBgView keeps returning null.
        if (isVideoViewDisabled()) {
            return null;
        }
        // Only the first call builds and attaches the views; later calls return the cached
        // instance.
        if (null == videoView) {
            // 构建 videoview
            videoView = new VideoTemplateView(getContext());
            // 0 is a fully transparent color, letting the background image behind the video show
            // through.
            videoView.setRootBackgroundColor(0);
            videoContainerBgView = new ImageView(getContext());
            videoContainerBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout imageVideoContainer = getImageVideoContainer();
            // With a null container the views are still built and cached but never attached, and
            // later calls do not try again because videoView is no longer null.
            if (imageVideoContainer != null) {
                // Clears whatever the container already holds, so anything a subclass put there is
                // removed.
                imageVideoContainer.removeAllViews();
                // The background image is added first and the video second; FrameLayout draws
                // later children on top, so the video covers the image.
                imageVideoContainer.addView(videoContainerBgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                imageVideoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        }
        return videoView;
    }

    /**
     * 测量文字在该TextView画笔下的宽度。
     */
    private float measureTextWidth(TextView textView, String text) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{textView, text}, this, changeQuickRedirect, false, 1297, new Class[]{TextView.class, String.class}, float.class);
        if (proxy.isSupported) {
            return (float) proxy.result;
        }
        // text is never null here, since onMeasure passes it only after an instanceof String
        // check.
        if (null == textView) {
            return 0.0f;
        }
        TextPaint paint = textView.getPaint();
        if (null == paint) {
            return 0.0f;
        }
        return paint.measureText(text);
    }

    /**
     * 可以调用该方法获得当前屏幕显示方向。
     *
     * @return 屏幕显示的方向
     */
    public int getOrientation() {
        // Returns what setScreenOrientation last stored, not a value read from the current
        // Configuration.
        return orientation;
    }

    /**
     * Stores the orientation and re-lays out the video tips container: landscape sets only its
     * width, while any other value anchors it bottom-center with fixed margins.
     */
    @SuppressLint("NewApi")
    @Override
    public void setScreenOrientation(int orientation) {
        if (PatchProxy.proxy(new Object[]{new Integer(orientation)}, this, changeQuickRedirect, false, 1290, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.orientation = orientation;
        MimoTemplateVideoTipsView videoTipsView = getVideoTipsView();
        if (null != videoTipsView) {
            ViewGroup containerView = videoTipsView.getContainerView();
            if (null != containerView) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
                // Only ORIENTATION_LANDSCAPE takes this branch. Example: a 1080 px wide screen
                // gives 1080 * 960 / 2340 = 443 px after integer division; multiplying before
                // dividing keeps the fraction from being lost early.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横屏时按屏幕宽度的960/2340设置提示容器宽度
                    params.width = AndroidUtils.getScreenWidth(getContext()) * 960 / 2340;
                } else {
                    // 竖屏时将提示容器置于底部并水平居中
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    // These rules and margins are added to the existing params object, and the
                    // landscape branch does not remove them.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.leftMargin = AndroidUtils.dpToPx(getContext(), 21.8f);
                    params.rightMargin = AndroidUtils.dpToPx(getContext(), 21.8f);
                    params.bottomMargin = AndroidUtils.dpToPx(getContext(), 60f);
                }
                // Reassigning the params is what makes the container request a new layout with the
                // changed values.
                containerView.setLayoutParams(params);
            }
        }
    }

    /**
     * 对BR卡片应用图标设置圆角。
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clipBRCardAppIcon() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1286, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        ImageView appIconView = getBRCardAppIconView();
        if (null != appIconView) {
            // The outline comes from RoundRectOutlineProvider with the radius from
            // getBRCardAppIconRoundingRadius, and setClipToOutline then clips drawing to that
            // outline; a null icon view is skipped.
            appIconView.setOutlineProvider(new RoundRectOutlineProvider(getBRCardAppIconRoundingRadius()));
            appIconView.setClipToOutline(true);
        }
    }


    /**
     * 对BR卡片布局设置圆角。
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clipBRCardLayout() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1287, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        ViewGroup menuDialogLayout = getBRCardLayout();
        if (null != menuDialogLayout) {
            // Same pattern as the icon, using the card layout radius; a layout without this card
            // returns null and is skipped.
            menuDialogLayout.setOutlineProvider(new RoundRectOutlineProvider(getBRCardLayoutRoundingRadius()));
            menuDialogLayout.setClipToOutline(true);
        }
    }

    /**
     * 对T卡片应用图标设置圆角。
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clipTCardAppIcon() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1288, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        ImageView appIconView = getTCardAppIconView();
        if (null != appIconView) {
            // Same outline-and-clip pattern, using the T card icon radius.
            appIconView.setOutlineProvider(new RoundRectOutlineProvider(getTCardAppIconRoundingRadius()));
            appIconView.setClipToOutline(true);
        }
    }

    /**
     * 对T卡片布局设置圆角。
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clipTCardLayout() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1289, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        ViewGroup menuDialogLayout = getTCardLayout();
        if (null != menuDialogLayout) {
            // Same outline-and-clip pattern, using the T card layout radius.
            menuDialogLayout.setOutlineProvider(new RoundRectOutlineProvider(getTCardLayoutRoundingRadius()));
            menuDialogLayout.setClipToOutline(true);
        }
    }

    /**
     * Each of the four radius getters defaults to 13.1 dp converted by AndroidUtils.dpToPx, about
     * 39 px at density 3.0 depending on how dpToPx rounds; a subclass can override any one to
     * change a single radius.
     */
    @Override
    public int getBRCardAppIconRoundingRadius() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1292, new Class[]{}, Integer.TYPE);
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : AndroidUtils.dpToPx(getContext(), 13.1f);
    }

    @Override
    public int getBRCardLayoutRoundingRadius() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1293, new Class[]{}, Integer.TYPE);
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : AndroidUtils.dpToPx(getContext(), 13.1f);
    }

    @Override
    public int getTCardAppIconRoundingRadius() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1294, new Class[]{}, Integer.TYPE);
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : AndroidUtils.dpToPx(getContext(), 13.1f);
    }

    @Override
    public int getTCardLayoutRoundingRadius() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1295, new Class[]{}, Integer.TYPE);
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : AndroidUtils.dpToPx(getContext(), 13.1f);
    }

    @Override
    public ImageView getVideoContainerBgView() {
        return videoContainerBgView;
    }

    /**
     * Overrides View.getRootView, so callers receive this layout itself instead of the topmost
     * view of the window hierarchy.
     */
    @Override
    public View getRootView() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1298, new Class[]{}, View.class);
        return proxy.isSupported ? (View) proxy.result : getEventRecordLayout();
    }

    /**
     * Returns this layout, which is also what getRootView hands out.
     */
    @Override
    public EventRecordRelativeLayout getEventRecordLayout() {
        return this;
    }
}
