/*
 * Translucent SurfaceView that measures itself from the video size given to setVideoSize.
 * Measuring runs in four steps: optional reshaping to the parent's ratio in scale mode 1, swapping
 * the specs when turned 90 or 270 degrees, fitting into the spec, then overriding by the static
 * GzipUtil.scaleMode. setVideoSize also fixes the surface buffer size. setRotation relayouts only
 * on a real change.
 */
package com.dorbetor.store;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ScaleSurfaceView extends SurfaceView {
    public int videoWidth = 0;
    public int videoHeight = 0;

    public ScaleSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public ScaleSurfaceView(Context context) {
        super(context);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setVideoSize(int width, int height) {
        // Any failure is printed and swallowed, and requestLayout runs even when the size is
        // unchanged.
        try {
            this.videoWidth = width;
            this.videoHeight = height;
            // Sets the surface buffer to the video's own resolution; the view's layout size is
            // decided separately in onMeasure.
            getHolder().setFixedSize(width, height);
            requestLayout();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rotation = (int) getRotation();
        int width = this.videoWidth;
        int height = this.videoHeight;
        int measuredHeight = ((View) getParent()).getMeasuredHeight();
        int measuredWidth = ((View) getParent()).getMeasuredWidth();
        // scale mode 1: give the video the parent's aspect ratio
        if (measuredWidth != 0 && measuredHeight != 0 && width != 0 && height != 0 && GzipUtil.scaleMode == 1) {
            if (rotation == 90 || rotation == 270) {
                int temp = measuredWidth;
                measuredWidth = measuredHeight;
                measuredHeight = temp;
            }
            // E.g. a 1280x720 video in a 1000x500 parent gets height 500*1280/1000 = 640.
            height = (measuredHeight * width) / measuredWidth;
        }
        if (rotation == 90 || rotation == 270) {
            int temp = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = temp;
        }
        int finalWidth = getDefaultSize(width, widthMeasureSpec);
        int finalHeight = getDefaultSize(height, heightMeasureSpec);
        if (width > 0 && height > 0) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            // finalWidth is reset to the spec width, which the branches below use as the width
            // bound.
            finalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // 1073741824 is View.MeasureSpec.EXACTLY and Integer.MIN_VALUE is MeasureSpec.AT_MOST;
            // with both sides exact the video is fitted inside the box by cross-multiplied ratios.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                int crossWidth = width * heightSize;
                int crossHeight = finalWidth * height;
                if (crossWidth < crossHeight) {
                    finalWidth = crossWidth / height;
                    finalHeight = heightSize;
                } else if (crossWidth <= crossHeight) {
                    finalHeight = heightSize;
                } else {
                    // Relatively wider video keeps the spec width; e.g. 1920x1080 in 1000x1000
                    // gives height 1000*1080/1920 = 562.
                    finalHeight = crossHeight / width;
                }
            } else if (widthMode == 1073741824) {
                int fitHeight = (finalWidth * height) / width;
                // If an AT_MOST height would be exceeded, height is clamped and width shrunk to
                // keep the ratio.
                if (heightMode == Integer.MIN_VALUE && fitHeight > heightSize) {
                    finalWidth = (heightSize * width) / height;
                    finalHeight = heightSize;
                } else {
                    finalHeight = fitHeight;
                }
            } else if (heightMode == 1073741824) {
                int fitWidth = (heightSize * width) / height;
                // Uses the height-fitted width unless an AT_MOST width bound is smaller; then the
                // spec width is kept and height derived.
                if (widthMode != Integer.MIN_VALUE || fitWidth <= finalWidth) {
                    finalWidth = fitWidth;
                    finalHeight = heightSize;
                } else {
                    finalHeight = (finalWidth * height) / width;
                }
            } else {
                // Neither side exact: start from the video size, clamp to an AT_MOST height, then
                // to an AT_MOST width.
                int fitWidth = width;
                int fitHeight = height;
                if (heightMode == Integer.MIN_VALUE && fitHeight > heightSize) {
                    fitWidth = (heightSize * width) / height;
                    fitHeight = heightSize;
                }
                if (widthMode != Integer.MIN_VALUE || fitWidth <= finalWidth) {
                    finalWidth = fitWidth;
                    finalHeight = fitHeight;
                } else {
                    finalHeight = (finalWidth * height) / width;
                }
            }
        }
        // Overrides run only when parent and video sizes are all non-zero.
        if (measuredWidth != 0 && measuredHeight != 0 && width != 0 && height != 0) {
            int scaleMode = GzipUtil.scaleMode;
            // scale mode 3 keeps the video's own size
            if (scaleMode != 3) {
                // Mode 4 fits the raw video inside the parent; e.g. 1280x720 in 1000x1000: 1.78 >
                // 1, so width 1000 and height 720*1000/1280 = 562.
                if (scaleMode == 4) {
                    if (((float) width / height) > ((float) measuredWidth / measuredHeight)) {
                        height = (height * measuredWidth) / width;
                        width = measuredWidth;
                    } else {
                        width = (width * measuredHeight) / height;
                        height = measuredHeight;
                    }
                } else if (scaleMode == 2) {
                    // The mode-1 swap did not run in this mode, so the parent axes are swapped
                    // here for a sideways view.
                    if (rotation == 90 || rotation == 270) {
                        int temp = measuredWidth;
                        measuredWidth = measuredHeight;
                        measuredHeight = temp;
                    }
                    double videoRatio = (double) height / width;
                    double parentHeight = measuredHeight;
                    double parentWidth = measuredWidth;
                    double parentRatio = parentHeight / parentWidth;
                    // Mode 2 covers the parent: a relatively taller video takes the parent width
                    // and overflows in height, a wider one takes the parent height.
                    if (videoRatio > parentRatio) {
                        height = (int) (parentWidth / finalWidth * finalHeight);
                        width = measuredWidth;
                    } else if (videoRatio < parentRatio) {
                        width = (int) (parentHeight / finalHeight * finalWidth);
                        height = measuredHeight;
                    } else {
                        width = finalWidth;
                        height = finalHeight;
                    }
                } else {
                    // Any other mode, mode 1 included, keeps the fitted size.
                    width = finalWidth;
                    height = finalHeight;
                }
            }
        } else {
            width = finalWidth;
            height = finalHeight;
        }
        setMeasuredDimension(width, height);
    }

    public void setSurfaceViewCallback(SurfaceHolder.Callback callback) {
        getHolder().addCallback(callback);
    }

    @Override
    public void setRotation(float f) {
        // Rotation decides whether the specs are swapped, so a real change triggers a new measure.
        if (f != getRotation()) {
            super.setRotation(f);
            requestLayout();
        }
    }
}
