/*
 * Renders a native ad in one of two hand-laid-out forms, chosen by the bundle's TEMPLATE_ID: 99001
 * gives an icon, title, subtitle and pulsing button, and any other id gives a full-width image
 * with logo, source text and close button. applyBundle must run first, because it converts the
 * size to pixels and builds the children with fixed ids that renderView, onMeasure and onLayout
 * later look up. renderView fills those children, onLayout places each by id and stores the view's
 * geometry in macroMap, and onClick passes clicks on to the listener. Exposure is reported at most
 * once per render, from render, attach or window-visible events.
 */
package com.evvolin.ssp.ad.template;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolin.ssp.ad.BaseAdView;
import com.evvolin.ssp.ad.common.ComplianceHelper;
import com.evvolin.ssp.ad.common.ResourceImages;
import com.evvolin.ssp.ad.common.image.ImageLoaderHolder;
import com.evvolin.ssp.ad.statusbar.DrawableFactory;
import com.evvolin.ssp.ad.statusbar.FileSizeFormatter;
import com.evvolin.ssp.ad.statusbar.ScreenInfo;
import com.evvolin.ssp.ad.internal.listener.AdInteractionListener;
import com.evvolin.ssp.ad.internal.listener.BaseAdListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * Native template view: either a banner image with logo, ad source and close button,
 * or (template 99001) an icon with title, subtitle and a pulsing action button.
 */
public class NativeTemplateView extends BaseAdView implements View.OnClickListener {

    /**
     * Set only through setInnerListener; a null listener makes exposure, click and close callbacks
     * silently do nothing.
     */
    private AdInteractionListener listener;
    /**
     * Pixel size from the bundle's dimensions times density; zero values are replaced in onMeasure
     * from the measure spec.
     */
    private int scaledWidth, scaledHeight, contentHeight;
    private int maxContentHeight = 0;
    /**
     * Starts as 4 density-independent units and is multiplied by density in place by applyBundle,
     * e.g. density 3 gives 12 px.
     */
    private int padding = 4;
    /**
     * Reset to true by each renderView and cleared by reportExposure, so each render reports
     * exposure at most once.
     */
    private boolean notExposed = true;
    /** 标记广告是否已成功渲染 */
    private boolean rendered = false;

    public NativeTemplateView(Context context) {
        super(context);
    }

    @Override
    protected void applyBundle(Context context, Bundle bundle) {
        // Missing keys read as 0, which leaves onMeasure to derive the size; e.g. 320 x 50 at
        // density 3 becomes 960 x 150 px.
        int width = bundle.getInt("AD_WIDTH");
        int height = bundle.getInt("AD_HEIGHT");
        // The same download flag decides whether buildViews appends the compliance layout.
        boolean needCompliance = bundle.getBoolean("IS_DOWNLOAD", false);
        double density = ScreenInfo.getInstance().getDensity(context);
        scaledWidth = (int) (width * density);
        scaledHeight = (int) (height * density);
        padding = (int) (padding * density);
        int templateId = bundle.getInt("TEMPLATE_ID");
        // Runs after the scaling above because buildViews sizes the 99001 children from
        // scaledWidth, scaledHeight and padding.
        buildViews(templateId, needCompliance);
    }

