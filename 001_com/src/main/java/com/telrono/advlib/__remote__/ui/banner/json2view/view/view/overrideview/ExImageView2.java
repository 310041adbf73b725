package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.telrono.advlib.__remote__.core.common.util.DensityUtils;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.elements.ExImageView;

/**
 * The image view of the JSON styles: an {@link ExImageView} with rounded corners (radius in dp;
 * one side can be left square), an optional circular border, and the ad it shows. With clipping
 * disabled the corners are left to the image itself.
 */
public class ExImageView2 extends ExImageView {
    private AdsObject mAdsObject;
    private float radius;
    /** The side left square: 0 left, 1 right, 2 bottom, 3 top; -1 rounds every corner. */
    private int excludeCorner = -1;
    private boolean disableClipCanvas;
    private boolean enableCircleBorder;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public ExImageView2(Context context) {
        super(context);
        // A stroke, so the border is a ring and not a filled disc; it is white until
        // setCircleOutborderColor changes it.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setmAdsObject(AdsObject adsObject) {
        this.mAdsObject = adsObject;
    }

    public AdsObject getmAdsObject() {
        return mAdsObject;
    }

    /** In dp. */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setExcludeCorner(int excludeCorner) {
        this.excludeCorner = excludeCorner;
        invalidate();
    }

    public void setDisableClipcanvas(boolean disable) {
        this.disableClipCanvas = disable;
        invalidate();
    }

    public void setEnableCircleBorder(boolean enable) {
        this.enableCircleBorder = enable;
        invalidate();
    }

    /** A color such as "#FFFFFF"; an invalid one keeps the current color. */
    public void setCircleOutborderColor(String color) {
        try {
            borderPaint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
            // keeps the current color
        }
        invalidate();
    }

    /** In dp. */
    public void setCircleOutborderWidth(float width) {
        // Stored in px. The Paint default of 0 means draw skips the border.
        borderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), width));
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Converted from dp on every draw; a radius of 0 or less turns clipping off.
        float r = DensityUtils.dp2px(getContext(), radius);
        boolean clip = !disableClipCanvas && r > 0;
        if (clip) {
            // the excluded side is pushed out of sight, so its corners stay square
            float left = excludeCorner == 0 ? -r : 0;
            float right = getWidth() + (excludeCorner == 1 ? r : 0);
            float bottom = getHeight() + (excludeCorner == 2 ? r : 0);
            float top = excludeCorner == 3 ? -r : 0;
            rect.set(left, top, right, bottom);
            clipPath.reset();
            clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
            // save and restore bracket the clip so it cuts only the image, not the border drawn
            // after.
            canvas.save();
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        if (clip) {
            canvas.restore();
        }
        // Drawn after restore, so the clip never cuts it; a zero stroke width would draw nothing,
        // so it is skipped.
        if (enableCircleBorder && borderPaint.getStrokeWidth() > 0) {
            float half = borderPaint.getStrokeWidth() / 2f;
            // Inset by half the stroke so the ring's outer edge touches the view; e.g. a 100×80
            // view with a 4px stroke gives radius 38.
            float cr = Math.min(getWidth(), getHeight()) / 2f - half;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, cr, borderPaint);
        }
    }
}
