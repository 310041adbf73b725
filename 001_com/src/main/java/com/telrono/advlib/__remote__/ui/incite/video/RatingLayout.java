/*
 * Row of five star images for a rating value, with each star loaded by URL through ImageLoader.
 * Star size, margin and image URLs are read when the stars are built, so the setters must be
 * called before showRating or refreshRating to take effect. showRating appends stars to whatever
 * the row already holds. refreshRating clears the row first and spaces stars by a fixed 4dp
 * instead of starMarginRight.
 */
package com.telrono.advlib.__remote__.ui.incite.video;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.common.util.DensityUtils;

public class RatingLayout extends LinearLayout {

    /**
     * Kept for the dp conversions done in the setters.
     */
    private Context context;

    // 灰色星星图片
    private String grayStarUrl = "https://cdn.adsdk.example/nsdk/res/imgstatic/incite_video_start_gray1.png";
    // 半星图片
    private String halfStarUrl = "https://cdn.adsdk.example/nsdk/res/imgstatic/incite_video_half_start1.png";
    // 亮星图片
    private String lightStarUrl = "https://cdn.adsdk.example/nsdk/res/imgstatic/incite_video_start.png";

    // 每个星星右边的边距
    private int starMarginRight;
    // 每个星星的宽高
    private int starWidth;

    public RatingLayout(Context context) {
        super(context);
        this.context = context;
        starWidth = DensityUtils.dp2px(context,12);
        starMarginRight = DensityUtils.dp2px(context,2);

    }

    /**
     * Stars up to floor(count) are lit, the star at ceil(count) is half, and the rest are gray.
     * 3.5 gives three lit, one half and one gray. 3.0 gives three lit and two gray, since ceil
     * equals floor and the lit branch wins. 0.2 gives one half star, and any count of 5 or more
     * lights all five.
     */
    public void showRating(Context context, double count) {
        int total = 5;
        int light = (int) Math.floor(count);
        int half = (int) Math.ceil(count);
        // One LayoutParams instance is shared by all five stars.
        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starWidth, starWidth);
        starParams.rightMargin = starMarginRight;
        for (int i = 1; i < total + 1; i++) {
            final ImageView image = new ImageView(context);
            addView(image, starParams);
            if (i <= light) {
                ImageLoader.getInstance().load(lightStarUrl).into(image);
            } else if (i == half) {
                ImageLoader.getInstance().load(halfStarUrl).into(image);
            } else {
                ImageLoader.getInstance().load(grayStarUrl).into(image);
            }


        }
    }


    public void refreshRating(Context context, double count) {
        removeAllViews();
        int total = 5;
        int light = (int) Math.floor(count);
        int half = (int) Math.ceil(count);
        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starWidth, starWidth);
        starParams.rightMargin = DensityUtils.dp2px(context,4);
        for (int i = 1; i < total + 1; i++) {
            final ImageView image = new ImageView(context);
            addView(image, starParams);
            if (i <= light) {
                ImageLoader.getInstance().load(lightStarUrl).into(image);
            } else if (i == half) {
                ImageLoader.getInstance().load(halfStarUrl).into(image);
            } else {
                ImageLoader.getInstance().load(grayStarUrl).into(image);
            }


        }
    }


    public void setGrayStarUrl(String grayStarUrl) {
        this.grayStarUrl = grayStarUrl;
    }

    public void setHalfStarUrl(String halfStarUrl) {
        this.halfStarUrl = halfStarUrl;
    }

    public void setLightStarUrl(String lightStarUrl) {
        this.lightStarUrl = lightStarUrl;
    }

    /**
     * Takes dp and stores pixels.
     */
    public void setStarMarginRight(int starMarginRight) {
        this.starMarginRight = DensityUtils.dp2px(context,starMarginRight);
    }

    public void setStarWidth(int starWidth) {
        this.starWidth =  DensityUtils.dp2px(context,starWidth);
    }
}
