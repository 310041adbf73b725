/*
 * Applies the layout description held by an IView to a real Android View: visibility rules,
 * padding, margins, background drawable, child clipping, alpha, click handling, property
 * animations, tag and shadow. setViewProperties is the entry point and runs these steps in a fixed
 * order. It defers the end-view removal and the video-playback trigger with view.post until after
 * the current UI pass. Most attributes arrive as strings and are turned into pixels or colors
 * through DimenUtils and Color.parseColor, and many parse failures are reported or printed and
 * then swallowed so one bad attribute does not stop the rest. Animations are compact
 * comma-separated specs, several of which can be joined with "~". They start either at once or
 * after a video has played for a given number of seconds.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.dorvadex.ddRead.image.ImageLoader;
import com.dorvadex.ddRead.image.ResourceCallback;
import com.telrono.advlib.__remote__.core.proto.response.NativeMaterial;
import com.telrono.advlib.__remote__.core.proto.throwable.NoSuchMaterialException;
import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.handler.MainHandlerHolder;
import com.telrono.advlib.__remote__.framework.config.ConfigManager;
import com.telrono.advlib.__remote__.framework.videoplayer.NewPlayerDeck;
import com.telrono.advlib.__remote__.framework.videoplayer.PlayerListenerHolder;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.Background;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.Gradient;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.render.view.util.ViewFinder;
import com.telrono.advlib.__remote__.ui.banner.render.view.util.ViewDeckFinder;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.telrono.advlib.__remote__.ui.elements.ElementIds;
import com.telrono.advlib.__remote__.ui.incite.widget.ShadowHelper;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.ui.front.ADBrowser;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Holds one IView description and the View it renders. Subclasses can override aopRadius and the
 * protected steps.
 */
public class ViewHelper implements Helper {
    /**
     * Width and height last applied by setAutoFitHeight; only that method writes them, and autoH
     * may hold MATCH_PARENT (-1) rather than a pixel count.
     */
    int autoW;
    int autoH;
    View view;
    IView baseView;

    public ViewHelper(IView baseView, View view) {
        this.baseView = baseView;
        this.view = view;
    }

    /**
     * Collapses the view to zero size, zero margins and zero padding and makes it INVISIBLE, so it
     * keeps its slot in the hierarchy but takes no space. Requires the layout params to be
     * MarginLayoutParams, since they are cast without a check.
     */
    protected void hideView() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        view.setLayoutParams(layoutParams);
        view.setPadding(0, 0, 0, 0);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * 子类可替换 0 到 1 之间的圆角半径；返回值不大于 0 时保留原值
     */
    public float aopRadius(float radius) {
        // With this base value setBackground always keeps the fractional radius as parsed.
        return -1;
    }