    /**
     * Shared with onDetachedFromWindow, which strips its listeners to stop the restart loop.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();

    /**
     * One pass waits 600 ms, enlarges the button to 1.05 within 100 ms, and wobbles it by up to 8
     * degrees for 1100 ms. The shrink back to 1.0 follows the 900 ms anchor animator, so it runs
     * from 900 to 1000 ms while the wobble is still going.
     */
    private void startPulseAnimation() {
        View buttonView = findViewById(YW_BUTTON_TEXT);
        // The button exists only in the 99001 layout, so other templates get no animation.
        if (buttonView == null) return;
        //放大动画 相当于放大的过程
        ObjectAnimator enlargeAnimator1 = ObjectAnimator.ofFloat(buttonView, "scaleX", new float[]{1.0f, 1.05f});
        ObjectAnimator enlargeAnimator2 = ObjectAnimator.ofFloat(buttonView, "scaleY", new float[]{1.0f, 1.05f});
        //缩小动画 相当于缩小的过程
        ObjectAnimator narrowAnimator1 = ObjectAnimator.ofFloat(buttonView, "scaleX", new float[]{1.05f, 1.0f});
        ObjectAnimator narrowAnimator2 = ObjectAnimator.ofFloat(buttonView, "scaleY", new float[]{1.05f, 1.0f});

        //抖动动画
        ObjectAnimator circleAnimator = ObjectAnimator.ofFloat(buttonView, "rotation", new float[]{0f, 8f, -8f, 8f, -8f, 8f, -8f, 0f});
        // 空效果动画
        ObjectAnimator nothingAnimator = ObjectAnimator.ofFloat(buttonView, "empty", new float[]{1.0f, 1.0f});
        //设置动画执行的时间
        enlargeAnimator1.setDuration(100);
        enlargeAnimator2.setDuration(100);
        narrowAnimator1.setDuration(100);
        narrowAnimator2.setDuration(100);
        circleAnimator.setDuration(1100);
        nothingAnimator.setDuration(900);
        // The before() calls are relative to nothingAnimator, the animator passed to play(), not
        // to each other, so both shrink animators start together.
        animatorSet
                .play(nothingAnimator)
                .with(circleAnimator)
                .with(enlargeAnimator1)
                .with(enlargeAnimator2)
                .before(narrowAnimator1)
                .before(narrowAnimator2);
        animatorSet.setStartDelay(600);
        animatorSet.start();
        // Restarting on end loops the pulse forever, and the 600 ms start delay applies again
        // before every pass.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }
        });
    }

    /**
     * Fixed ids for the 99001 children; onLayout's switch and renderView's lookups depend on them.
     */
    private static final int YW_IMAGE = 500101;
    private static final int YW_TITLE = 500102;
    private static final int YW_SUB_TITLE = 500103;
    private static final int YW_BUTTON_TEXT = 500104;


    /**
     * All seven views are created on every call, but only the subset for the template is added;
     * views left out are never attached.
     */
    private void buildViews(int templateId, boolean needCompliance) {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        TextView source = new TextView(getContext());
        ImageView logo = new ImageView(getContext());
        ImageView close = new ImageView(getContext());
        TextView button = new TextView(getContext());
        TextView title = new TextView(getContext());
        TextView subtitle = new TextView(getContext());
        if (templateId != 99001) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // CLOSE + 3 is the image's id, and both renderView and onLayout use it to find the
            // image.
            image.setId(CLOSE + 3);
            close.setId(CLOSE);
            logo.setId(LOGO);
            source.setId(SOURCE);
            source.setTextSize(6);
            source.setTextColor(Color.WHITE);
            image.setOnClickListener(this);
            addView(image);
            addView(logo);
            addView(source);
            addView(close);
        } else {
            image.setId(YW_IMAGE);
            button.setId(YW_BUTTON_TEXT);
            title.setId(YW_TITLE);
            subtitle.setId(YW_SUB_TITLE);

            title.setGravity(Gravity.CENTER_VERTICAL);
            subtitle.setGravity(Gravity.CENTER_VERTICAL);
            button.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            subtitle.setTextColor(Color.WHITE);
            button.setSingleLine();
            button.setEllipsize(TextUtils.TruncateAt.END);
            // applyDimension with COMPLEX_UNIT_PX returns 15 unchanged, so setTextSize receives 15
            // in its default scaled-pixel unit.
            title.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15f, getContext().getResources().getDisplayMetrics()));
            subtitle.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14f, getContext().getResources().getDisplayMetrics()));
            button.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 13f, getContext().getResources().getDisplayMetrics()));
            title.setSingleLine();
            subtitle.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            subtitle.setEllipsize(TextUtils.TruncateAt.END);
            button.setTextColor(Color.WHITE);
            button.setBackground(DrawableFactory.getColorDrawable(getContext(), 0xff409eff, 6));
            // setZ exists only from API 21, so older devices skip the elevation.
            if (Build.VERSION.SDK_INT >= 21) {
                button.setZ(padding);
                this.setZ(padding);
            }
            addView(image);
            // E.g. 960 x 150 px with 12 px padding gives the title 960 - 300 - 24 = 636 px wide
            // and 75 - 36 = 39 px high; onLayout later sets the final bounds.
            addView(title, new RelativeLayout.LayoutParams(scaledWidth - scaledHeight * 2 - padding * 2, scaledHeight / 2 - padding * 3));
            addView(subtitle, new RelativeLayout.LayoutParams(scaledWidth - scaledHeight * 2 - padding * 2, scaledHeight / 2 - padding * 3));
            addView(button, new RelativeLayout.LayoutParams(scaledHeight, scaledHeight - padding * 16));
        }
        if (needCompliance) {
            // The compliance layout has no id that onLayout's switch knows, so it keeps whatever
            // position super.onLayout gives it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.addView(ComplianceHelper.getComplianceLayout(getContext()), layoutParams);
        }
        // The view and every child send clicks to onClick, which uses the close button's id to
        // tell a close from a click.
        setOnClickListener(this);
        image.setOnClickListener(this);
        close.setOnClickListener(this);
        title.setOnClickListener(this);
        subtitle.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public BaseAdListener getInterface() {
        return listener;
    }

    @Override
    public void setInnerListener(BaseAdListener listener) {
        // The cast throws ClassCastException for any listener that is not an
        // AdInteractionListener.
        this.listener = (AdInteractionListener) listener;
    }

    @Override
    public boolean renderView(Bundle bundle) {
        // Clearing the flag lets a new render report exposure again.
        notExposed = true;
        try {
            int id = bundle.getInt("TEMPLATE_ID");
            // Both branches set rendered once their views are filled and then report exposure.
            if (id == 99001) {
                setBackground(DrawableFactory.getGradientDrawable(Color.parseColor("#00000000"), Color.BLACK, 0));
                String icon_url = bundle.getString("ICON_URL");
                String title = bundle.getString("TITLE");
                String sub_title = bundle.getString("SUB_TITLE");
                String buttonText = bundle.getString("BUTTON_TEXT");
                boolean isDownload = bundle.getBoolean("IS_DOWNLOAD", false);
                ImageLoaderHolder.getImageLoader().download(icon_url, (ImageView) findViewById(YW_IMAGE), -1, null);
                TextView titleTxt = (TextView) findViewById(YW_TITLE);
                titleTxt.setText(title);
                TextView subTxt = (TextView) findViewById(YW_SUB_TITLE);
                subTxt.setText(sub_title);
                TextView button = ((TextView) findViewById(YW_BUTTON_TEXT));
                // An empty button text falls back to a download label when IS_DOWNLOAD is set,
                // otherwise to a view-details label.
                if (TextUtils.isEmpty(buttonText)) {
                    buttonText = isDownload?"立即下载":"查看详情";
                }
                button.setText(buttonText);
                startPulseAnimation();
                // 创意资源渲染成功
                rendered = true;
                // 曝光上报:只有广告可见且未曝光才上报
                reportExposure();
            } else {
                // A missing or empty IMAGE_URL array throws here, and renderView then returns
                // false.
                String[] imgs = bundle.getStringArray("IMAGE_URL");
                ImageLoaderHolder.getImageLoader().into(imgs[0], (ImageView) findViewById(CLOSE + 3));
                ImageView logo = (ImageView) findViewById(LOGO);
                if (logo != null)
                    logo.setBackground(ResourceImages.getImageDrawable("ubix/ic_logo.png"));
                ImageView close = (ImageView) findViewById(CLOSE);
                if (close != null)
                    close.setBackground(ResourceImages.getImageDrawable("ubix/ic_close_gray.webp"));
                TextView text = (TextView) findViewById(SOURCE);
                // The source text is set only when AD_SOURCE is non-empty, and the shadow darkens
                // the area under the white text.
                if (text != null && !TextUtils.isEmpty(bundle.getString("AD_SOURCE", ""))) {
                    text.setShadowLayer(4, 0, 1, 0x66000000);
                    text.setText(bundle.getString("AD_SOURCE", ""));
                }
                // 创意资源渲染成功
                rendered = true;
                // 曝光上报:只有广告可见且未曝光才上报
                reportExposure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 广告可见性回调
        if (visibility == View.VISIBLE) {
            //若广告之前被隐藏 那么在这个时候报曝光
            reportExposure();
        }
    }

    /**
     * 曝光上报,只上报一次
     */
    private void reportExposure() {
        // 广告可见,且未曝光,创意渲染成功,则上报曝光
        if (isShown() && notExposed && rendered) {
            notExposed = false;
            if (listener != null) {
                listener.onAdExposed(mAdSource, this);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close button's id maps to onAdClose; any other view, including the ad itself,
        // counts as a click and sends macroMap with the geometry from the last layout.
        if (v.getId() == CLOSE) {
            if (listener != null) {
                listener.onAdClose(mAdSource);
            }
        } else {
            if (listener != null) {
                listener.onAdClicked(mAdSource, v, macroMap);
            }
        }
        // Lets the analytics library record the click after the ad callbacks have run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching may be the first moment isShown is true, so exposure is retried here.
        super.onAttachedToWindow();
        // 触发曝光上报
        reportExposure();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Falling back writes the fields permanently, e.g. a 1080 px spec gives a 1080 x 168 view
        // because 1080 / 6.4 truncates to 168.
        if (scaledWidth <= 0) {
            scaledWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (scaledHeight <= 0) {
            scaledHeight = (int) (scaledWidth / 6.4);
        }
        setMeasuredDimension(scaledWidth, scaledHeight);
        // Integer division runs first, so 1000 gives 333 * 2 = 666.
        int maxheight = scaledWidth / 3 * 2;
        maxContentHeight = maxheight;
        if (contentHeight > maxheight) {
            contentHeight = maxheight;
        }
        // When such a child exists, e.g. at 960 px with 12 px padding its width becomes 960 - 80 -
        // 36 = 844 px.
        if (findViewById(APP_INFO_TXT_VIEW_ID) != null) {
            ViewGroup.LayoutParams layoutParams = findViewById(APP_INFO_TXT_VIEW_ID).getLayoutParams();
            layoutParams.width = scaledWidth - scaledWidth / 12 - padding * 3;
        }
    }

    public static final int LOGO = 100008;

    public static final int CLOSE = 100007;
    public static final int SOURCE = 100009;

    private static final int APP_INFO_TXT_VIEW_ID = 920101;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Coordinates come from getLeft/getTop and so are in the parent's space; onClick passes
        // these entries on to the listener.
        macroMap.put("__WIDTH__", "" + getWidth());
        macroMap.put("__HEIGHT__", "" + getHeight());
        macroMap.put("__IMP_AREA__", getLeft() + "_" + getTop() + "_" + getRight() + "_" + getBottom());
        macroMap.put("adLeft", "" + this.getLeft());
        macroMap.put("adRight", "" + this.getRight());
        macroMap.put("adTop", "" + this.getTop());
        macroMap.put("adBottom", "" + this.getBottom());
        // Children whose ids are not listed below keep the bounds that super.onLayout gave them.
        for (int i = 0; i < this.getChildCount(); i++) {
            View v = getChildAt(i);
            switch (v.getId()) {
                case CLOSE:
                    // The close button is a square of scaledWidth / 19 inset 1.5 paddings from the
                    // top-right, e.g. 960 px width and 12 px padding give 50 px at top 18.
                    v.layout((int) (right - scaledWidth / 19 - padding * 1.5), (int) (padding * 1.5), (int) (right - padding * 1.5), (int) (scaledWidth / 19 + padding * 1.5));
                    break;
                case SOURCE:
                    // The logo is added before the source, so it has already been laid out in this
                    // pass and its bounds are current.
                    View logo = findViewById(LOGO);
                    v.layout(logo.getRight(), logo.getTop() + (logo.getHeight() - v.getMeasuredHeight()) / 2, logo.getRight() + v.getMeasuredWidth(), logo.getTop() + (logo.getHeight() + v.getMeasuredHeight()) / 2);
                    // This second layout call replaces the first, placing the source one padding
                    // to the right of the logo and centred on its height.
                    v.layout(logo.getRight() + padding, logo.getTop() + (logo.getHeight() - v.getMeasuredHeight()) / 2, logo.getRight() + v.getMeasuredWidth() + padding, logo.getTop() + (logo.getHeight() + v.getMeasuredHeight()) / 2);
                    break;
                case LOGO:
                    // The logo is scaledWidth / 12 wide and scaledWidth / 28 high at the
                    // bottom-left, e.g. 80 x 34 px for 960.
                    v.layout(padding, scaledHeight - scaledWidth / 28 - padding, padding + scaledWidth / 12, scaledHeight - padding);
                    break;
                case CLOSE + 3:
                    // The image fills the view width and scaledHeight downward.
                    v.layout(0, 0, right - left, scaledHeight);
                    break;
                case APP_INFO_TXT_VIEW_ID:
                    v.layout(padding, padding, right - scaledWidth / 12 - padding * 2, padding + v.getMeasuredHeight());
                    break;
                case YW_BUTTON_TEXT:
                    // The button is as wide as the view is high, inset 3.5 paddings from the
                    // right, with 8 paddings trimmed from its top and bottom.
                    v.layout((int) (right - (bottom - top) - padding * 3.5), padding * 8, (int) (right - padding * 3.5), (bottom - top) - padding * 8);
                    break;
                case YW_TITLE:
                    // The title starts two paddings short of the view height from the left and
                    // takes the upper half, ending four paddings before the button area.
                    v.layout((bottom - top) - padding * 2, (int) (padding * 3.5), (right - (bottom - top)) - padding * 4, (bottom - top) / 2);
                    break;
                case YW_SUB_TITLE:
                    // The subtitle starts half a padding above the midline and ends three paddings
                    // above the bottom.
                    v.layout((bottom - top) - padding * 2, (int) (((bottom - top) / 2) - 0.5 * padding), (right - (bottom - top)) - padding * 4, (bottom - top) - padding * 3);
                    break;
                case YW_IMAGE:
                    // The icon is a square inset five paddings from the top-left, sized from the
                    // view's height.
                    v.layout(padding * 5, padding * 5, (bottom - top - padding * 5), (bottom - top - padding * 5));
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            View buttonText = findViewById(YW_BUTTON_TEXT);
            if (buttonText != null) {
                // This cancels only the view's property animator; removing the set's listeners
                // ends the restart loop after the current pass.
                buttonText.animate().cancel();
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //展示下载类应用的信息
    @Override
    public void setDownloadAppInfo(String appName,
                                   String version,
                                   String developer,
                                   String privacyUrl,
                                   String icp,
                                   String ageScope,
                                   long appSize) {
        // The info view is looked up by id and the method returns early when it is absent, so the
        // text is only written when that child exists.
        super.setDownloadAppInfo(appName, version, developer, privacyUrl, icp, ageScope, appSize);
        TextView appInfoTxView = findViewById(APP_INFO_TXT_VIEW_ID);
        if (appInfoTxView == null) {
            return;
        }
        String appSizeStr = "";
        boolean appSizeTxtNeedVisible = false;
        // A size of zero or less leaves the size segment out of the text.
        if (appSize > 0) {
            appSizeStr = FileSizeFormatter.formatFileSize(appSize);
            appSizeTxtNeedVisible = true;
        }
        // Name, version and developer always appear; the record number, age range and size
        // segments appear only when present, and the permission, privacy and feature labels close
        // the line.
        String appInfo = String.format("应用名称:%s丨应用版本:%s丨开发者:%s%s%s%s丨权限丨隐私丨功能介绍",
                appName,
                version,
                developer,
                TextUtils.isEmpty(icp) ? "" : "丨备案号:" + icp,
                TextUtils.isEmpty(ageScope) ? "" : ("丨适用年龄:" + ageScope),
                appSizeTxtNeedVisible ? ("丨应用大小:" + appSizeStr) : ""
        );
        ComplianceHelper complianceHelper = new ComplianceHelper(appInfo);
        // The helper turns the text into a span and receives the listener to use with its parts.
        appInfoTxView.setText(complianceHelper.generalDefaultSpan(listener));
    }

}
