/*
 * Builds the content view for a splash ad from a NativeAd, choosing a layout by what the ad
 * carries and by screen orientation. The constructor picks a Style once. A large image leads to a
 * full-screen image, an image-only page or an image-with-text page. An icon with both title and
 * description in portrait leads to an icon page, and anything else stays NO_FILL. createView then
 * dispatches on that Style to one private builder, which assembles views in code from drawable
 * resources and SplashViewFactory parts; two builders also replace the background of the caller's
 * container.
 */
package com.ap.android.trunk.sdk.ad.api.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.nativ.NativeAd;
import com.ap.android.trunk.sdk.ad.utils.DensityUtils;
import com.ap.android.trunk.sdk.ad.widget.ADRatingStarView;
import com.ap.android.trunk.sdk.ad.widget.RoundImageView;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

public final class SplashAssistant {

    private final Context context;
    /**
     * Container supplied by the caller; buildFullImageLayout and buildTitleImageLayout set its
     * background to a decoded drawable, but the returned view is not added to it here.
     */
    private final LinearLayout container;
    /**
     * Target width and height in pixels for the built layout; buildRatingLayout also scales its
     * header background to this width.
     */
    private final int width;
    private final int height;
    /**
     * Set only in the constructor; when no branch there matches it stays NO_FILL and createView
     * returns null.
     */
    private Style style = Style.NO_FILL;
    /**
     * Source of every ad field the builders read: image, icon, title, description, rating and
     * isApp.
     */
    private NativeAd nativeAd;

    /**
     * @param width     当前设置的宽
     * @param height    当前设置的高
     */
    public SplashAssistant(Context context, NativeAd ad, LinearLayout container, int width, int height) {
        this.context = context;
        this.container = container;
        this.width = width;
        this.height = height;
        this.nativeAd = ad;

        // A large image always wins over an icon. In landscape any image gives LANDSCAPE; in
        // portrait a 1280x720 image has ratio about 1.78 and takes VERTICAL_TWO or VERTICAL_THREE,
        // while a 720x1280 image has ratio 0.5625 and takes VERTICAL_ONE.
        if (ad.image != null) {
            if (CoreUtils.isPhoneInLandscape(APCore.getContext())) {
                // 竖版且横屏
                this.style = Style.LANDSCAPE;
            } else {
                // 竖版竖屏
                float aspectRatio = ((float) ad.image.getWidth()) / ((float) ad.image.getHeight());
                // A square image (ratio exactly 1.0) counts as wide here, so it goes to the
                // image-page styles rather than full screen.
                if (aspectRatio >= 1.f) {
                    // 竖版且横图
                    if (TextUtils.isEmpty(ad.title) && TextUtils.isEmpty(ad.description)) {
                        // 不带文字的样式
                        this.style = Style.VERTICAL_TWO;
                    } else {
                        // 带文字的样式
                        this.style = Style.VERTICAL_THREE;
                    }
                } else {
                    // 竖版且竖图，全屏大图样式
                    this.style = Style.VERTICAL_ONE;
                }
            }
        } else if (ad.icon != null) {
            // 无大图，只有图标
            if (!CoreUtils.isPhoneInLandscape(APCore.getContext())) {
                // An icon alone fills only in portrait and only when both texts are present,
                // because both icon builders show title and description; otherwise the style stays
                // NO_FILL.
                if (!TextUtils.isEmpty(ad.description) && !TextUtils.isEmpty(ad.title)) {
                    // 竖屏且有标题和描述
                    this.style = Style.VERTICAL_FOUR;
                }
            }
        }
    }

