/*
 * Lays out a string on one or more lines inside padded bounds and draws it, with an optional
 * overlay drawable painted beneath. Layout measures each character's width with the paint into a
 * shared static buffer and breaks lines purely by accumulated width, capped by maxLines. When
 * ellipsizing is on, the last allowed line is shortened to make room for "...". The result is a
 * TextLayout of LineIndex entries that draw() replays. layoutDirty is true once a layout is
 * current: setters that change text, geometry or paint set it false, and the next setBounds or
 * layoutIfNeeded then relayouts, provided a callback View is attached.
 */
package com.torbedor.iReader.ui.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TextLayoutDrawable extends TextDrawableBase {
    private static final int MODE_MULTI_LINE = 2;
    private static final int MODE_SINGLE_LINE = 1;
    /**
     * Shared by every instance; layoutText fills it with getTextWidths right before reading it,
     * and its length caps how many characters are laid out, so text beyond 500 characters is never
     * drawn.
     */
    private static float[] charWidths = new float[500];
    private static int sLayoutCounter;
    public static final String ELLIPSIS = "...";
    public static final String SAMPLE_CHAR = "阅";
    public static final String SAMPLE_TEXT = "i";
    private Paint.FontMetricsInt fontMetrics;
    private Rect contentRect;
    private TextLayout layout;
    private ColorStateList textColors;
    private boolean ellipsizeEnabled;
    private int maxLines;
    private int maxHeight;
    private int trailingWidth;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int ascent;
    private int lineHeight;
    private int lineSpacingExtra;
    private float lineSpacingMultiplier;
    private int layoutWidth;
    private int layoutHeight;
    private int baselineY;
    private int lineOffsetX; // 特殊布局, x偏移
    private int breakStrategy;
    private float ellipsisWidth;
    private int visibleEnd;
    private int currentTextColor;
    private String text;
    /**
     * 是否已经有重新布局, 在 setBounds 的时候触发 relayout计算
     */
    private boolean layoutDirty;
    /**
     * 绘制在文字下方的图层
     */
    protected Drawable overlayDrawable;
    protected Paint paint;

    /**
     * 初始化
     *
     * @param callbackView
     */
    public TextLayoutDrawable(View callbackView) {
        super(callbackView);
        maxLines = Integer.MAX_VALUE;
        maxHeight = Integer.MAX_VALUE;
        text = "";
        breakStrategy = 2;
        lineOffsetX = 0;
        // The extra spacing is in pixels and is scaled by lineSpacingMultiplier before being added
        // to the font height, so by default lines sit one pixel further apart than the font's
        // top-to-bottom height.
        lineSpacingExtra = 1;
        lineSpacingMultiplier = 1.0F;
        ellipsizeEnabled = true;
        // With the flag false, the first setBounds on a drawable that has a callback View and
        // non-empty text runs relayout.
        layoutDirty = false;
        visibleEnd = 0;
        initPaint();
    }

    private void initPaint() {
        contentRect = new Rect();
        layout = new TextLayout();
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    private void layoutText() {
        // Only the extra spacing is scaled, not the font height: with a font height of 40, extra 6
        // and multiplier 1.5, baselines are 40 + 9 = 49 pixels apart.
        int lineHeight = this.lineHeight + (int) (lineSpacingExtra * lineSpacingMultiplier);
        int textLength = text.length();
        int textMaxLength = charWidths.length;
        int count = Math.min(textLength, textMaxLength);
        int layoutWidth = contentRect.width();
        // Becomes the reported layout width when no characters are left pending after the loop; it
        // equals the content width either way.
        int fallbackWidth = contentRect.width();
        visibleEnd = 0;
        // The first baseline sits one ascent (|fontMetrics.top|) below the content top;
        // measureFontMetrics must run first to set ascent and fontMetrics.
        baselineY = contentRect.top + ascent;
        paint.measureText(SAMPLE_TEXT.toCharArray(), 0, 1);
        int baseY = baselineY;
        // Widths are summed as floats into currentLineWidth, so no rounding error builds up
        // over a long line.
        paint.getTextWidths(text, 0, count, charWidths);
        List<LineIndex> lines = new ArrayList<>();
        int currentLine = 1;
        float currentLineWidth = 0;
        int currentLineCharCount = 0;
        int currentLineStartIndex = 0;
        // One x is used for every line; it is the anchor passed to drawText, and the paint's
        // alignment decides whether text extends right from it, around it or left of it.
        int currentX = computeAlignedStartX();
        boolean exceedLastLine = false;
        for (int i = 0; i < count; i++) {
            // Reached once the final permitted line has been closed; the remaining characters are
            // dropped.
            if (currentLine > maxLines) {
                break;
            } else {
                currentLineWidth += charWidths[i];
                // Character i pushed the line past the content width, so the line has to end
                // before it.
                if (currentLineWidth > layoutWidth) {
                    // The ellipsis is used whenever the last allowed line does not fit;
                    // otherwise the line simply overflows into the next one.
                    if (ellipsizeEnabled && currentLine == maxLines) {
                        // 末行放不下时回退字符, 给省略号腾出位置
                        int inc = (int) (currentLineWidth - charWidths[i]);
                        // The ellipsis width is measured once and then cached in the field for
                        // later layouts.
                        if (this.ellipsisWidth == 0) {
                            this.ellipsisWidth = paint.measureText(ELLIPSIS);
                        }
                        // For right-aligned text the anchor moves left by the ellipsis width, so
                        // the shortened line ends where the ellipsis begins; computeLineEndX then
                        // puts "..." at the right edge.
                        if (paint.getTextAlign() == Paint.Align.RIGHT) {
                            currentX = (int) (contentRect.right - this.ellipsisWidth);
                        }
                        int startWidth = 0;
                        int removedCount = 0;
                        int endAt = i - 1;
                        // Walks back from the previous character, stopping once the removed
                        // width covers the ellipsis or the start of the line is reached.
                        for (int last = endAt; last >= currentLineStartIndex; last--) {
                            inc -= charWidths[last];
                            startWidth += charWidths[last];
                            removedCount += 1;
                            if (startWidth >= this.ellipsisWidth || last == currentLineStartIndex) {
                                // Example with 10 px characters, content width 95, ellipsis 24 and
                                // a line starting at index 0: character 9 overflows with inc 90.
                                // Removing characters 8, 7 and 6 gives 30 ≥ 24, so the line keeps
                                // 9 - 3 = 6 characters, trailingWidth is 60 (the ellipsis is drawn
                                // 60 px right of the content left), and visibleEnd is 5.
                                lines.add(new LineIndex(currentLineStartIndex, currentLineCharCount - removedCount, currentX, baseY));
                                trailingWidth = inc;
                                visibleEnd = endAt - removedCount;
                                break;
                            }
                        }
                        // The line counter now exceeds maxLines, so the next pass breaks; zeroing
                        // the count keeps the post-loop code from adding another line.
                        currentLine += 1;
                        currentLineWidth = charWidths[i];
                        fallbackWidth = layoutWidth;
                        exceedLastLine = true;
                        currentLineCharCount = 0;
                        continue;
                    } else {
                        // Ordinary wrap: the current line closes without character i, which
                        // becomes the first character of the next line.
                        lines.add(new LineIndex(currentLineStartIndex, currentLineCharCount, currentX, baseY));
                        visibleEnd = i - 1;
                        currentLine += 1;
                        // When maxLines is already used up, the count stays 0, so character i is
                        // not carried over and the baseline does not move; the loop then breaks on
                        // the next pass.
                        boolean hasNextLine = i < count && currentLine <= maxLines;
                        currentLineCharCount = hasNextLine ? 1 : 0;
                        if (currentLineCharCount != 0) {
                            baseY += lineHeight;
                        }
                        currentLineWidth = charWidths[i];
                        currentLineStartIndex = i;
                        fallbackWidth = layoutWidth;
                        continue;
                    }
                } else {
                    // The character fits, either with room to spare or exactly (the else branch);
                    // in both cases it belongs to this line.
                    if (currentLineWidth != layoutWidth) {
                        currentLineCharCount += 1;
                    } else {
                        currentLineCharCount += 1;
                        // An exact fit on the last allowed line with more text after it cannot
                        // show everything, so room is made for the ellipsis, counting character i
                        // among the removable characters.
                        if (ellipsizeEnabled && currentLine == maxLines && i < count - 1) {
                            if (this.ellipsisWidth == 0) {
                                this.ellipsisWidth = paint.measureText(ELLIPSIS);
                            }
                            if (paint.getTextAlign() == Paint.Align.RIGHT) {
                                currentX = (int) (contentRect.right - this.ellipsisWidth);
                            }
                            int startWidth = 0;
                            int removedCount = 0;
                            int endAt = i;
                            // In this branch the current character is included; the walk stops
                            // once the removed width covers the ellipsis or the start of the line
                            // is reached.
                            for (int last = endAt; last >= currentLineStartIndex; last--) {
                                // The widths are truncated to int at each step here, so
                                // trailingWidth can come out a few pixels below the float sum.
                                currentLineWidth = (int) (currentLineWidth - charWidths[last]);
                                startWidth = (int) (startWidth + charWidths[last]);
                                removedCount++;
                                if (startWidth >= this.ellipsisWidth || last == currentLineStartIndex) {
                                    lines.add(new LineIndex(currentLineStartIndex, currentLineCharCount - removedCount, currentX, baseY));
                                    trailingWidth = (int) currentLineWidth;
                                    visibleEnd = endAt - removedCount;
                                    break;
                                }
                            }
                            currentLine += 1;
                            exceedLastLine = true;
                            fallbackWidth = layoutWidth;
                            currentLineCharCount = 0;
                            currentLineWidth = 0;
                            continue;
                        } else {
                            // An exact fit without ellipsis: character i ends this line, and the
                            // next line starts at i + 1 with zero width.
                            lines.add(new LineIndex(currentLineStartIndex, currentLineCharCount, currentX, baseY));
                            visibleEnd = i;
                            currentLine += 1;
                            currentLineCharCount = 0;
                            currentLineWidth = 0;
                            currentLineStartIndex = i + 1;
                            // The baseline moves down only if text remains and a line is allowed
                            // for it, so the height does not include an empty trailing line.
                            if (currentLineStartIndex < count && currentLine <= maxLines) {
                                baseY += lineHeight;
                            }
                            fallbackWidth = layoutWidth;
                            currentLineCharCount = 0;
                            continue;
                        }
                    }
                }
            }
        }

        // Characters left after the loop form the last line, and its accumulated width becomes the
        // layout width.
        if (currentLineCharCount > 0) {
            lines.add(new LineIndex(currentLineStartIndex, currentLineCharCount, currentX, baseY));
            visibleEnd += currentLineCharCount;
        } else {
            // With no pending line, the layout reports the full content width.
            currentLineWidth = fallbackWidth;
        }
        int layoutHeightValue = this.fontMetrics.bottom + baseY - contentRect.top;
        int bottomPadding = getPaddingBottom();
        this.layoutWidth = (int) currentLineWidth;
        // this.layoutHeight includes the bottom padding, while the TextLayout height passed below
        // does not; getMeasuredHeight adds both vertical paddings to the latter.
        this.layoutHeight = bottomPadding + layoutHeightValue;
        // The ellipsis flag records whether either ellipsis branch ran; computeLineEndX reads the
        // trailingWidth that branch set.
        setLayout(lines, (int) currentLineWidth, layoutHeightValue, computeLineEndX(), exceedLastLine);
    }

    /**
     * fontMetrics.top is negative (above the baseline), so bottom - top is the full line height
     * and its absolute value is the ascent.
     */
    private void measureFontMetrics() {
        fontMetrics = paint.getFontMetricsInt();
        int fontHeight = fontMetrics.bottom - fontMetrics.top;
        lineHeight = fontHeight;
        ascent = Math.abs(fontMetrics.top);
    }

    private int computeAlignedStartX() {
        int startX = 0;
        switch (paint.getTextAlign()) {
            case CENTER :
                startX = contentRect.centerX();
                break;
            case RIGHT :
                startX = contentRect.right;
                break;
            default :
                startX = contentRect.left;
        }

        return startX;
    }

    /**
     * This is the x where draw() puts "...": the right edge for right-aligned text, otherwise the
     * content left plus the width of the characters kept on the shortened line.
     */
    private int computeLineEndX() {
        int endX = 0;
        switch (paint.getTextAlign()) {
            case RIGHT :
                endX = contentRect.right;
                break;
            default :
                endX = contentRect.left + trailingWidth;
        }

        return endX;
    }

    public String getText() {
        return text;
    }

    public Rect getTextBounds() {
        return contentRect;
    }

    public int getLayoutHeight() {
        return layout.height;
    }

    public int getLayoutWidth() {
        return layout.width;
    }

    public int getTextStyle() {
        Typeface typeface = paint.getTypeface();
        return typeface != null ? typeface.getStyle() : 0;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public boolean containsPoint(int x, int y) {
        return getBounds().contains(x, y);
    }

    public boolean containsRect(int left, int top, int right, int bottom) {
        return getBounds().contains(left, top, right, bottom);
    }

    public boolean containsTextPoint(int x, int y) {
        return contentRect.contains(x, y);
    }

    public boolean containsTextRect(int left, int top, int right, int bottom) {
        return contentRect.contains(left, top, right, bottom);
    }

    /**
     * Empty text leaves the cleared layout in place and does not mark it current; layoutIfNeeded
     * never calls this for empty text.
     */
    public void relayout() {
        clearLayout();
        if (TextUtils.isEmpty(this.text)) {
            layoutHeight = 0;
            layoutWidth = 0;
        } else {
            measureFontMetrics();
            layoutText();
            // Marking the layout current stops setBounds from repeating it until a setter clears
            // the flag.
            layoutDirty = true;
        }
    }

    public int measureTextWidth() {
        return TextUtils.isEmpty(text) ? 0 : (int) paint.measureText(text);
    }

    public int measureFontHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.bottom - metrics.top;
    }

    public void clearLayout() {
        lineOffsetX = 0;
        layout.reset();
    }

    /**
     * The given LineIndex objects are added to the layout's own list, so later changes to the
     * caller's list do not reach it, though the entries themselves are shared.
     */
    public void setLayout(List<LineIndex> lines, int width, int height, int ellipsisX, boolean ellipsized) {
        layout.reset();
        if (lines != null && lines.size() > 0) {
            layout.lines.addAll(lines);
        }

        TextLayout textLayout = layout;
        textLayout.width = width;
        textLayout.height = height;
        textLayout.ellipsisX = ellipsisX;
        textLayout.ellipsized = ellipsized;
    }

    /**
     * A null drawable is ignored rather than clearing the current overlay.
     */
    public void setOverlayDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        this.overlayDrawable = drawable;
        invalidateSelf();
    }

    /**
     * Resources come from the callback View, so without one attached this does nothing.
     */
    public void setOverlayDrawableResource(int resId) {
        View view = (View) getCallback();
        if (view == null) {
            return;
        }
        this.overlayDrawable = view.getResources().getDrawable(resId);
        invalidateSelf();
    }

    /**
     * Updates the bounds, the overlay bounds and the content rect but does not lay out here; if
     * the bounds changed, onBoundsChange clears layoutDirty so the next layoutIfNeeded relayouts.
     */
    public void setPaddedBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        Drawable overlay = this.overlayDrawable;
        if (overlay != null) {
            overlay.setBounds(left, top, right, bottom);
        }
        contentRect.set(left + paddingLeft, top + paddingTop, right - paddingRight, bottom - paddingBottom);
    }

    /**
     * Like the other layout setters, this clears layoutDirty only on a real change and does not
     * redraw; the new value takes effect at the next setBounds or layoutIfNeeded.
     */
    public void setEllipsizeEnabled(boolean ellipsizeEnabled) {
        if (this.ellipsizeEnabled != ellipsizeEnabled) {
            this.ellipsizeEnabled = ellipsizeEnabled;
            layoutDirty = false;
        }
    }


    public void setBreakStrategy(int breakStrategy) {
        this.breakStrategy = breakStrategy;
    }

    /**
     * Replaces only the line list; the layout's width, height and ellipsis state are kept.
     */
    public void setLines(List<LineIndex> lines) {
        layout.lines.clear();
        if (lines != null && lines.size() > 0) {
            layout.lines.addAll(lines);
        }

    }

    public void setLineSpacingExtra(int lineSpacingExtra) {
        if (this.lineSpacingExtra != lineSpacingExtra) {
            this.lineSpacingExtra = lineSpacingExtra;
            layoutDirty = false;
        }
    }

    public void setLineSpacing(int lineSpacingExtra, float lineSpacingMultiplier) {
        if (this.lineSpacingExtra != lineSpacingExtra || this.lineSpacingMultiplier != lineSpacingMultiplier) {
            this.lineSpacingExtra = lineSpacingExtra;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            layoutDirty = false;
        }
    }

    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            layoutDirty = false;
        }
    }

    @Override
    public int getMeasuredHeight() {
        // layout.height excludes padding, so both vertical paddings are added back;
        // getMeasuredWidth below does the same horizontally.
        return layout.height + paddingTop + paddingBottom;
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            layoutDirty = false;
        }
    }

    @Override
    public int getMeasuredWidth() {
        return layout.width + paddingLeft + paddingRight;
    }

    public void invalidateLayout() {
        layoutDirty = false;
    }

    /**
     * A null or empty source resets this layout; otherwise its LineIndex entries are shared, not
     * cloned.
     */
    public void copyLayout(TextLayout textLayout) {
        layout.copyFrom(textLayout);
    }

    @Override
    public float getTextSize() {
        return paint.getTextSize();
    }

    /**
     * Sets the flag to true, which marks the current layout as valid and makes setBounds and
     * layoutIfNeeded skip relayout until a setter clears it.
     */
    public void forceLayout() {
        layoutDirty = true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The overlay is drawn first, so it sits beneath the text, and it is drawn even when the
        // text is empty.
        if (overlayDrawable != null) {
            overlayDrawable.draw(canvas);
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        char[] textBuf = text.toCharArray();
        List<LineIndex> lineList = layout.lines;
        int lineCount = lineList.size();
        for (int i = 0; i < lineCount; i++) {
            LineIndex lineIndex = lineList.get(i);
            // drawText throws for an index or count outside the buffer, for example when lines
            // came from setLines or copyLayout for a different string; the error is printed and
            // the remaining lines still draw.
            try {
                canvas.drawText(textBuf, lineIndex.textIndex, lineIndex.textCount, lineIndex.startX, lineIndex.baseLineY, paint);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The ellipsis shares the last line's baseline and is drawn at layout.ellipsisX.
            if (layout.ellipsized && i == lineCount - 1) {
                canvas.drawText(ELLIPSIS, layout.ellipsisX, lineIndex.baseLineY, paint);
            }
        }
    }

    /**
     * The rect is not read; relayout happens only with a callback View, non-empty text and
     * layoutDirty false.
     */
    @Override
    public void layoutIfNeeded(Rect rect) {
        View view = (View) getCallback();
        if (view != null) {
            if (!TextUtils.isEmpty(text)) {
                if (!layoutDirty) {
                    relayout();
                }
            }
        }
    }

    public void setPaddingAll(int padding) {
        if (paddingLeft != padding || paddingTop != padding || paddingRight != padding || paddingBottom != padding) {
            paddingLeft = padding;
            paddingTop = padding;
            paddingRight = padding;
            paddingBottom = padding;
            layoutDirty = false;
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (paddingLeft != left || paddingTop != top || paddingRight != right || paddingBottom != bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            layoutDirty = false;
        }
    }

    public void setPaddingBottom(int paddingBottom) {
        if (this.paddingBottom != paddingBottom) {
            this.paddingBottom = paddingBottom;
            layoutDirty = false;
        }
    }

    /**
     * Paints are compared by identity; a different Paint has its settings copied into this
     * drawable's own paint, which remains the one used for drawing.
     */
    @Override
    public void setPaint(Paint paint) {
        if (this.paint != paint) {
            this.paint.set(paint);
            layoutDirty = false;
        }
    }


    public void setPaddingLeft(int paddingLeft) {
        if (this.paddingLeft != paddingLeft) {
            this.paddingLeft = paddingLeft;
            layoutDirty = false;
        }
    }

    /**
     * 设置text大小（可以设置有效dip 或者 sp）
     *
     * @param unit 单位
     * @param size DIP 或者 SP
     */
    @Override
    public void setTextSize(int unit, float size) {
        View view = (View) getCallback();
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        float realSize = TypedValue.applyDimension(unit, size, metrics);
        if (realSize != paint.getTextSize()) {
            paint.setTextSize(realSize);
            layoutDirty = false;
        }
    }

    public void setPaddingRight(int paddingRight) {
        if (this.paddingRight != paddingRight) {
            this.paddingRight = paddingRight;
            layoutDirty = false;
        }

    }

    /**
     * The overlay is invalidated too, so it redraws together with the text.
     */
    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        Drawable overlay = this.overlayDrawable;
        if (overlay != null) {
            overlay.invalidateSelf();
        }

    }

    /**
     * 设置Paint TextSize
     *
     * @param textSize textSize
     */
    @Override
    public void setTextSizeDp(float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setPaddingTop(int paddingTop) {
        if (this.paddingTop != paddingTop) {
            this.paddingTop = paddingTop;
            layoutDirty = false;
        }
    }

    /**
     * 以 sp 设置文字大小
     *
     * @param textSize
     */
    @Override
    public void setTextSizeSp(float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * A shadow redraws the text but leaves layoutDirty alone, since it does not change the
     * measured character widths.
     */
    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        paint.setShadowLayer(radius, dx, dy, shadowColor);
        invalidateSelf();

    }

    public Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    /**
     * Null counts as the empty string, and an equal string keeps the existing layout.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        if (this.text == null) {
            this.text = "";
        }
        if (!this.text.equals(text)) {
            this.text = text;
            layoutDirty = false;
        }
    }

    public int getLineOffsetX() {
        return lineOffsetX;
    }

    public void setTextAlign(Paint.Align align) {
        if (paint.getTextAlign() != align) {
            paint.setTextAlign(align);
            layoutDirty = false;
        }
    }

    public int getBaselineY() {
        return baselineY;
    }

    /**
     * A single color is wrapped in a ColorStateList, so both color setters share the state lookup
     * in updateTextColor.
     */
    public void setTextColor(@ColorInt int color) {
        textColors = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColorList(ColorStateList colorList) {
        Objects.requireNonNull(colorList);
        textColors = colorList;
        updateTextColor();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Any bounds change invalidates the layout; the setBounds overrides relayout only after
        // they have updated contentRect.
        super.onBoundsChange(rect);
        layoutDirty = false;
    }

    public int getVisibleEnd() {
        return visibleEnd;
    }

    /**
     * Overrides only the sizes reported by getLayoutWidth, getLayoutHeight and the getMeasured
     * methods; the lines are untouched.
     */
    public void setLayoutSize(int widthPx, int heightPx) {
        TextLayout textLayout = layout;
        textLayout.width = widthPx;
        textLayout.height = heightPx;
    }

    public int getBreakStrategy() {
        return breakStrategy;
    }

    /**
     * Unlike most layout setters, this one also redraws right away.
     */
    public void setTypeface(Typeface typeface) {
        Typeface orig = paint.getTypeface();
        if (orig != typeface) {
            paint.setTypeface(typeface);
            layoutDirty = false;
            invalidateSelf();
        }
    }

    public List<LineIndex> getLines() {
        return layout.lines;
    }

    /**
     * Nothing is updated until the textColors list is set. The color is resolved from the
     * callback view's drawable state, and the text is
     * redrawn only when it changes.
     */
    public void updateTextColor() {
        View view = (View) getCallback();
        if (view == null) {
            return;
        }
        ColorStateList colors = this.textColors;
        if (colors == null) {
            return;
        }
        int[] drawableState = view.getDrawableState();
        // Falls back to color 0 when no entry matches the current state.
        int newColor = colors.getColorForState(drawableState, 0);
        boolean colorChanged = false;
        if (newColor != currentTextColor) {
            currentTextColor = newColor;
            colorChanged = true;
        }

        // setColor runs even when the color is unchanged; it also sets the paint alpha from the
        // color, replacing a value set earlier through setAlpha.
        this.paint.setColor(this.currentTextColor);
        if (colorChanged) {
            invalidateSelf();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha applies to the text paint only, not to the overlay, and a later color update can
        // replace it through setColor.
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(Rect rect) {
        // Drawable's Rect form delegates to setBounds(int, int, int, int), which is overridden
        // below, so layout may already be done and layoutDirty true by the time the rest of this
        // body runs.
        super.setBounds(rect);
        Drawable overlay = overlayDrawable;
        if (overlay != null) {
            overlay.setBounds(rect);
        }

        // Same order as the four-int override: the content rect is updated before any layout.
        contentRect.set(rect.left + paddingLeft, rect.top + paddingTop, rect.right - paddingRight, rect.bottom - paddingBottom);
        if (!layoutDirty) {
            layoutIfNeeded(rect);
        }

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The overlay gets the same state, and the text color is re-resolved from the callback
        // View's drawable state; only the base class result is returned.
        boolean perform = super.setState(stateSet);
        Drawable overlay = this.overlayDrawable;
        if (overlay != null) {
            overlay.setState(stateSet);
        }

        updateTextColor();
        return perform;
    }

    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    public TextLayout getLayout() {
        return layout;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * 设置绘制边界
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        Drawable overlay = this.overlayDrawable;
        if (overlay != null) {
            overlay.setBounds(left, top, right, bottom);
        }

        // Padding shrinks the content rect, which has to be updated before layoutIfNeeded because
        // layoutText wraps to its width and starts at its top.
        contentRect.set(left + paddingLeft, top + paddingTop, right - paddingRight, bottom - paddingBottom);
        if (!layoutDirty) {
            layoutIfNeeded(getBounds());
        }

    }

    /**
     * The result of a layout pass: width and height exclude padding, and draw() reads ellipsisX
     * only when ellipsized is true.
     */
    public static class TextLayout {
        public int height;
        public boolean ellipsized;
        public int ellipsisX;
        public List<LineIndex> lines;
        public int width;

        public TextLayout() {
            lines = new ArrayList<>();
            ellipsized = false;
        }

        public void reset() {
            lines.clear();
            ellipsized = false;
            ellipsisX = 0;
            width = 0;
            height = 0;
        }

        public void copyFrom(TextLayout textLayout) {
            if (textLayout == null || textLayout.lines == null || textLayout.lines.size() == 0) {
                reset();
                return;
            }
            lines.clear();
            lines.addAll(textLayout.lines);
            width = textLayout.width;
            height = textLayout.height;
            ellipsisX = textLayout.ellipsisX;
            ellipsized = textLayout.ellipsized;
        }
    }

    /**
     * One drawn line: textIndex and textCount select characters from the drawable's text, startX
     * is the drawText anchor interpreted by the paint's alignment, and baseLineY is the baseline.
     */
    public static class LineIndex {
        int textIndex;
        int textCount;
        int startX;
        int baseLineY;

        public LineIndex(int textIndex, int textCount, int startX, int baseLineY) {
            this.textIndex = textIndex;
            this.textCount = textCount;
            this.startX = startX;
            this.baseLineY = baseLineY;
        }

        @Override
        public String toString() {
            return "LineIndex{" + "textIndex=" + textIndex + ", textCount=" + textCount + ", startX=" + startX + ", baseLineY=" + baseLineY + '}';
        }
    }
}
