/*
 * Base view for splash ad layouts. Subclasses bind their child views in initViews, and supply the
 * content-info view, image view, image container and corner radius through the getters this class
 * calls. After inflation, onFinishInflate runs initViews and then, on API 21 and above, clips the
 * content-info view to a rounded rectangle. adjustSize sizes the image and its container from the
 * content-info view's measured height, so it only has an effect after a measure pass.
 * scaleImageView and scaleTextView multiply margins, sizes and text size by one factor.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public abstract class SplashContainerLayout extends EventRecordRelativeLayout implements SplashSizeAdjustable {
    public static ChangeQuickRedirect changeQuickRedirect;

    public SplashContainerLayout(Context context) {
        super(context);
    }

    /**
     * Does nothing when the subclass returns no content-info view.
     */
    @RequiresApi(api = 21)
    public void applyOutline() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1540, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ViewGroup contentInfoView = getContentInfoView();
        if (contentInfoView != null) {
            contentInfoView.setOutlineProvider(new RoundRectOutlineProvider(getContentInfoRoundingRadius()));
            // Without clipToOutline the outline would only shape shadows; with it, children are
            // also cut to the rounded corners.
            contentInfoView.setClipToOutline(true);
        }
    }

    @Override
    public void adjustSize(int width, int height, SplashResType splashResType) {
        Object[] args = {new Integer(width), new Integer(height), splashResType};
        if (PatchProxy.proxy(args, this, changeQuickRedirect, false, 1541, new Class[]{Integer.TYPE, Integer.TYPE, SplashResType.class}, Void.TYPE).isSupported) {
            return;
        }
        ViewGroup contentInfoView = getContentInfoView();
        if (contentInfoView == null) {
            return;
        }
        int measuredHeight = contentInfoView.getMeasuredHeight();
        // The measured height is 0 before the first layout, so this call then leaves all sizes
        // unchanged.
        if (measuredHeight <= 0) {
            return;
        }
        ImageView imageView = getImageView();
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // A measured height of 300 gives a width of 450 for TYPE_3X2. Every other type uses
            // 16:9, which gives 4800/9 = 533 after integer truncation.
            if (splashResType == SplashResType.TYPE_3X2) {
                layoutParams.width = (measuredHeight * 3) / 2;
            } else {
                layoutParams.width = (measuredHeight * 16) / 9;
            }
            layoutParams.height = measuredHeight;
            imageView.setLayoutParams(layoutParams);
        }
        ViewGroup imageContainer = getImageContainer();
        if (imageContainer != null) {
            ViewGroup.LayoutParams layoutParams2 = imageContainer.getLayoutParams();
            // The container gets the same size as the image, so the two stay aligned.
            if (splashResType == SplashResType.TYPE_3X2) {
                layoutParams2.width = (measuredHeight * 3) / 2;
            } else {
                layoutParams2.width = (measuredHeight * 16) / 9;
            }
            layoutParams2.height = measuredHeight;
            imageContainer.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Called from onFinishInflate before applyOutline, so any view fields it assigns are already
     * set when the outline getters run.
     */
    public abstract void initViews();

    @Override // android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1539, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onFinishInflate();
        initViews();
        // This check matches the @RequiresApi(21) on applyOutline, because the outline methods it
        // uses need that API level.
        if (Build.VERSION.SDK_INT >= 21) {
            applyOutline();
        }
    }

    public void scaleImageView(ImageView imageView, float scale) {
        if (PatchProxy.proxy(new Object[]{imageView, new Float(scale)}, this, changeQuickRedirect, false, 1543, new Class[]{ImageView.class, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (imageView != null) {
            // The cast requires the image's parent to be a LinearLayout. Values are truncated
            // toward zero: a margin of 20 and a width of 100 at scale 0.8 become 16 and 80.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
            layoutParams.width = (int) (layoutParams.width * scale);
            layoutParams.height = (int) (layoutParams.height * scale);
            imageView.setLayoutParams(layoutParams);
        }
    }

    public void scaleTextView(TextView textView, float scale) {
        if (PatchProxy.proxy(new Object[]{textView, new Float(scale)}, this, changeQuickRedirect, false, 1542, new Class[]{TextView.class, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (textView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
            layoutParams.width = (int) (layoutParams.width * scale);
            layoutParams.height = (int) (layoutParams.height * scale);
            textView.setLayoutParams(layoutParams);
            // getTextSize returns pixels, so setting the size in COMPLEX_UNIT_PX avoids applying
            // density a second time: 40px at scale 0.75 becomes 30px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }

    /**
     * Two- and three-argument constructors, as used when the view is inflated from XML.
     */
    public SplashContainerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SplashContainerLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