    /**
     * Repeats the constructor's decision as a pure function and returns it without assigning the
     * field; orientation is read at call time, so the result can differ from the stored style
     * after a rotation.
     */
    private Style computeStyle() {
        if (nativeAd.image != null) {
            if (CoreUtils.isPhoneInLandscape(APCore.getContext())) {
                // 竖版且横屏
                return Style.LANDSCAPE;
            } else {
                // 竖版竖屏
                float aspectRatio = ((float) nativeAd.image.getWidth()) / ((float) nativeAd.image.getHeight());
                if (aspectRatio >= 1.f) {
                    // 竖版且横图
                    if (TextUtils.isEmpty(nativeAd.title) && TextUtils.isEmpty(nativeAd.description)) {
                        // 不带文字的样式
                        return Style.VERTICAL_TWO;
                    }
                    // 带文字的样式
                    return Style.VERTICAL_THREE;
                } else {
                    // 竖版且竖图，全屏大图样式
                    return Style.VERTICAL_ONE;
                }
            }
        } else if (nativeAd.icon != null) {
            // 无大图，只有图标
            if (!CoreUtils.isPhoneInLandscape(APCore.getContext())) {
                if (!TextUtils.isEmpty(nativeAd.description) && !TextUtils.isEmpty(nativeAd.title)) {
                    // 竖屏且有标题和描述
                    return Style.VERTICAL_FOUR;
                }
            }
        }
        return Style.NO_FILL;
    }

