package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/** Plain-text footnote shown inside a {@link TaggingLayout}; measured once at creation. */
public class TaggingView extends View {

    public int mWidth;
    public int mHeight;
    private final StaticLayout mLayout;

    /**
     * The text and size are fixed at creation. Another text needs a new view.
     */
    public TaggingView(Context context, String text, int maxWidth) {
        super(context);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#222222"));
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().scaledDensity);
        String s = text == null ? "" : text;
        int textWidth = (int) Math.ceil(paint.measureText(s));
        // Width is the one-line text width, capped at maxWidth so longer text wraps. It is never
        // below 1, even for empty text or a maxWidth of 0.
        int width = Math.max(1, Math.min(textWidth, maxWidth));
        // Line spacing is 1.2 times, with no extra spacing and no font padding.
        mLayout = new StaticLayout(s, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
        mWidth = width;
        mHeight = mLayout.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs. The size is always that of the text layout.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mLayout.draw(canvas);
    }
}
