/*
 * Draws one Danmu onto a Canvas at a position set from outside, caching its measured size and text
 * layout. draw asks the item for its text and background, and measures if needsMeasure is set or a
 * size is still zero. It then translates to (x, y), draws the background, and draws either a
 * StaticLayout for spanned text or a single drawText call for plain text. setDanmu and setTextSize
 * mark the measurements stale. setPosition, setTime and setVisibility only store values, which
 * draw or the getters read.
 */
package com.torbedor.iReader.cartoon.danmu.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import ui.media.ImageLoadHelper;

public class DanmuRenderer {
    /**
     * Created by initPaint in the constructor, after setDanmu has run.
     */
    public TextPaint paint;
    private int shadowRadius;
    private int shadowColor;

    private int photoSize;
    private int textY;
    private int textX;
    private int baseline;
    /**
     * Starts true so that the first draw or measure computes sizes.
     */
    private boolean needsMeasure = true;
    private StaticLayout textLayout;
    private Danmu danmu;
    private int width;
    private int x;
    private int y;
    private int height;
    private int maxWidth;
    private long time;
    private float speed;
    private int lineIndex;
    private int visibility = View.VISIBLE;

    public void setDanmu(Danmu danmu) {
        // Only a different item invalidates, so setting the same Danmu again keeps the cached
        // layout.
        if (this.danmu != danmu) {
            this.danmu = danmu;
            invalidate();
        }
    }

    private void initPaint() {
        paint = new TextPaint(7);
        setTextColor(Color.WHITE);
        setTextSize(Util.dipToPixel(APP.getAppContext(), 16));
        shadowColor = APP.getResources().getColor(R.color.danmu_text_shadow_color);
        photoSize = Util.dipToPixel(APP.getAppContext(), 8);
        shadowRadius = Util.dipToPixel(APP.getAppContext(), 2.0f);
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn while hidden, without an item, or before the paint exists.
        if (danmu == null || paint == null || visibility != View.VISIBLE) {
            return;
        }
        CharSequence content = danmu.getContent();
        Drawable background = danmu.getBackground();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A zero width or height also calls measure, but measure does nothing unless needsMeasure
        // is set.
        if (needsMeasure || width == 0 || height == 0) {
            measure();
        }
        canvas.save();
        canvas.translate(getX(), getY());
        if (background != null) {
            background.draw(canvas);
        }

        // textLayout is set only when the content carries spans, which StaticLayout can draw.
        // Plain text uses drawText at the computed baseline.
        if (textLayout != null) {
            canvas.save();
            canvas.translate(textX, textY);
            textLayout.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawText(content, 0, content.length(), textX, baseline, paint);
        }
        canvas.restore();
    }

    public int getBottom() {
        return y + height;
    }

    public long getTime() {
        return time;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getRight() {
        return x + getWidth();
    }

    public int getY() {
        return y;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getWidth() {
        return width;
    }

    public void setPosition(int left, int top) {
        x = left;
        y = top;
    }

    /**
     * Computes size, shadow, background bounds and text offsets once per invalidation. The content
     * is cast to SpannableStringBuilder, which is what Danmu.getContent returns.
     */
    public void measure() {
        if (danmu == null || paint == null) {
            return;
        }
        if (needsMeasure) {
            CharSequence content = danmu.getContent();
            Drawable background = danmu.getBackground();
            if (!TextUtils.isEmpty(content)) {// 文本渲染，否则为空布局
                // Horizontal padding: none without a background, one photoSize when the avatar is
                // shown, and two otherwise. For example, if photoSize is 16px this gives 16px or
                // 32px.
                int avatarWidth = background != null ? photoSize * (danmu.isShowUserPhoto() ? 1 : 2) : 0;
                Object[] spans = ((SpannableStringBuilder) content).getSpans(0, content.length(), Object.class);
                if (spans != null && spans.length > 0) {
                    // The layout width is the ceiling of the desired single-line width, so the
                    // text lays out on one line at its natural width.
                    textLayout = new StaticLayout(content, paint, (int) Math.ceil(StaticLayout.getDesiredWidth(content, paint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
                    width = textLayout.getWidth() + avatarWidth;
                    // Height is capped at ImageLoadHelper.ICON_SIZE, the same height used for the
                    // background bounds and the baseline.
                    height = Math.min(textLayout.getHeight(), ImageLoadHelper.ICON_SIZE);
                } else {
                    float contentWidth = paint.measureText(content, 0, content.length());
                    width = (int) contentWidth + avatarWidth;
                    height = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
                    height = Math.min(height, ImageLoadHelper.ICON_SIZE);
                    textLayout = null;
                }
                // The flag is cleared only when there was content, so an empty item is measured
                // again on the next call.
                needsMeasure = false;
            }
            // With a background the shadow colour is transparent, so only bare text gets a visible
            // shadow.
            if (background != null) {
                setShadow(shadowRadius, 0, 0, 0x0);
            } else {
                setShadow(shadowRadius, 0, 0, shadowColor);
            }
            if (background != null) {
                background.setBounds(0, 0, getWidth(), ImageLoadHelper.ICON_SIZE);
            }
            // Centres plain text vertically in ICON_SIZE: half of ICON_SIZE minus the midpoint of
            // the bottom and top metrics. For example, ICON_SIZE 60, top -40 and bottom 10 give 30
            // - (-15) = 45.
            baseline = (int) ((ImageLoadHelper.ICON_SIZE / 2) - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);//文字基线
            // Text starts at the left edge when the avatar is part of the text or there is no
            // background. Otherwise it is shifted by photoSize, half of the two-photoSize padding
            // added to the width.
            if (danmu.isShowUserPhoto() || background == null) {
                textX = 0;
            } else {
                textX = photoSize;
            }

            if (textLayout != null) {
                // Centres a shorter layout inside ICON_SIZE. For example, ICON_SIZE 60 and height
                // 40 give textY 10.
                textY = height<ImageLoadHelper.ICON_SIZE?(ImageLoadHelper.ICON_SIZE-height)/2:0;
            }
        }
    }

    public void invalidate() {
        needsMeasure = true;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTextColor(int textColor) {
        paint.setColor(textColor);
    }

    public void setShadow(int shadowRadius, int dx, int dy, int shadowColor) {
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        needsMeasure = true;
    }

    public void setVisibility(int visibility) {
        // Values other than VISIBLE, INVISIBLE and GONE are ignored. The state is only stored
        // here; draw checks it.
        boolean valid = visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE;
        if (valid && this.visibility != visibility) {
            this.visibility = visibility;
        }
    }

    public DanmuRenderer() {
        this(null);
    }

    /**
     * setDanmu runs before initPaint, which is fine because it only sets the measure flag and
     * never touches the paint.
     */
    public DanmuRenderer(Danmu danmu) {
        setDanmu(danmu);
        initPaint();
    }
}
