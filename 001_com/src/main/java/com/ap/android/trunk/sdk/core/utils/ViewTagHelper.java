package com.ap.android.trunk.sdk.core.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * View helpers of the AP ad views.
 */
public final class ViewTagHelper {
    /** The tag marking the SDK's own close and skip buttons. */
    public static final String AP_VIEW_TAG = "ap_ad_view";

    private ViewTagHelper() {
    }

    public static void tagView(View view) {
        if (view != null) {
            view.setTag(AP_VIEW_TAG);
        }
    }

    /** Widens the view's touch area by padding px on each side, through its parent. */
    public static void setTouchDelegate(final View view, final int padding) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posted so the hit rect is read after the parent has laid the view out; before layout it
        // is empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // The hit rect is in the parent's coordinates, as TouchDelegate expects. Example:
                // 0,0,40,40 with padding 10 gives -10,-10,50,50.
                view.getHitRect(bounds);
                bounds.left -= padding;
                bounds.top -= padding;
                bounds.right += padding;
                bounds.bottom += padding;
                // A parent holds one delegate, so this replaces any delegate set earlier for a
                // sibling.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void removeAllViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
    }

    /** The measured width, measuring the view unbounded first when it has not been laid out. */
    public static int getMeasuredWidth(View view) {
        if (view == null) {
            return 0;
        }
        // A width of 0 is taken as not measured, so a view that really is 0 wide is measured again
        // on each call.
        if (view.getMeasuredWidth() == 0) {
            // Unspecified specs give the content's natural size, ignoring the parent's limits.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return view.getMeasuredWidth();
    }

    public static int getMeasuredHeight(View view) {
        if (view == null) {
            return 0;
        }
        if (view.getMeasuredHeight() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return view.getMeasuredHeight();
    }

    /**
     * An image view for the ad's image (a View is used as it is) sized width by height px, the
     * image scaled to fill it.
     */
    public static View drawViewByAspectRatio(Object image, float width, float height) {
        // A view is returned as it is; width and height are not applied to it.
        if (image instanceof View) {
            return (View) image;
        }
        android.content.Context context = com.ap.android.trunk.sdk.core.APCore.getContext();
        if (context == null) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Any other image type leaves the view empty but still sized.
        if (image instanceof android.graphics.Bitmap) {
            view.setImageBitmap((android.graphics.Bitmap) image);
        } else if (image instanceof android.graphics.drawable.Drawable) {
            view.setImageDrawable((android.graphics.drawable.Drawable) image);
        }
        // Sizes are cut to whole pixels: 120.9 by 80.5 becomes 120 by 80.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
        return view;
    }
}