    /**
     * Returns null for NO_FILL, so callers must handle a missing view; any exception from a
     * builder propagates to the caller.
     */
    public final View createView() throws Exception {
        View view = null;
        switch (style) {
            case VERTICAL_FOUR:
                // View.generateViewId() 需要 API 17
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // This layout places children with RelativeLayout BELOW rules that need view
                    // ids, while buildRoundIconLayout places them by top margins in a FrameLayout
                    // instead.
                    view = buildRatingLayout();
                } else {
                    view = buildRoundIconLayout();
                }
                break;
            case VERTICAL_ONE:
            case LANDSCAPE:
                // Both cases hand the ad image and target size to CoreUtils, so a tall portrait
                // image and any landscape image take the same path.
                view = CoreUtils.heavyDrawViewByAspectRation(nativeAd.image, width, height);
                break;
            case VERTICAL_THREE:
                view = buildTitleImageLayout();
                break;
            case VERTICAL_TWO:
                view = buildFullImageLayout();
                break;
            case NO_FILL:
            default:
                break;
        }
        return view;
    }

    //  竖版 --------------------------------------------------------------------------------------
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private View buildRatingLayout() throws Exception {
        RelativeLayout rlRootLayout;

        // RGB_565 stores two bytes per pixel instead of four, halving the memory of the decoded
        // header background.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), IdentifierGetter.getDrawableIdentifier(context, "ap_ad_splash_bg_icon"), options);
        int srcBitmapWidth = srcBitmap.getWidth();
        int srcBitmapHeight = srcBitmap.getHeight();
        // The header keeps its aspect ratio at the target width: a 720x400 resource with width
        // 1080 gives scale 1.5 and height 600; the compound assignment truncates to int, and a
        // non-positive scale leaves the height unscaled.
        float scaleWidth = width / (float) srcBitmapWidth;
        if (!(scaleWidth <= 0)) {
            srcBitmapHeight *= scaleWidth;
        }
        ImageView ivBackground = new ImageView(context);
        RelativeLayout.LayoutParams ivBackgroundLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(this.width, srcBitmapHeight));
        ivBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivBackground.setLayoutParams(ivBackgroundLayoutParams);
        ivBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        ivBackground.setImageBitmap(srcBitmap);
        ivBackground.setId(View.generateViewId());

        rlRootLayout = new RelativeLayout(context);
        rlRootLayout.addView(ivBackground);

        // The root takes the full target size, and the header image is pinned to its top.
        RelativeLayout.LayoutParams rlRootLayoutLayoutParams = new RelativeLayout.LayoutParams(width, height);
        rlRootLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlRootLayoutLayoutParams.topMargin = 0;
        rlRootLayout.setLayoutParams(rlRootLayoutLayoutParams);

        // 推荐标识
        TextView tvRecommend = new TextView(context);
        tvRecommend.setId(View.generateViewId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvRecommend.setId(View.generateViewId());
        }
        tvRecommend.setText(CoreUtils.getResString(context, "ap_text_recommend"));

        RelativeLayout.LayoutParams tvRecommendLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The recommend label sits 85dp from the top, centred horizontally, and heads the chain of
        // BELOW rules.
        tvRecommendLayoutParams.topMargin = DensityUtils.dpToPx(context, 85);
        tvRecommend.setTextColor(Color.WHITE);
        tvRecommend.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvRecommend.setTextSize(32.0f);
        tvRecommend.setGravity(Gravity.CENTER);
        tvRecommendLayoutParams.alignWithParent = true;
        tvRecommendLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvRecommend.setLayoutParams(tvRecommendLayoutParams);
        rlRootLayout.addView(tvRecommend);

        // 广告描述
        TextView tvSplashDetail = new TextView(context);
        tvSplashDetail.setId(View.generateViewId());
        RelativeLayout.LayoutParams tvDetailLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvSplashDetail.setTextSize(17.0f);
        tvSplashDetail.setTextColor(Color.parseColor(""));
        tvSplashDetail.setGravity(Gravity.CENTER);
        tvSplashDetail.setMaxLines(2);
        tvSplashDetail.setEllipsize(TextUtils.TruncateAt.END);
        tvSplashDetail.setText(nativeAd.description);
        // The description hangs 33dp under the recommend label, so that label must have its id
        // before this rule reads it.
        tvDetailLayoutParams.addRule(RelativeLayout.BELOW, tvRecommend.getId());
        tvDetailLayoutParams.leftMargin = DensityUtils.dpToPx(context, 70);
        tvDetailLayoutParams.rightMargin = DensityUtils.dpToPx(context, 70);
        tvDetailLayoutParams.topMargin = DensityUtils.dpToPx(context, 33);
        tvSplashDetail.setLayoutParams(tvDetailLayoutParams);

        rlRootLayout.addView(tvSplashDetail);

        // icon
        Bitmap resourceBitmap = nativeAd.icon.copy(Bitmap.Config.RGB_565, true);
        nativeAd.icon.recycle();
        RoundImageView ivSplashIcon = new RoundImageView(context);
        ivSplashIcon.setCornerRadius(54.f);
        ivSplashIcon.setId(View.generateViewId());
        RelativeLayout.LayoutParams ivSplashIconLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 80), DensityUtils.dpToPx(context, 80)));
        // The 80dp icon starts 40dp above the header's bottom edge, so it straddles it: with a
        // 600px header at density 2, top is 520px and the icon ends at 680px.
        ivSplashIconLayoutParams.topMargin = srcBitmapHeight - DensityUtils.dpToPx(context, 40);
        ivSplashIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivSplashIcon.setLayoutParams(ivSplashIconLayoutParams);
        ivSplashIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ivSplashIcon.setImageBitmap(resourceBitmap);

        rlRootLayout.addView(ivSplashIcon);

        // 广告标题
        TextView tvSplashTitle = new TextView(context);
        tvSplashTitle.setId(View.generateViewId());
        tvSplashTitle.setTextColor(Color.BLACK);
        tvSplashTitle.setSingleLine(true);
        tvSplashTitle.setMaxLines(1);
        tvSplashTitle.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams tvSplashTitleLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 30)));
        tvSplashTitle.setTextSize(16.0f);
        tvSplashTitleLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE);
        tvSplashTitle.setGravity(Gravity.CENTER);
        // Title goes 26dp below the icon; the rating and button then chain below it through their
        // own BELOW rules.
        tvSplashTitleLayoutParams.addRule(RelativeLayout.BELOW, ivSplashIcon.getId());
        tvSplashTitleLayoutParams.topMargin = DensityUtils.dpToPx(context, 26);
        tvSplashTitle.setLayoutParams(tvSplashTitleLayoutParams);
        tvSplashTitle.setText(nativeAd.title);

        rlRootLayout.addView(tvSplashTitle);

        // 评分
        float rating = nativeAd.rating;
        RelativeLayout rlSplashRating = new RelativeLayout(context);
        rlSplashRating.setId(View.generateViewId());
        ADRatingStarView ratingStar = new ADRatingStarView(context);
        ratingStar.setStarNum(5);

        int starHeight = DensityUtils.dpToPx(context, 16);
        int starDistance = DensityUtils.dpToPx(context, 5);
        // Row width is five star widths plus four 5dp gaps, with 2.5px added before the int cast
        // truncates.
        int starWidth = (int) (ADRatingStarView.StarSizeCalculator.getStarWidth(starHeight) * 5.0f + starDistance * 4 + 2.5f);

        RelativeLayout.LayoutParams splashRatingLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(starWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        splashRatingLayoutParams.addRule(RelativeLayout.BELOW, tvSplashTitle.getId());
        splashRatingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        splashRatingLayoutParams.topMargin = DensityUtils.dpToPx(context, 20);

        rlSplashRating.setLayoutParams(splashRatingLayoutParams);

        ratingStar.setStarMargin(starDistance);
        ratingStar.setStarForegroundColor(Color.parseColor(""));
        ratingStar.setLayoutParams(new FrameLayout.LayoutParams(starWidth, starHeight));
        // Only ratings in (0, 5] are shown as given; 0, a negative value or 7 all display as five
        // full stars.
        if (!(rating <= 0) && !(rating > 5)) {
            ratingStar.setRating(rating);
        } else {
            ratingStar.setRating(5.0f);
        }
        ratingStar.setClickable(false);

        rlSplashRating.addView(ratingStar);
        rlRootLayout.addView(rlSplashRating);

        // 操作按钮
        boolean isApp = nativeAd.isApp;
        TextView tvWatch = new TextView(context);

        RelativeLayout.LayoutParams tvWatchLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 120), DensityUtils.dpToPx(context, 40));
        // The button is placed under the rating container, which is why that container received a
        // generated id.
        tvWatchLayoutParams.addRule(RelativeLayout.BELOW, rlSplashRating.getId());
        tvWatchLayoutParams.topMargin = DensityUtils.dpToPx(context, 25);
        tvWatchLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvWatch.setLayoutParams(tvWatchLayoutParams);
        tvWatch.setTextColor(Color.WHITE);
        tvWatch.setPadding(30, 10, 30, 10);
        tvWatch.setTextSize(16.0f);
        tvWatch.setGravity(Gravity.CENTER);
        // App ads get the download label and other ads the go-now label, both read from string
        // resources.
        if (isApp) {
            tvWatch.setText(CoreUtils.getResString(context, "ap_text_download"));
        } else {
            tvWatch.setText(CoreUtils.getResString(context, "ap_text_go_now"));
        }
        // setBackground exists only from API 16, so on older platforms the button keeps no
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tvWatch.setBackground(SplashViewFactory.createBackground(""));
        }

        rlRootLayout.addView(tvWatch);
        return rlRootLayout;
    }

    private View buildFullImageLayout() throws Exception {
        // build background
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), IdentifierGetter.getDrawableIdentifier(context, "ap_ad_splash_bg_orange"), options);
        // Replaces the caller's container background with the orange resource before the frame is
        // built, so this side effect happens even if a later step throws.
        setViewBackground(container, backgroundBitmap);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        // Children stack in a FrameLayout in this order, so later views draw over earlier ones
        // where they overlap.
        frameLayout.addView(SplashViewFactory.createAdMark(context, false));
        // build rating
        frameLayout.addView(SplashViewFactory.createRatingView(context, nativeAd.rating, 0, false));

        frameLayout.addView(SplashViewFactory.createImageLayout(context, width, nativeAd.image, false));

        frameLayout.addView(SplashViewFactory.createActionButton(context, 0, nativeAd.isApp, false));

        return frameLayout;
    }

    //  竖版带文字图片布局 -------------------------------------------------------------------------------------
    private ViewGroup buildTitleImageLayout() throws Exception {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), IdentifierGetter.getDrawableIdentifier(context, "ap_ad_splash_bg_orange"), options);
        setViewBackground(container, backgroundBitmap);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        frameLayout.addView(SplashViewFactory.createAdMark(context, false));
        frameLayout.addView(SplashViewFactory.createRatingView(context, nativeAd.rating, 0, false));
        LinearLayout linearLayout = SplashViewFactory.createImageLayout(context, width, nativeAd.image, true);
        // Description is preferred over title; this style is chosen only when at least one is
        // non-empty, so the empty fallback is not reached through the constructor.
        String title = "";
        if (!TextUtils.isEmpty(nativeAd.description)) {
            title = nativeAd.description;
        } else if (!TextUtils.isEmpty(nativeAd.title)) {
            title = nativeAd.title;
        }
        // The text view is appended to the image layout after the image, so it moves with the
        // image rather than with the frame.
        linearLayout.addView(SplashViewFactory.createTitleView(context, title, 0, false));

        frameLayout.addView(linearLayout);
        frameLayout.addView(SplashViewFactory.createActionButton(context, 0, nativeAd.isApp, false));
        return frameLayout;
    }

    // 竖版圆形icon布局 ---------------------------------------------------------------------------------------

    private View buildRoundIconLayout() throws Exception {
        // Decoded with default options, unlike buildRatingLayout, and scaled to the screen width
        // rather than the width field: a 540x300 resource on a 1080px screen gives height 600.
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), IdentifierGetter.getDrawableIdentifier(context, "ap_ad_splash_bg_icon"));
        int srcBitmapWidth = srcBitmap.getWidth();
        int srcBitmapHeight = srcBitmap.getHeight();
        int screenWidth = CoreUtils.getScreenWidth(context);
        float scaleWidth = screenWidth / (float) srcBitmapWidth;
        if (!(scaleWidth <= 0)) {
            srcBitmapHeight *= scaleWidth;
        }
        ImageView bgImageView = new ImageView(context);
        bgImageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, srcBitmapHeight));
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImageView.setImageBitmap(srcBitmap);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(bgImageView);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
        // The frame takes the target width and height even though the header follows the screen
        // width.
        frameLayout.setLayoutParams(relativeLayoutParams);
        frameLayout.addView(SplashViewFactory.createAdMark(context, true));

        // 广告描述
        TextView tvSplashDetail = new TextView(context);
        FrameLayout.LayoutParams tvDetailLayoutParams = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 50)));
        tvSplashDetail.setTextSize(20.0f);
        tvSplashDetail.setTextColor(Color.parseColor(""));
        tvSplashDetail.setGravity(Gravity.CENTER);
        tvSplashDetail.setMaxLines(2);
        tvSplashDetail.setEllipsize(TextUtils.TruncateAt.END);
        tvSplashDetail.setText(nativeAd.description);
        tvDetailLayoutParams.leftMargin = DensityUtils.dpToPx(context, 70);
        tvDetailLayoutParams.rightMargin = DensityUtils.dpToPx(context, 70);
        // The description uses a fixed 159dp top margin, independent of the scaled header height.
        tvDetailLayoutParams.topMargin = DensityUtils.dpToPx(context, 159);
        tvSplashDetail.setLayoutParams(tvDetailLayoutParams);
        frameLayout.addView(tvSplashDetail);

        FrameLayout.LayoutParams splashParams = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 80), DensityUtils.dpToPx(context, 80)));
        // Same straddle as the rating layout: the 80dp icon starts 40dp above the header bottom,
        // centred by gravity.
        splashParams.topMargin = srcBitmapHeight - DensityUtils.dpToPx(context, 40);
        splashParams.gravity = Gravity.CENTER_HORIZONTAL;


        RoundImageView ivSplashIcon = new RoundImageView(context);
        ivSplashIcon.setCornerRadius(54.f);
        ivSplashIcon.setLayoutParams(splashParams);
        ivSplashIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Unlike buildRatingLayout, the ad icon is used directly, neither copied nor recycled.
        ivSplashIcon.setImageBitmap(nativeAd.icon);
        frameLayout.addView(ivSplashIcon);
        // The title starts at header height plus 40dp, which is exactly the icon's bottom edge
        // (height minus 40dp plus 80dp).
        frameLayout.addView(SplashViewFactory.createTitleView(context, nativeAd.title, srcBitmapHeight + DensityUtils.dpToPx(context, 40), true));
        // Positions chain from the header height: with a 600px header at density 2 the rating
        // starts at 814px and the button 104px lower at 918px.
        int ratingTop = srcBitmapHeight + DensityUtils.dpToPx(context, 107);
        frameLayout.addView(SplashViewFactory.createRatingView(context, nativeAd.rating, ratingTop, true));
        frameLayout.addView(SplashViewFactory.createActionButton(context, ratingTop + DensityUtils.dpToPx(context, 52), nativeAd.isApp, true));

        return frameLayout;
    }

    /**
     * Wraps the bitmap in a drawable and applies it only on API 16 and up; any exception goes to
     * CoreUtils.handleExceptions instead of reaching the builder.
     */
    private static void setViewBackground(View view, Bitmap bitmap) {

        try {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            }
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * Layout choices decided in the constructor and consumed by createView; NO_FILL means no view
     * is built.
     */
    enum Style {
        NO_FILL, VERTICAL_ONE, VERTICAL_TWO, VERTICAL_THREE, VERTICAL_FOUR, LANDSCAPE
    }

}
