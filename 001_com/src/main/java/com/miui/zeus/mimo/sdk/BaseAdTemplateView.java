/*
 * Base layout for ad template views; subclasses complete it by implementing initViews and the view
 * getters. After inflation it calls initViews and then, on Lollipop and later, clips the app icon
 * to a rounded rectangle. During measurement it shrinks the brand label to the width of its tagged
 * text so the label stops stretching. setScreenOrientation resizes the video background for
 * landscape or portrait and stores the value that getOrientation returns. Most methods first offer
 * the call to PatchProxy and return early when it handles it.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public abstract class BaseAdTemplateView extends EventRecordRelativeLayout implements AdTemplateView {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holds the last value passed to setScreenOrientation; it stays 0
     * (Configuration.ORIENTATION_UNDEFINED) until that method is called.
     */
    public int orientation;


    public BaseAdTemplateView(Context context) {
        super(context);
    }

    public BaseAdTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onFinishInflate() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1278, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onFinishInflate();

        // initViews runs first, so whatever it sets up is in place before the icon is looked up.
        initViews();
        // View outlines and setClipToOutline exist only from API 21, hence this version check,
        // which matches the RequiresApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyIconOutline();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyIconOutline() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1279, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A template without an icon returns null here, and the outline step is skipped.
        ImageView iconView = getAppIconView();
        if (iconView != null) {
            // The radius comes from getAppIconRoundingRadius, which subclasses may override.
            // Clipping to the outline is what makes the rounded corners visible.
            iconView.setOutlineProvider(new RoundRectOutlineProvider(getAppIconRoundingRadius()));
            iconView.setClipToOutline(true);
        }
    }

    public abstract void initViews();

    @Override
    public int getAppIconRoundingRadius() {
        PatchProxyResult _result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1280, new Class[0], Integer.TYPE);
        if (_result.isSupported) {
            return ((Integer) _result.result).intValue();
        }
        // 15.3dp, converted to pixels for the device density by AndroidUtils.dpToPx.
        return AndroidUtils.dpToPx(getContext(), 15.3f);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(widthMeasureSpec), Integer.valueOf(heightMeasureSpec)}, this, changeQuickRedirect, false, 1281, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Measures normally first, so brandView.getMeasuredWidth below reflects the space the
        // layout gave the label.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //广告来源容器
        View brandContainer = getBrandContainerView();
        if (brandContainer == null) {
            return;
        }
        //广告来源View
        TextView brandView = getBrandView();
        if (brandView == null) {
            return;
        }

        // The text to fit is read from the view's tag, not from its displayed text. Without a
        // String tag the label is left as it is.
        Object adTag = brandView.getTag();
        if (!(adTag instanceof String)) {
            return;
        }
        //文字长度
        float textWidth = measureTextWidth(brandView, (String) adTag);
        // Assumes the brand view's parent is a LinearLayout. A fixed width with weight 0 stops the
        // label from taking leftover space.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) brandView.getLayoutParams();
        // Example: tag text measuring 80px in a label measured at 120px sets the width to 80 and
        // the weight to 0. Text measuring 150px leaves the params unchanged.
        if (textWidth < brandView.getMeasuredWidth()) {
            lp.width = (int)textWidth;
            lp.weight = 0;
        }

        // Called even when nothing changed. When the width did change, it takes effect on the next
        // layout pass.
        brandView.setLayoutParams(lp);
    }

    private float measureTextWidth(TextView textView, String text) {
        PatchProxyResult _result = PatchProxy.proxy(new Object[]{textView, text}, this, changeQuickRedirect, false, 1283, new Class[]{TextView.class, String.class}, Float.TYPE);
        if (_result.isSupported) {
            return ((Float) _result.result).floatValue();
        }
        // Returns 0 for a missing view or paint instead of throwing.
        if (textView == null) {
            return 0;
        }
        TextPaint paint = textView.getPaint();
        if (paint == null) {
            return 0;
        }
        return paint.measureText(text);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(orientation)}, this, changeQuickRedirect, false, 1282, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.orientation = orientation;
        ImageView view = getVideoBackgroundView();
        // Only a MiMoTemplateImageView background is resized; any other type, or null, is skipped,
        // but the orientation is still recorded.
        if (view instanceof MiMoTemplateImageView) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Landscape fills the height and lets the width follow the image. Every other value,
            // including undefined, fills the width instead.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.MATCH_PARENT;
            } else {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(params);
        }
    }

    @Override
    public View getRootView() {
        PatchProxyResult _result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1284, new Class[0], View.class);
        // Unless patched, returns this layout itself through getRecordRootView.
        return _result.isSupported ? (View) _result.result : getRecordRootView();
    }

    @Override
    public EventRecordRelativeLayout getRecordRootView() {
        return this;
    }

    @Override
    public View getRecyclerMatchView() {
        // No view is offered for recycler matching by default; subclasses may override this.
        return null;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }
}
