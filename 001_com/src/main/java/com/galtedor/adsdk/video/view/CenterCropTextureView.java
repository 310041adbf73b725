/*
 * A TextureView with two ways to fit video. applyCenterCrop builds a matrix that undoes the
 * default stretch of the frame to the view, then rescales it around the view center so the video
 * covers the view and the overflow is cut off. onMeasure instead sizes the view to the
 * videoWidth/videoHeight aspect ratio within the parent's constraints, swapping the specs when
 * rotated by 90 or 270 degrees. setRotation requests a new layout so that swap takes effect.
 */
package com.galtedor.adsdk.video.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.LogUtil;

public class CenterCropTextureView extends TextureView {

    public static final String TAG = GaltedorSDK.TAG + "TextureView";
    private int videoWidth;
    private int videoHeight;

    public CenterCropTextureView(Context context) {
        super(context);
    }

    public void applyCenterCrop(int videoWidth, int videoHeight) {
        try {
            LogUtil.d(
                    TAG,
                    "TextureView size Center Crop Video Width=" + videoWidth + "  Height=" + videoHeight);
            LogUtil.d(
                    TAG,
                    "TextureView size Center Crop view Width=" + getWidth() + "  view=" + getHeight());
            // Returns unchanged until the view is laid out and the video size is known, because
            // both serve as divisors below.
            if (getWidth() == 0 || getHeight() == 0 || videoWidth == 0 || videoHeight == 0) {
                return;
            }
            // Example: a 1080x1920 view and a 1920x1080 video give videoScaleX 0.5625 and
            // videoScaleY about 1.78. The translate uses integer halves, here -420 and 420.
            float scaleX = videoWidth;
            float scaleY = videoHeight;

            float videoScaleX;
            float videoScaleY;
            videoScaleX = ((float) getWidth()) / scaleX;
            videoScaleY = ((float) getHeight()) / scaleY;

            Matrix matrix = new Matrix();
            // 第1步:把视频区移动到View区,使两者中心点重合.
            matrix.preTranslate(
                    (getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
            // 第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
            matrix.preScale(scaleX / getWidth(), scaleY / getHeight());
            // 第3步,等比例放大或缩小,直到视频区的一边和View一边相等.
            float maxScale = Math.max(videoScaleX, videoScaleY);
            // Scaling by the larger ratio around the view center makes the content cover the view.
            // In the example it ends 1920 tall and about 3414 wide, centered, so the sides are
            // cropped.
            matrix.postScale(maxScale, maxScale, getWidth() / 2, getHeight() / 2);
            setTransform(matrix);
            postInvalidate();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 视频旋转90度或者270度的时候需要替换宽高
        float rotation = getRotation();
        // Only exact 90 and 270 swap the specs, so values such as -90 or 450 are measured
        // unrotated.
        if (rotation == 90 || rotation == 270) {
            int tempMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempMeasureSpec;
        }
        // Without a video size these fall back to the spec size, or to 0 when the spec is
        // unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // 获取宽高测量模式
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            // Both sides fixed: the side that is too long for the ratio shrinks. With 1080x1080
            // and a 1920x1080 video, 1920*1080 > 1080*1080, so height becomes 1080*1080/1920 = 607
            // in integer math.
            if (widthSpecMode == MeasureSpec.EXACTLY
                    && heightSpecMode == MeasureSpec.EXACTLY) {
                // 宽高限定时的处理
                width = widthSpecSize;
                height = heightSpecSize;

                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // 只有宽度限定时的处理
                width = widthSpecSize;
                height = width * videoHeight / videoWidth;

                // An AT_MOST height limit caps the derived height, and width is recomputed to keep
                // the ratio.
                if (heightSpecMode == MeasureSpec.AT_MOST
                        && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // 只有高度限定时的处理
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;

                if (widthSpecMode == MeasureSpec.AT_MOST
                        && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            } else {
                // 宽高不限定时的处理
                width = videoWidth;
                height = videoHeight;

                if (heightSpecMode == MeasureSpec.AT_MOST
                        && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST
                        && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        // onMeasure depends on rotation, so a change needs a new layout, while an unchanged value
        // skips that work.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

}
