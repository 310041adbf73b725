/*
 * Transparent TextureView that sizes itself from the video dimensions passed to setVideoSize, so
 * the picture keeps a chosen shape inside its measure spec. onMeasure can first reshape the video
 * to the parent's ratio (scale mode 1). It then swaps the specs when the view is turned 90 or 270
 * degrees and fits the video into them. Finally the static GzipUtil.scaleMode may override the
 * fitted size. setVideoSize and setRotation request a new layout only when their value really
 * changes.
 */
package com.dorbetor.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AspectTextureView extends TextureView {

    public static final String TAG = "UBiXTextureView";

    /**
     * Video size in pixels; while either is 0, onMeasure skips all aspect fitting and falls back
     * to getDefaultSize.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    public AspectTextureView(Context context) {
        super(context);
        setOpaque(false);
        videoWidth = 0;
        videoHeight = 0;
    }

    public AspectTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Only a real change triggers requestLayout, so repeating the same size causes no extra layout
     * pass.
     */
    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Truncated to whole degrees; only exactly 90 or 270 count as sideways below.
        int rotation = (int) getRotation();
        //获取原始的宽高
        int width = videoWidth;
        int height = videoHeight;

        //获取parent的宽高
        int parentH = ((View) getParent()).getMeasuredHeight();
        int parentW = ((View) getParent()).getMeasuredWidth();

        // Mode 1 keeps the video width and gives it the parent's ratio, after swapping the
        // parent's axes for a sideways view; e.g. 1920x1080 in a 1080x1920 parent gives height
        // 1920*1920/1080 = 3413.
        if (parentW != 0 && parentH != 0 && width != 0 && height != 0 && GzipUtil.scaleMode == 1) {
            if (rotation == 90 || rotation == 270) {
                //进行交换
                int temp = parentW;
                parentW = parentH;
                parentH = temp;
            }
            height = parentH * width / parentW;
        }

        //求结果，如果宽度或高度是MeasureSpec.EXACTLY，那么结果是准确的；当为UNSPECIFIED,结果对应就是size
        if (rotation == 90 || rotation == 270) {
            // A view turned 90 or 270 degrees spans the parent with its width along the parent's
            // height, so the specs are exchanged before fitting.
            int temp = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = temp;
        }
        // getDefaultSize returns the video size under UNSPECIFIED and the spec size otherwise.
        int finalWidth = getDefaultSize(width, widthMeasureSpec);
        int finalHeight = getDefaultSize(height, heightMeasureSpec);

        if (width > 0 && height > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // if the height has set to 'MATCH_PARENT'
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Ratios are compared by cross-multiplying instead of dividing; e.g. 1920x1080 in
                // an exact 1000x1000 box: 1920*1000 > 1000*1080, so width stays 1000 and height
                // becomes 1080*1000/1920 = 562.
                if (width * heightSpecSize < widthSpecSize * height) {
                    finalWidth = width * heightSpecSize / height; // in the case, 'finalWidth' < widthSpecSize.
                    finalHeight = heightSpecSize;
                } else if (width * heightSpecSize > widthSpecSize * height) {
                    finalWidth = widthSpecSize;
                    finalHeight = height * widthSpecSize / width;
                } else {
                    finalWidth = widthSpecSize;
                    finalHeight = heightSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // keep the same width with 'widthSpecSize', change the height correspondingly.
                finalWidth = widthSpecSize;
                finalHeight = height * widthSpecSize / width;
                if (heightSpecMode == MeasureSpec.AT_MOST && finalHeight > heightSpecSize) {
                    // in the case, make the height fill the screen, and change the width correspondingly.
                    finalWidth = width * heightSpecSize / height; // finalWidth < widthSpecSize
                    finalHeight = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // keep the height with 'heightSpecSize', change the width correspondingly.
                finalHeight = heightSpecSize;
                finalWidth = width * heightSpecSize / height;
                if (widthSpecMode == MeasureSpec.AT_MOST && finalWidth > widthSpecSize) {
                    // in this case, make the width fill the width size, and change the height corresponding.
                    finalWidth = widthSpecSize;
                    finalHeight = height * widthSpecSize / width;   // less than 'heightSpecSize'
                }
            } else {
                // 'width' and 'height' cannot match the parent, change both of them.
                finalWidth = width;
                finalHeight = height;

                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    finalWidth = width *
                            heightSpecSize / height; // make sure that the 'finalHeight' <= heightSpecSize.
                    finalHeight = heightSpecSize;
                }

                // Runs after the height clamp, so when both AT_MOST bounds are exceeded the width
                // bound wins and height is recomputed from the video ratio.
                if (widthSpecMode == MeasureSpec.AT_MOST && finalWidth > widthSpecSize) {
                    finalWidth = widthSpecSize;
                    finalHeight = height * widthSpecSize / width;
                }
            }
        }

        // The scale mode overrides the fitted size only when parent and video sizes are all
        // non-zero; otherwise the fitted size stands.
        if (parentW != 0 && parentH != 0 && width != 0 && height != 0) {
            int scaleMode = GzipUtil.scaleMode;
            switch (scaleMode) {
                // Mode 4 fits the raw video inside the parent, matching the side that is
                // relatively larger; e.g. 1920x1080 in 1080x1920: 1.78 > 0.56, so width 1080 and
                // height 1080*1080/1920 = 607.
                case 4:
                    float vr = ((float) width / height);
                    float lay = ((float) parentW / parentH);
                    if (vr > lay) {
                        int vw = (parentW);
                        int vh = (vw * height / width);
                        height = vh;
                        width = vw;
                    } else {
                        int vh = (parentH);
                        int vw = (vh * width / height);
                        height = vh;
                        width = vw;
                    }
                    break;
                // Mode 2 scales the fitted size to cover the parent; the mode-1 swap did not run,
                // so the parent axes are swapped here for a sideways view.
                case 2:
                    if (rotation == 90 || rotation == 270) {
                        int temp = parentW;
                        parentW = parentH;
                        parentH = temp;
                    }
                    double radio = ((double) height / width);
                    double radio2 = ((double) parentH / parentW);

                    if (radio > radio2) {
                        double width1 = parentW;
                        double v = width1 / ((double) finalWidth);
                        double h = finalHeight * v;
                        height = (int) h;
                        width = parentW;
                    } else if (radio < radio2) {
                        double v = parentH / ((double) finalHeight);
                        double w = finalWidth * v;
                        width = (int) w;
                        height = parentH;
                    } else {
                        width = finalWidth;
                        height = finalHeight;
                    }
                    break;
                case 3:
                    // keeps the video's own size
                    break;
                // Any other mode, mode 1 included, keeps the size fitted to the spec.
                default:
                    width = finalWidth;
                    height = finalHeight;
                    break;
            }
        } else {
            width = finalWidth;
            height = finalHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Rotation decides whether the specs are swapped, so only a real change needs a new measure.
     */
    @Override
    public void setRotation(float rotation) {
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}
