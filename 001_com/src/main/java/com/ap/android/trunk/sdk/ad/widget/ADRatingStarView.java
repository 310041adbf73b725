package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five-pointed stars showing a rating: whole stars in the foreground color, the part
 * of a star for a fraction, the rest in a light background color. Star size follows the view
 * height.
 */
public class ADRatingStarView extends View {

    /**
     * A star's width for a given height: the five-pointed star is wider than it is tall.
     */
    public static final class StarSizeCalculator {
        /**
         * At height 40 a star is 42.06 wide.
         */
        private static final float WIDTH_PER_HEIGHT = 1.0515f;

        private StarSizeCalculator() {
        }

        public static float getStarWidth(int starHeight) {
            return starHeight * WIDTH_PER_HEIGHT;
        }
    }

    private final Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int starNum = 5;
    private int starMargin;
    private float rating;

    public ADRatingStarView(Context context) {
        this(context, null);
    }

    public ADRatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        foreground.setColor(0xFFFFB400);
        background.setColor(Color.LTGRAY);
    }

    public void setStarNum(int starNum) {
        // Negative counts become 0. The rating is not reclamped here, so set the count before the
        // rating.
        this.starNum = Math.max(0, starNum);
        invalidate();
    }

    public void setStarMargin(int starMargin) {
        this.starMargin = starMargin;
        invalidate();
    }

    public void setStarForegroundColor(int color) {
        foreground.setColor(color);
        invalidate();
    }

    public void setRating(float rating) {
        // Clamped to 0..starNum, so 7 with five stars becomes 5.
        this.rating = Math.max(0, Math.min(rating, starNum));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        float width = StarSizeCalculator.getStarWidth(height);
        buildStar(width, height);
        for (int i = 0; i < starNum; i++) {
            // Star i starts at i * (width + starMargin); at height 40 and margin 4 the second star
            // starts at 46.06.
            float left = i * (width + starMargin);
            int save = canvas.save();
            canvas.translate(left, 0);
            canvas.drawPath(star, background);
            // Share of star i to fill: rating 3.5 gives 1 for stars 0 to 2, 0.5 for star 3 and 0
            // after that; the clip covers that share of the width.
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.clipRect(0, 0, width * filled, height);
                canvas.drawPath(star, foreground);
            }
            // Restoring drops both the translate and the clip before the next star.
            canvas.restoreToCount(save);
        }
    }

    private void buildStar(float width, float height) {
        star.reset();
        float cx = width / 2f;
        // At height 40 the top tip lands at y ≈ 0.97 and the bottom tips at y ≈ 39.0, so the star
        // fits the height.
        float outer = width / 2f;
        float inner = outer * 0.382f;
        float cy = height * 0.55f;
        // Ten points alternate between outer and inner radius every 36 degrees, starting straight
        // up; y is subtracted because canvas y grows downward.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
