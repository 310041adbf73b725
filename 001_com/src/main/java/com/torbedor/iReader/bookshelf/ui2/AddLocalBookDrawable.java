/*
 * Draws a translucent tile with a centered caption and a small triangle below its bottom-right
 * corner. applyLayout sets the text size and the corner and inset sizes. onBoundsChange turns
 * those into the triangle path and the text origin, and draw paints from these cached values.
 * applyLayout must therefore run before the bounds are set, or the geometry uses stale or zero
 * sizes.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ColorUtils;
import com.torbedor.iReader.tools.Util;

public class AddLocalBookDrawable extends BitmapDrawable {
    /**
     * These sizes are converted from dp to pixels once, when the class loads, through the
     * application context.
     */
    public static final int BADGE_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int BADGE_PADDING = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int BADGE_STROKE = Util.dipToPixel2(APP.getAppContext(), 3);

    private Paint bgPaint;
    private Path cornerPath;
    private String text;
    private TextPaint textPaint;
    private Rect textBounds;

    private int bottomInset;//底部不绘制矩形的高度
    private int cornerSize;//右下角三角形的边长
    /**
     * Top-left origin of the caption, recomputed on every bounds change from textBounds and the
     * inset.
     */
    private int textX, textY;

    public AddLocalBookDrawable() {
        initPaints();
    }

    public void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        int color = APP.getAppContext().getResources().getColor(R.color.colorContent);
        // The fill colour is colorContent passed through applyAlpha with 0.5, and it is shared by
        // the rectangle and the corner triangle.
        bgPaint.setColor(ColorUtils.applyAlpha(color, 0.5f));

        cornerPath = new Path();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9.0f));

        textBounds = new Rect();
        text = APP.getAppContext().getString(R.string.bookshelf_add_local_book);
    }

    /**
     * Stores the geometry and measures the caption at 5sp or 9sp. onBoundsChange reads these
     * values, so calling this alone does not move anything until the next bounds change.
     */
    public void applyLayout(boolean showSmallText, int cornerSize, int bottomInset) {
        this.cornerSize = cornerSize;
        this.bottomInset = bottomInset;
        if (showSmallText) {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 5.0f));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9.0f));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The filled rectangle stops bottomInset above the bottom edge, leaving a strip where the
        // corner triangle hangs.
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right,
                getBounds().bottom - bottomInset, bgPaint);
        // textY marks the top of the text, and the ascent is negative, so subtracting it moves
        // down to the baseline.
        canvas.drawText(text, textX,
                textY - textPaint.ascent(), textPaint);
        canvas.drawPath(cornerPath, bgPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        cornerPath.reset();
        // The right angle sits at the rectangle's bottom-right corner, with legs of length
        // cornerSize running down and to the left.
        cornerPath.moveTo(getBounds().right, getBounds().height() - bottomInset + cornerSize);
        cornerPath.lineTo(getBounds().right, getBounds().height() - bottomInset);
        cornerPath.lineTo(getBounds().right - cornerSize, getBounds().height() - bottomInset);
        cornerPath.close();

        // For example, a width of 200 and a text width of 60 give textX 70, and a height of 300,
        // an inset of 40 and a line height of 20 give textY (300-40-20)/2 = 120.
        textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        textY = (getBounds().height() - bottomInset - (int) (textPaint.descent() - textPaint.ascent())) / 2;
    }
}