    /**
     * Sizes the view to the full display width while keeping the material's aspect ratio. It only
     * does this when the auto-fit flag parses as true, and a missing material is reported and
     * leaves the layout untouched.
     */
    public void setAutoFitHeight() {
        if (DimenUtils.parseBoolean(baseView.getAutoFitHeight())) {
            try {
                NativeMaterial nativeMaterial = baseView.getAdsObject().getNativeMaterial();
                // Returning here avoids dividing by a zero width and avoids a zero-height layout.
                if (nativeMaterial.height == 0 || nativeMaterial.width == 0) {
                    return;
                }
                int deviceWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
                //适配后的高度值
                int dateH = (int) (deviceWidth / (float) nativeMaterial.width * nativeMaterial.height);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = deviceWidth;
                autoW = deviceWidth;
                // Material taller than it is wide, such as 640x960 giving 1620 on a 1080 display,
                // falls back to MATCH_PARENT so the view does not grow past the parent.
                if (dateH > deviceWidth) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    autoH = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.height = dateH;
                    autoH = dateH;
                }
                view.setLayoutParams(layoutParams);
            } catch (NoSuchMaterialException e) {
                ErrorReporter.report(getClass(), "NoSuchMaterialException_ViewHelper_setAutoFitHeight", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * An image URL takes priority over every drawn attribute. Otherwise a drawable is built from
     * radius, stroke, colors and gradient, and colors plus gradient may then be animated.
     */
    protected void setBackground(final View view) {
        String url = baseView.getBackgroundUrl();
        if (!TextUtils.isEmpty(url)) {
            // The bitmap arrives later through the callback, so the view keeps its old background
            // until then; a null bitmap leaves it unchanged.
            ImageLoader.getInstance().load(url).into(new ResourceCallback<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource) {
                    if (resource != null) {
                        // The background is set through the main handler so the view is touched on
                        // the UI thread, whichever thread delivers the bitmap.
                        MainHandlerHolder.getHandler().post(new Runnable() {@Override public void run() {
                            ViewCompat.setBackground(view, new BitmapDrawable(resource));
                        }});
                    }
                }
            });
        } else {
            // A non-empty config radius overrides the plain radius.
            String radius = TextUtils.isEmpty(baseView.getConfigRadius()) ? baseView.getRadius() : baseView.getConfigRadius();

            float topLeftRadiusInt = 0, topRightRadiusInt = 0, bottomLeftRadiusInt = 0, bottomRightRadiusInt = 0;
            float cornerRadius = DimenUtils.stringToPx(view.getContext(), radius);
            //radius 需要根据不同的渲染引擎做一次适配
            if (cornerRadius < 1 && cornerRadius > 0) {
                float v = aopRadius(cornerRadius);
                if (v > 0) {
                    cornerRadius = v;
                }
            }
            // A non-zero uniform radius wins for all four corners; the per-corner strings are read
            // only when it parses to 0. Example: radius empty and top-left "8dp" give a rounded
            // top-left corner only.
            if (cornerRadius == 0) {
                topLeftRadiusInt = DimenUtils.stringToPx(view.getContext(), baseView.getTopLeftRadius());
            } else {
                topLeftRadiusInt = cornerRadius;
            }
            if (cornerRadius == 0) {
                topRightRadiusInt = DimenUtils.stringToPx(view.getContext(), baseView.getTopRightRadius());
            } else {
                topRightRadiusInt = cornerRadius;
            }
            if (cornerRadius == 0) {
                bottomLeftRadiusInt = DimenUtils.stringToPx(view.getContext(), baseView.getBottomLeftRadius());
            } else {
                bottomLeftRadiusInt = cornerRadius;
            }
            if (cornerRadius == 0) {
                bottomRightRadiusInt = DimenUtils.stringToPx(view.getContext(), baseView.getBottomRightRadius());
            } else {
                bottomRightRadiusInt = cornerRadius;
            }
            float strokeWidth = DimenUtils.stringToPx(view.getContext(), baseView.getStrokeWidth());
            int strokeColor = 0;
            int bgColor = 0;
            int pressedBgColor = 0;
            // The three colors are parsed in order inside one try. If the background string is
            // invalid, the exception skips the stroke and pressed colors too, and all stay 0.
            try {
                bgColor = TextUtils.isEmpty(baseView.getBackground()) ? 0 : Color.parseColor(baseView.getBackground());
                strokeColor = TextUtils.isEmpty(baseView.getStrokeColor()) ? 0 : Color.parseColor(baseView.getStrokeColor());
                pressedBgColor = TextUtils.isEmpty(baseView.getPressedBackground()) ? 0 : Color.parseColor(baseView.getPressedBackground());
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(getClass(), "IllegalArgumentException_ViewHelper_setBackground", e);
                e.printStackTrace();
            }

            // The gradient may be null; the no-border branch below checks for that.
            GradientDrawable gradient = Gradient.builder(view.getContext())
                    .colors(baseView.getGradientColors())
                    .gradientType(baseView.getGradientType())
                    .orientation(baseView.getGradientOrientation())
                    .gradientRadius(baseView.getGradientRadius())
                    .buildGradientDrawable();

            // Any rounded corner or any stroke sends all attributes through the Background
            // builder. Otherwise only a gradient or a flat color is applied.
            if (topLeftRadiusInt + topRightRadiusInt + bottomLeftRadiusInt + bottomRightRadiusInt > 0 || strokeWidth > 0) {
                //有边框属性，统一使用这个工具类
                Background.Build background = Background.build()
                        .gradient(gradient)
                        .radius(cornerRadius)
                        .topLeftRadius(topLeftRadiusInt)
                        .topRightRadius(topRightRadiusInt)
                        .bottomLeftRadius(bottomLeftRadiusInt)
                        .bottomRightRadius(bottomRightRadiusInt)
                        .strokeWidth(strokeWidth)
                        .strokeColor(strokeColor)
                        .color(bgColor)
                        .pressedBgColor(pressedBgColor)
                        ;

                // A pressed color yields a state list drawable. The version check keeps
                // View.setBackground, added in API 16, off older devices.
                if (pressedBgColor != 0 && Build.VERSION.SDK_INT >= 16) {
                    StateListDrawable stateListDrawable = background.createStateListDrawable();
                    view.setBackground(stateListDrawable);
                    // startBackgroundAnimation animates only GradientDrawable instances, so no
                    // background color animation runs on this state list.
                    startBackgroundAnimation(stateListDrawable);
                } else {
                    GradientDrawable background1 = background.createBackground();
                    view.setBackgroundDrawable(background1);
                    startBackgroundAnimation(background1);
                }
            } else {
                // A gradient is preferred over a flat color. With neither, the view keeps whatever
                // background it already had.
                if (gradient != null) {
                    view.setBackgroundDrawable(gradient);
                    startBackgroundAnimation(gradient);
                } else if (bgColor != 0) {
                    if (pressedBgColor != 0 && Build.VERSION.SDK_INT >= 16) {
                        Background.Build builder = Background.build()
                                .color(bgColor)
                                .pressedBgColor(pressedBgColor);
                        StateListDrawable listDrawable1 = builder.createStateListDrawable();
                        view.setBackground(listDrawable1);
                        startBackgroundAnimation(listDrawable1);
                    } else {
                        // A flat color without a pressed color is set directly, and no background
                        // animation is started for it.
                        view.setBackgroundColor(bgColor);
                    }
                }
            }
        }
    }

    /**
     * Each side prefers its non-empty config value over the plain value. A non-zero uniform margin
     * then overrides all four sides. Example: margin "10dp" puts the same pixel value on every
     * side whatever the side strings say.
     */
    protected void setMargin() {
        String m = TextUtils.isEmpty(baseView.getConfigMargin()) ? baseView.getMargin() : baseView.getConfigMargin();
        String left = TextUtils.isEmpty(baseView.getConfigMarginLeft()) ? baseView.getLeftMargin() : baseView.getConfigMarginLeft();
        String right = TextUtils.isEmpty(baseView.getConfigMarginRight()) ? baseView.getRightMargin() : baseView.getConfigMarginRight();
        String top = TextUtils.isEmpty(baseView.getConfigMarginTop()) ? baseView.getTopMargin() : baseView.getConfigMarginTop();
        String bottom = TextUtils.isEmpty(baseView.getConfigMarginBottom()) ? baseView.getBottomMargin() : baseView.getConfigMarginBottom();
        int margin = DimenUtils.stringToPx(view.getContext(), m);
        int left_value = margin == 0 ? DimenUtils.stringToPx(view.getContext(), left) : margin;
        int right_value = margin == 0 ? DimenUtils.stringToPx(view.getContext(), right) : margin;
        int top_value = margin == 0 ? DimenUtils.stringToPx(view.getContext(), top) : margin;
        int bottom_value = margin == 0 ? DimenUtils.stringToPx(view.getContext(), bottom) : margin;
        try {
            // Layout params that are not MarginLayoutParams cannot hold margins, so the view is
            // left unchanged.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(left_value, top_value, right_value, bottom_value);
                view.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            ErrorReporter.report(getClass(), "exp_ViewHelper_setMargin", e);
            e.printStackTrace();
        }
    }

    /**
     * Same rule as setMargin but with no config overrides: a non-zero uniform padding replaces all
     * four sides, and 0 falls back to the per-side strings.
     */
    protected void setPadding() {
        int padding = DimenUtils.stringToPx(view.getContext(), baseView.getPadding());
        int left = padding == 0 ? DimenUtils.stringToPx(view.getContext(), baseView.getPaddingLeft()) : padding;
        int top = padding == 0 ? DimenUtils.stringToPx(view.getContext(), baseView.getPaddingTop()) : padding;
        int right = padding == 0 ? DimenUtils.stringToPx(view.getContext(), baseView.getPaddingRight()) : padding;
        int bottom = padding == 0 ? DimenUtils.stringToPx(view.getContext(), baseView.getPaddingBottom()) : padding;
        view.setPadding(left, top, right, bottom);
    }

    @Override
    public void setViewProperties() {
        setVisible();
        setPadding();
        setMargin();
        setBackground(view);
        setClipChildren();
        setAlpha();
        setClick();
        // When a video-playing trigger is set, the view animation is not started here;
        // setOnVideoPlayingListener starts it later. A trigger that never fires therefore means
        // the animation never runs.
        if (TextUtils.isEmpty(baseView.getListenVideoPlaying())) {
            startViewAnimation(view, baseView.getViewAnimation());
        }
        // Runs after the current UI pass, when the view is in its hierarchy and the player element
        // can be searched for.
        view.post(new Runnable() {@Override public void run() {
                setBusiness();
                setOnVideoPlayingListener();
            }});
        setTag();
        setShadow();
    }

    /**
     * An unparsable alpha string is only printed and leaves the view's current alpha.
     */
    private void setAlpha() {
        try {
            String alpha = baseView.getAlpha();
            if (!TextUtils.isEmpty(alpha)) {
                float alphaInt = Float.parseFloat(alpha);
                view.setAlpha(alphaInt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the URL placeholders. Example: "a=1_AND_b=_TKID_" becomes "a=1&b=" followed by the
     * current AdConfigState.tkid. Empty or null input yields "".
     */
    private String replaceUrlGrand(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            return url.replace("_AND_", "&")
                    .replace("_DEVICECODE_", AdConfigState.DEVICE_CODE)
                    .replace("_TKID_", AdConfigState.tkid);
        }
    }

    /**
     * Without an H5 click URL no listener is installed, so any existing click listener stays.
     */
    private void setClick() {
        if (TextUtils.isEmpty(baseView.getH5clickurl())){
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The URL is read again at click time. Only values starting with "http" open the
                // in-app browser; other values only reach the click tracking below.
                if (baseView.getH5clickurl().startsWith("http")) {
                    String realAction = replaceUrlGrand(baseView.getH5clickurl());
                    Intent intent = new Intent(view.getContext(), ADBrowser.class);
                    if(baseView.getAdsObject() != null){
                        intent.putExtra("preloadingApk",baseView.getAdsObject().isPreloadingApk());
                        intent.putExtra("mHaveClicked",baseView.getAdsObject().ismHaveClicked());
                    }
                    // The expanded URL travels as the intent action, not as intent data.
                    intent.setAction(realAction);
                    // Starting an activity from an Application context needs
                    // FLAG_ACTIVITY_NEW_TASK because there is no activity task to join.
                    if (view.getContext() instanceof Application) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    view.getContext().startActivity(intent);
                }
                // The click is tracked for every click, whether or not the browser opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setClipChildren() {
        String clipChildren = baseView.getClipChildren();
        // Only a ViewGroup can clip children, and an empty value leaves the current setting alone.
        if (!TextUtils.isEmpty(clipChildren) && view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(DimenUtils.parseBoolean(clipChildren));
        }
    }

    /**
     * Applies layered visibility rules in which each later block can override the earlier ones.
     * The order is: the plain visibility string, then the feature-code rules, then the A/B config
     * key, then the stash-parameter rules.
     */
    protected void setVisible() {
        final int visibility_value = getVisibleInt();
        if (view.getVisibility() != visibility_value) {
            view.setVisibility(visibility_value);
        }
        final String showWithFeatureCode = baseView.getShowWithFeatureCode();
        final String showWithOutFeatureCode = baseView.getShowWithOutFeatureCode();
        final String showTheSpecificFormatWithParams = baseView.getShowWithParams();
        final String showWithoutParams = baseView.getShowWithoutParams();
        final String showWithAbConfig = baseView.getShowWithABConfig();
        // The "without" feature code is checked before the "with" code, so when both are set only
        // the former counts. Failing either rule uses hideView, which keeps the view INVISIBLE at
        // zero size instead of GONE.
        if (!TextUtils.isEmpty(showWithOutFeatureCode)) {
            if (baseView.getAdsObject() != null &&
                    !baseView.getAdsObject().hasExpFeature(showWithOutFeatureCode)) {
                view.setVisibility(View.VISIBLE);
            } else {
                hideView();
            }
        } else if (!TextUtils.isEmpty(showWithFeatureCode)) {
            if (baseView.getAdsObject() != null && baseView.getAdsObject().hasExpFeature(showWithFeatureCode)) {
                view.setVisibility(View.VISIBLE);
            } else {
                hideView();
            }
        }

        if (!TextUtils.isEmpty(showWithAbConfig)) {
            // The A/B key is looked up in the "ad_view_visible_config" JSON. A missing key gives
            // optInt's 0, and 0 or any value other than 1 means GONE, as does a missing JSON
            // object.
            JSONObject json = ConfigManager.getInstance().getJson("ad_view_visible_config");
            if (json != null) {
                int visible = json.optInt(showWithAbConfig);
                view.setVisibility((visible == 1) ? View.VISIBLE : View.GONE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        // The "show with params" rule takes precedence over "show without params". With no ads
        // object it hides the view.
        if (!TextUtils.isEmpty(showTheSpecificFormatWithParams)) {
            if (baseView.getAdsObject() == null) {
                view.setVisibility(View.GONE);
            } else if (showTheSpecificFormatWithParams.contains("=")) {
                String[] split = showTheSpecificFormatWithParams.split("=");
                if (split.length > 1) {
                    Object stash = baseView.getAdsObject().getStash(split[0], "");
                    if (stash.toString().equals(split[1])) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (TextUtils.equals(showTheSpecificFormatWithParams, "isDspAd")) {
                view.setVisibility(View.GONE);
            } else {
                // Bare key form: visible only when the stash entry is non-null and its string form
                // is non-empty.
                Object stash = baseView.getAdsObject().getStash(showTheSpecificFormatWithParams, "");
                if (stash == null || TextUtils.isEmpty(stash.toString())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else if (!TextUtils.isEmpty(showWithoutParams)) {
            if (baseView.getAdsObject() == null) {
                view.setVisibility(View.VISIBLE);
            } else if (showWithoutParams.contains("=")) {
                String[] split = showWithoutParams.split("=");
                if (split.length > 1) {
                    Object stash = baseView.getAdsObject().getStash(split[0], "");
                    if (stash.toString().equals(split[1])) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(showWithoutParams, "isDspAd")) {
                view.setVisibility(View.VISIBLE);
            } else {
                Object stash = baseView.getAdsObject().getStash(showWithoutParams, "");
                if (stash == null || TextUtils.isEmpty(stash.toString())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive: "invisible" and "gone" are recognised, and anything
     * else, including an empty value, is VISIBLE.
     */
    private int getVisibleInt() {
        String visibility = baseView.getVisibility();
        if (TextUtils.isEmpty(visibility)) {
            return View.VISIBLE;
        }
        if (visibility.equals("invisible")) {
            return View.INVISIBLE;
        } else if (visibility.equals("gone")) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Spec format is "name,duration,values,repeat": duration in ms, values separated by "-" with
     * negatives written as "minus" and optional dp or dip suffix, repeat count as ValueAnimator
     * repeats. Example: "translationX,500,0-minus10dp-0,2" animates 0, then -10dp in px, then 0
     * over 500 ms and runs 3 times in all.
     */
    private static void startAnimation(final View view, final String scaleType, String viewAnimation) {
        try {
            String[] briefAnim = viewAnimation.split(",");
            // Fewer than four parts means nothing runs; the name at index 0 is ignored because
            // scaleType already carries the property.
            if (briefAnim == null || briefAnim.length < 4) {
                return;
            }
            int time = Integer.parseInt(briefAnim[1]);

            String[] scaleStr = briefAnim[2].split("-");
            float[] scaleInt = new float[scaleStr.length];
            for (int i = 0; i < scaleInt.length; i++) {
                // "minus" becomes "-" here because "-" is already the separator between values.
                scaleStr[i] = scaleStr[i].replace("minus", "-");
                if (scaleStr[i].endsWith("dp")) {
                    scaleInt[i] = DimenUtils.dp2px(view.getContext(), Float.parseFloat(scaleStr[i].replace("dp", "")));
                } else if (scaleStr[i].endsWith("dip")) {
                    scaleInt[i] = DimenUtils.dp2px(view.getContext(), Float.parseFloat(scaleStr[i].replace("dip", "")));
                } else {
                    scaleInt[i] = Float.parseFloat(scaleStr[i]);
                }
            }
            // ObjectAnimator drives the view property named by scaleType, such as "alpha" or
            // "scaleX".
            ValueAnimator scaleX = ObjectAnimator.ofFloat(view, scaleType, scaleInt);


            scaleX.setDuration(time);
            String times = briefAnim[3];
            scaleX.setInterpolator(new LinearInterpolator());
            scaleX.setRepeatCount(Integer.parseInt(times));
            scaleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            scaleX.start();
        } catch (NumberFormatException e) {
            ErrorReporter.report(ViewHelper.class, "NumberFormatException_ViewHelper_startAnimation", e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(ViewHelper.class, "IllegalArgumentException_ViewHelper_startAnimation", e);
            e.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.report(ViewHelper.class, "exp_ViewHelper_startAnimation", e);
            e.printStackTrace();
        }
    }

    /**
     * Only a background animation containing "color" applied to a GradientDrawable is acted on;
     * other drawables and specs are ignored.
     */
    private void startBackgroundAnimation(final Drawable view) {
        String animation = baseView.getBackgroundAnimation();
        if (!TextUtils.isEmpty(animation)) {
            if (animation.contains("color")) {
                if (view instanceof GradientDrawable) {
                    startColorAnimation((GradientDrawable) view);
                }
            }
        }
    }

    /**
     * Uses index 1 of the background animation spec as the duration in ms and takes the colors
     * from the separate color list, split on "-". This animation runs once, with no repeat.
     */
    private void startColorAnimation(final GradientDrawable drawable) {
        try {
            String[] briefAnim = baseView.getBackgroundAnimation().split(",");
            if (briefAnim == null || briefAnim.length < 2) {
                return;
            }
            int time = Integer.parseInt(briefAnim[1]);

            String[] colorStr = baseView.getColorList().split("-");
            int[] colorInt = new int[colorStr.length];
            for (int i = 0; i < colorInt.length; i++) {
                colorInt[i] = Color.parseColor(colorStr[i]);
            }
            // The property name "Color" makes ObjectAnimator call setColor on the
            // GradientDrawable, and ArgbEvaluator blends channel by channel instead of stepping
            // through raw int values.
            ValueAnimator colorX = ObjectAnimator.ofInt(drawable, "Color", colorInt);

            colorX.setDuration(time);
            colorX.setEvaluator(new ArgbEvaluator());
            colorX.start();
        } catch (NumberFormatException e) {
            ErrorReporter.report(getClass(), "NumberFormatException_ViewHelper_startColorAnimation", e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(getClass(), "IllegalArgumentException_ViewHelper_startColorAnimation", e);
            e.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.report(getClass(), "exp_ViewHelper_startColorAnimation", e);
            e.printStackTrace();
        }
    }

    /**
     * Spec format is "colorChange,duration,#c1-#c2-...,repeat". It animates the view's current
     * background only when that background is a GradientDrawable, and otherwise does nothing.
     */
    private static void startColorChangeAnimation(final View view, String viewAnimation) {
        try {
            String[] briefAnim = viewAnimation.split(",");
            if (briefAnim == null || briefAnim.length < 4) {
                return;
            }
            int time = Integer.parseInt(briefAnim[1]);

            String[] colorStr = briefAnim[2].split("-");
            int[] colorInt = new int[colorStr.length];
            for (int i = 0; i < colorInt.length; i++) {
                colorInt[i] = Color.parseColor(colorStr[i]);
            }
            ValueAnimator colorX = null;
            if (view.getBackground() instanceof GradientDrawable) {
                colorX = ObjectAnimator.ofInt((GradientDrawable) view.getBackground(), "Color", colorInt);
            }
            if (colorX != null) {
                colorX.setDuration(time);
                colorX.setEvaluator(new ArgbEvaluator());
                String times = briefAnim[3];
                colorX.setRepeatCount(Integer.parseInt(times));
                colorX.start();
            }
        } catch (NumberFormatException e) {
            ErrorReporter.report(ViewHelper.class, "NumberFormatException_ViewHelper_startColorChangeAnimation", e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(ViewHelper.class, "IllegalArgumentException_ViewHelper_startColorChangeAnimation", e);
            e.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.report(ViewHelper.class, "exp_ViewHelper_startColorChangeAnimation", e);
            e.printStackTrace();
        }
    }

    /**
     * Splits the value on "~" and starts each spec in turn, so they run at the same time. Each
     * spec goes to the first keyword it contains in the order checked.
     */
    protected static void startViewAnimation(final View view, String viewAnimation) {
        if (!TextUtils.isEmpty(viewAnimation)) {
            String[] split = viewAnimation.split("~");
            for (int i = 0; i < split.length; i++) {
                String briefAnim = split[i];
                if (briefAnim.contains("scaleX")) {
                    startAnimation(view, "scaleX", briefAnim);
                } else if (briefAnim.contains("scaleY")) {
                    startAnimation(view, "scaleY", briefAnim);
                } else if (briefAnim.contains("translationX")) {
                    startAnimation(view, "translationX", briefAnim);
                } else if (briefAnim.contains("translationY")) {
                    startAnimation(view, "translationY", briefAnim);
                } else if (briefAnim.contains("alpha")) {
                    startAnimation(view, "alpha", briefAnim);
                } else if (briefAnim.contains("colorChange")) {
                    startColorChangeAnimation(view, briefAnim);
                } else if (briefAnim.contains("visible") && !briefAnim.contains("invisible")) {
                    view.setVisibility(View.VISIBLE);
                } else if (briefAnim.contains("invisible")) {
                    view.setVisibility(View.INVISIBLE);
                } else if (briefAnim.contains("gone")) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Entry point used by both video triggers, the player listener and the delayed MRunnable.
     */
    protected static void onPlaying(View view, String viewAnimation) {
        startViewAnimation(view, viewAnimation);
    }

    private void setTag() {
        String tag = baseView.getTag();
        if (!TextUtils.isEmpty(tag)) {
            // Stores the string as the view's single tag, replacing any earlier tag.
            view.setTag(tag);
        }
    }

    /**
     * Uses the plain radius string, not the config radius that setBackground prefers. A shadow
     * needs both a color and a radius, and it fills with the background color when one is set and
     * with white otherwise. Parse failures are only printed.
     */
    private void setShadow () {
        try {
            String sc = baseView.getShadowColor();
            String sr = baseView.getShadowRadius();
            String radius = baseView.getRadius();
            String background = baseView.getBackground();
            int cornerRadius = 0;
            if(!TextUtils.isEmpty(radius)){
                float v = DimenUtils.stringToPx(view.getContext(), radius);
                cornerRadius = (int) v;
            }
            if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(sr) && !TextUtils.isEmpty(background)){
                //阴影半径
                int shadowRadius = DimenUtils.stringToPx(view.getContext(), sr);
                //默认背景色
                int backgroundColor = Color.parseColor(background);
                //阴影颜色
                int shadowColor = Color.parseColor(sc);
                ShadowHelper.applyShadow(view, backgroundColor, cornerRadius, shadowColor, shadowRadius, 0, 0);
            } else if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(sr)){
                //阴影半径
                int shadowRadius = DimenUtils.stringToPx(view.getContext(), sr);
                //阴影颜色
                int shadowColor = Color.parseColor(sc);
                ShadowHelper.applyShadow(view, Color.WHITE, cornerRadius, shadowColor, shadowRadius, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the posted runnable in setViewProperties, after the current UI pass.
     */
    private void setBusiness() {
        dismissEndView();
    }

    /**
     * The value is a playback time in whole seconds. Non-numeric or non-positive values stop here,
     * so the animation skipped by setViewProperties is never started.
     */
    private void setOnVideoPlayingListener() {
        String listenVideoPlaying = baseView.getListenVideoPlaying();//进行解析
        if (!TextUtils.isEmpty(listenVideoPlaying)) {
            int playTime = 0;
            try {
                playTime = Integer.parseInt(listenVideoPlaying);
            } catch (NumberFormatException e) {
                ErrorReporter.report(getClass(), "NumberFormatException_ViewHelper_setOnVideoPlayingListener", e);
                e.printStackTrace();
            }
            if (playTime <= 0) {
                return;
            }
            // Searches from this description for the element holding the player, then for the
            // child with id "newPlayerDeck".
            IView find = ViewDeckFinder.find(baseView);
            if (find != null) {
                View newPlayerDeck = ViewDeckFinder.find("newPlayerDeck", find);
                if (newPlayerDeck instanceof NewPlayerDeck) {
                    setOnPlayingListener((NewPlayerDeck) newPlayerDeck, playTime);
                } else {
                    // Without a NewPlayerDeck the animation simply starts after the same number of
                    // seconds of wall-clock time. Example: "5" gives a 5000 ms delay.
                    view.postDelayed(new MRunnable(view, baseView.getViewAnimation()), (playTime * 1000));
                }
            }
        }
    }

    /**
     * Fires the view animation once, on the first playing callback whose position has reached the
     * threshold. Integer division means 4999 ms counts as 4 s and 5000 ms as 5 s. The next playing
     * callback after that unregisters the listener.
     */
    private void setOnPlayingListener(final NewPlayerDeck newPlayerDeck, final long second) {
        newPlayerDeck.addOnPlayingStateChangeListener(new PlayerListenerHolder.StateChangeListener() {
            boolean isOnPlay = false;
            @Override
            public void onVideoStateChanged(int state, long position) {
                // state 1: playing; position is in milliseconds
                if (state == 1) {
                    if (!isOnPlay && position / 1000 >= second) {
                        ViewHelper.onPlaying(view, baseView.getViewAnimation());
                        isOnPlay = true;
                    } else if (isOnPlay){
                        newPlayerDeck.removeOnPlayingStateChangeListener(this);
                    }
                }
            }
        });
    }

    /**
     * Holds the view weakly so a pending delayed run does not keep a detached view alive; if the
     * view has been collected the run does nothing.
     */
    static class MRunnable implements Runnable {
        WeakReference<View> reference;
        String viewAnimation;

        public MRunnable(View view, String viewAnimation) {
            reference = new WeakReference<>(view);
            this.viewAnimation = viewAnimation;
        }

        @Override
        public void run() {
            if (reference != null && reference.get() != null) {
                onPlaying(reference.get(), viewAnimation);
            }
        }
    }

    /**
     * Applies only to one ad slot id and to the element whose id is "rootview", and only when its
     * background string is exactly "#000000". It then detaches the end view found under this view
     * from its parent.
     */
    private void dismissEndView() {
        if (baseView.getAdsObject() != null && baseView.getAdsObject().getAdslotId().equals("7268884") && "rootview".equals(baseView.getId())) {
            if ("#000000".equals(baseView.getBackground())) {
                View find = ViewFinder.find(view, ElementIds.END_VIEW, 0);
                if (find != null) {
                    ((ViewGroup)find.getParent()).removeView(find);
                }
            }
        }
    }
}
