/*
 * Paints one bookshelf cover as a BitmapDrawable: the cover image is center-cropped and clipped to
 * rounded corners, or, when no usable image is set, the fallback coverBitmap is drawn with the
 * book name wrapped over it. draw then adds layers on top: a loading animation, a circular
 * download indicator, status badges, a play or pause icon, a dark caption band and a price badge,
 * each shown or hidden by state set through the constructor or setters. setCoverBounds must run
 * before drawing, because it sets the bounds copy, the centre point and the icon rectangle that
 * these layers read. Paints and their pixel sizes are built lazily on first use from smallMode,
 * and badge bitmaps are fetched once through VolleyLoader and kept in fields.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

import android.graphics.drawable.Animatable;

public class BookCoverDrawable extends BitmapDrawable {
    /**
     * Pixel sizes filled once by the static block from dp and sp values. Small mode derives its
     * sizes from these by halving them or scaling them by 0.4, 0.45 or 0.6.
     */
    public static final int TYPE_TEXT_SIZE;
    public static final int PRICE_OFFSET;
    public static final int NAME_TOP_OFFSET;
    public static final int NAME_TEXT_SIZE;
    public static final int NAME_LINE_HEIGHT;
    public static final int MARK_SIZE_SMALL;
    public static final int LINE_LENGTH_SMALL;
    public static final int LINE_HALF_LENGTH;
    public static final int PROGRESS_STROKE_SMALL;
    public static final int PROGRESS_RADIUS;
    public static final int PROGRESS_STROKE;
    public static final int TITLE_MARGIN_SMALL;
    public static final int TITLE_MARGIN;
    public static final int THIN_STROKE;
    public static final int SPARE_OFFSET_SMALL;
    public static final int SPARE_OFFSET;
    public static final int OUTLINE_WIDTH;
    public static final int LINE_GAP;
    private static final int ICON_INSET;
    public static final int ICON_INSET_SMALL;
    public static final int DASH_WIDTH;
    public static final int ARROW_SIZE_SMALL;
    public static final int ARROW_SIZE_LARGE;
    public static final int ARROW_SIZE;
    public static final int ANIM_SIZE;

    public int defaultHeight = 120;
    public int defaultWidth = 90;

    /**
     * Wraps the real cover image. It is null when no image was given or when setCoverImage
     * received a bitmap that BitmapUtil.isInvalidBitmap rejects; drawCover then takes the fallback
     * path.
     */
    private BitmapDrawable coverDrawable;

    /**
     * Below 1, drawCover paints coverBitmap under the cover image as well as in place of it.
     * initPaints and renderToBitmap reset it to 1.
     */
    public float coverAlpha;

    public int extraOffsetX = 0;

    public int extraOffsetY = 0;

    private Bitmap tempBitmap;
    private Bitmap spareBitmap3;
    /**
     * Download record. Its status chooses whether the progress indicator appears and which glyph
     * it shows, and its progress fraction sets the arc sweep. drawDownloadProgress clamps that
     * fraction to at most 1 in place.
     */
    public BookDownloadInfo item;

    private boolean isPlaying;

    private boolean isCartoon;

    /**
     * When set, it also hides the price badge.
     */
    private boolean hasRecommend;

    private boolean hasPriceRemind;

    private boolean isFinished;

    private String typeLabel;

    private String typeKey;

    private boolean isHotRead;

    /**
     * Filled from the constructor's hasSerialExpr argument or from setSerial. It shows the serial
     * badge and hides the price badge.
     */
    private boolean hasSerial;

    private Paint fillPaint;

    private Paint bitmapPaint;

    /**
     * Reused by drawDownloadProgress for the ring, widened by half the stroke on every side.
     */
    private RectF progressArcRect = new RectF();

    public int groupId;

    public String extraText;

    private TextPaint badgeTextPaint;

    private int radialEndColor;

    private int radialStartColor;

    private Paint ditherPaint;

    /**
     * Shrinks the drawn pieces: paint sizes are halved, badges scaled by 0.6 or 0.4, and the icon
     * scaled by 0.6. Each paint reads this flag only when it is first created, so changing the
     * flag after the first draw does not resize text or progress sizes.
     */
    private boolean smallMode;

    private int bookFormat;

    private Paint roundPaint;

    public String title;

    public String coverBadgeText;

    private Paint strokePaint;

    private boolean isLimited;

    private Path clipPath;

    private PorterDuffXfermode srcInXfermode;

    private Bitmap pauseBadge;

    private boolean showStatus;

    /** The "continue reading" label of the main shelf cover; its owner starts the guide when it is set. */
    public String readLabel;

    private boolean isVip;

    private boolean hasUpdate;

    private boolean inNoticeList;

    /** Whether a cover with no image shows the book's name written on it. */
    private boolean showDefaultTitle = true;

    /**
     * Gap above the first title baseline and below the last usable line. ensureNamePaint sets it.
     */
    private int nameTop;

    private int nameTextSize;

    private Paint shadowPaint;

    /**
     * Copy of the bounds made by setCoverBounds. drawRoundedBitmap draws into it and
     * computeCropRect reads its aspect ratio, so it must exist before a cover image is drawn.
     */
    private Rect boundsRect;

    private Paint borderPaint;

    /**
     * A value of 1 hides both the serial and the finish badge.
     */
    public int seriesState;

    private int flags;

    private String coverHint;

    private boolean highlighted;

    /**
     * Bounds centre set by setCoverBounds; the progress ring and its glyphs are placed around it.
     */
    private int centerY;

    private Bitmap coverBadge;

    private float radialCenterY;

    private ColorFilter colorFilter;

    private Rect tmpRectA;

    private Bitmap hotReadBadge;

    private TextPaint typePaint;

    /**
     * Horizontal counterpart of centerY, also set by setCoverBounds.
     */
    private int centerX;

    private Bitmap spareBitmap;

    private float radialCenterX;

    /**
     * Values 26 and 27 always show the play icon, 29 suppresses the loading animation, and any
     * value above 25 blocks the AB-test play path. The value is also passed to
     * BitmapUtil.getTypeLabel.
     */
    private int styleType;

    private Bitmap serialBadge;

    private Bitmap playBadge;

    private Bitmap cartoonBadge;

    /**
     * Any status other than Normal shows the loading animation, provided showStatus is set.
     */
    private BookImageView.ImageStatus imageStatus = BookImageView.ImageStatus.Normal;

    private Rect bitmapSrcRect = new Rect();

    /**
     * 0.6 in small mode and 1 otherwise. It sizes iconRect in setCoverBounds.
     */
    private float scale = 1.0f;

    private Context context;

    private RectF roundRect = new RectF();

    private CartoonLoadingDrawable animDrawable;

    private Rect progressRect = new Rect();

    /**
     * Fallback image, drawn stretched to the bounds. It also supplies the intrinsic and minimum
     * size, which is 0 when it is null.
     */
    private Bitmap coverBitmap;

    private Rect spareRect2 = new Rect();

    private TextPaint namePaint;

    /**
     * True draws the whole source bitmap stretched to the bounds; false center-crops it to the
     * bounds' aspect ratio first.
     */
    private boolean keepRect;

    private RadialGradient radialShader;

    private Rect tmpRectB;

    private TextPaint spareTextPaint;

    /**
     * Optional animation driven by startAnimation, pauseAnimation and releaseAnimation. Each of
     * those does nothing while this is null.
     */
    private Animatable coverAnimator;

    private Bitmap recommendBadge;

    /**
     * Only the exact string "true" enables the play icon through isPlayEnabled; null or any other
     * text leaves it off.
     */
    private String abFlag;

    private Rect spareRect;

    /**
     * progressLength, progressRadius, progressStroke and progressOffset stay 0 until
     * ensureProgressPaint fills them according to smallMode.
     */
    private int progressLength;

    private int progressRadius;

    private int progressStroke;

    private int progressOffset;

    /**
     * Left x of the title lines; textMaxX is the width a title line may reach before wrapping.
     * ensureNamePaint sets both.
     */
    private int textX;

    private Bitmap spareBadge2;
    private Bitmap spareBadge;
    private Paint progressPaint;

    private int textMaxX;

    private Bitmap priceBadge;

    private GradientDrawable progressDrawable;

    private Paint paint;

    /**
     * Built by setCoverBounds only when the cover is cartoon or play-capable at that moment;
     * otherwise it stays unset. The cartoon and play icons are drawn into it.
     */
    private Rect iconRect;

    /**
     * bottomGradient and topGradient are rendered once, at the bounds' size on the first overlay
     * draw. Later bound changes only stretch them.
     */
    private Bitmap bottomGradient;

    private float radialRadius;
    private Bitmap topGradient;

    private Bitmap finishBadge;

    private int spareInt;

    /**
     * Creates an empty cover; all other state comes from the setters.
     */
    public BookCoverDrawable(Context context) {
        this.context = context;
        initPaints(context);
    }

    /**
     * Delegates with seriesState 0, groupId 0 and an empty extraText.
     */
    public BookCoverDrawable(Context context, String title, String type, Bitmap coverBitmap, BookDownloadInfo item, boolean hasSerial, boolean hasSerialExpr, byte imageFormat, int imageStyle, boolean showStatus) {
        this(context, title, type, coverBitmap, item, hasSerial, hasSerialExpr, imageFormat, imageStyle, 0, 0, "", showStatus);
    }

    /**
     * Delegates with keepRect true, so the cover image is stretched rather than cropped.
     */
    public BookCoverDrawable(Context context, String title, String type, Bitmap coverBitmap, BookDownloadInfo item, boolean hasSerial, boolean hasSerialExpr, byte imageFormat, int imageStyle, int seriesState, int groupId, String extraText, boolean showStatus) {
        this(context, title, type, coverBitmap, item, hasSerial, hasSerialExpr, imageFormat, imageStyle, seriesState, groupId, extraText, showStatus, true);
    }

    /**
     * Stores the arguments, with hasSerialExpr becoming the serial flag and imageFormat the book
     * format, then builds the shared paints. The bounds are still empty at this point, so
     * setCoverBounds has to follow before anything is drawn.
     */
    public BookCoverDrawable(Context context, String title, String type, Bitmap coverBitmap, BookDownloadInfo item, boolean hasSerial, boolean hasSerialExpr, byte imageFormat, int imageStyle, int seriesState, int groupId, String extraText, boolean showStatus, boolean keepRect) {
        this.context = context;
        this.item = item;
        this.hasSerial = hasSerialExpr;
        this.title = title;
        this.typeKey = type;
        this.bookFormat = imageFormat;
        this.styleType = imageStyle;
        this.coverBitmap = coverBitmap;
        this.seriesState = seriesState;
        this.groupId = groupId;
        this.extraText = extraText;
        this.showStatus = showStatus;
        this.keepRect = keepRect;
        initPaints(context);
    }

    /**
     * Writes the title over the fallback cover, line by line, until the vertical room between
     * nameTop and the bottom margin runs out. A line breaks when the summed glyph widths pass
     * textMaxX.
     */
    private void drawWrappedTitle(Canvas canvas) {
        if (this.coverDrawable != null) {
            return;
        }

        if (TextUtils.isEmpty(this.title)) {
            return;
        }

        // Must run first, because it sets textX, nameTop and textMaxX from the current bounds.
        ensureNamePaint();

        StringBuilder titleChars = new StringBuilder(this.title);
        int titleLength = titleChars.length();

        float[] charWidths = new float[titleLength];
        this.namePaint.getTextWidths(this.title, charWidths);

        Paint.FontMetricsInt metrics = this.namePaint.getFontMetricsInt();
        int lineHeight = metrics.bottom - metrics.top;

        int x = this.textX;
        int currentY = this.nameTop + getBounds().top;
        // The last baseline allowed; the loop stops as soon as currentY reaches it.
        int endY = getBounds().bottom - this.nameTop - lineHeight;

        float lineWidth = 0;
        int lineStart = 0;
        int wrapIndex = -1;
        int i;
        // When a line breaks, i is moved back to lineStart - 1, so the next pass re-measures from
        // the first character of the new line.
        for (i = 0; i < titleLength && currentY < endY; i++) {
            char ch = titleChars.charAt(i);
            lineWidth += charWidths[i];

            // Example: "ab cd" with 10 px glyphs and a limit of 35. At 'c' the sum reaches 40; a
            // space was seen earlier at index 2, so "ab " is drawn, and "cd" is left for the next
            // line and drawn after the loop.
            if (lineWidth > this.textMaxX) {
                int nextY = currentY + lineHeight;
                // Another line would not fit, so the current one ends in two dots instead of
                // wrapping.
                if (nextY > endY) {
                    // no room for another line: end the last one with ".."
                    if (titleLength < i - 2) {
                        titleChars.append("..");
                    } else if (i >= 1) {
                        // Turns the overflowing character and the one before it into "..". The
                        // line is then drawn through the overflowing character. Because currentY
                        // has passed endY, the loop stops afterwards.
                        titleChars.setCharAt(i, '.');
                        titleChars.setCharAt(i - 1, '.');
                        i += 1;
                    }
                    canvas.drawText(titleChars, lineStart, i, x, currentY, this.namePaint);
                    lineStart = i;
                } else if (ch != ' ' && wrapIndex >= 0) {
                    if (wrapIndex > lineStart) {
                        canvas.drawText(titleChars, lineStart, wrapIndex, x, currentY, this.namePaint);
                        lineStart = wrapIndex;
                    } else {
                        ch = titleChars.charAt(lineStart);
                    }
                } else {
                    // No space to break at: the line ends just before the overflowing character.
                    canvas.drawText(titleChars, lineStart, i, x, currentY, this.namePaint);
                    lineStart = i;
                }
                i = lineStart - 1;
                currentY = nextY;
                lineWidth = 0;
                wrapIndex = -1;
            }

            // a space allows wrapping after it; wide characters may break anywhere
            if (ch == ' ') {
                wrapIndex = i + 1;
            } else if (ch > 0xFF) {
                // Characters above 0xFF clear the pending break point, so a line that overflows
                // after such a character breaks at the overflowing character instead of at the
                // earlier space.
                wrapIndex = -1;
            }
        }

        // Draws the remaining characters, but only if their baseline still fits.
        if (lineStart < i && currentY < endY) {
            canvas.drawText(titleChars, lineStart, i, x, currentY, this.namePaint);
        }
    }

    /**
     * Badge in the top-left corner. In small mode the inset and the size are scaled to 0.6. The
     * bitmap is loaded once and cached; if the load returns null, nothing is drawn and the next
     * call tries again.
     */
    private void drawRecommendBadge(Canvas canvas) {
        if (!this.hasRecommend) {
            return;
        }

        if (this.recommendBadge == null) {
            this.recommendBadge = VolleyLoader.getInstance().get(this.context, R.drawable.cover_recommend);
        }

        if (this.recommendBadge == null) {
            return;
        }

        Rect badgeRect;
        if (!this.smallMode) {
            badgeRect = new Rect(
                    getBounds().left + ICON_INSET, getBounds().top + ICON_INSET,
                    getBounds().left + recommendBadge.getWidth(), getBounds().top + ICON_INSET + recommendBadge.getHeight());
        } else {
            int inset = (int) (ICON_INSET * 0.6f);
            badgeRect = new Rect(
                    getBounds().left + inset, getBounds().top + inset,
                    getBounds().left + (int) (recommendBadge.getWidth() * 0.6f),
                    getBounds().top + inset + (int) (recommendBadge.getHeight() * 0.6f));
        }

        canvas.drawBitmap(recommendBadge, null, badgeRect, null);
    }

    /**
     * Draws the type label centered above the bottom edge, with a short rule on each side. The
     * label is looked up once; if the lookup gives null, it is repeated on each call.
     */
    private void drawTypeLabel(Canvas canvas) {
        if (this.typeLabel == null) {
            this.typeLabel = BitmapUtil.getTypeLabel(this.styleType, this.typeKey);
        }

        if (!TextUtils.isEmpty(typeLabel)) {
            ensureTypePaint();

            int cx = getBounds().width() / 2;
            // The baseline sits above the bottom by the text descent plus a margin, so descenders
            // clear the edge.
            int baseline = getBounds().bottom - (int) typePaint.descent() - (smallMode ? TITLE_MARGIN_SMALL : TITLE_MARGIN);

            canvas.drawText(typeLabel, cx, baseline, typePaint);

            Rect textBounds = new Rect();
            typePaint.getTextBounds(typeLabel, 0, typeLabel.length(), textBounds);
            int textWidth = textBounds.width();
            int textHeight = (int) (Math.abs(typePaint.ascent()) + typePaint.descent());

            // Rule length and gap are halved in small mode.
            int len = smallMode ? LINE_LENGTH_SMALL >> 1 : LINE_LENGTH_SMALL;
            int leftX = (getBounds().width() - textWidth) / 2;
            int gap = smallMode ? LINE_GAP >> 1 : LINE_GAP;
            // baseline + ascent is the top of the text box (ascent is negative); adding half the
            // text height gives its vertical middle, where both rules are drawn.
            float lineY = baseline + typePaint.ascent() + textHeight / 2;
            canvas.drawLine(leftX - gap - len, lineY, leftX - gap, lineY, typePaint);
            canvas.drawLine(leftX + textWidth + gap, lineY, leftX + textWidth + gap + len, lineY, typePaint);
        }
    }

    /**
     * Draws the cartoon icon into iconRect, which setCoverBounds builds only when isCartoon is
     * already set at that time.
     */
    private void drawCartoonBadge(Canvas canvas) {
        if (!this.isCartoon) {
            return;
        }

        if (cartoonBadge == null) {
            cartoonBadge = VolleyLoader.getInstance().get(this.context, R.drawable.cover_cartoon);
        }
        if (cartoonBadge != null) {
            canvas.drawBitmap(cartoonBadge, null, iconRect, null);
        }
    }

    /**
     * Dark caption band with centered gold text at the foot of the cover. It is skipped in small
     * mode or when there is no text.
     */
    private void drawTitleOverlay(Canvas canvas) {
        if (TextUtils.isEmpty(coverBadgeText)) {
            return;
        }

        if (smallMode) {
            return;
        }

        if (topGradient == null || bottomGradient == null) {
            // Gradient running from a translucent dark color at the bottom to transparent at the
            // top, rounded only at its two top corners. The first four radii cover the top-left
            // and top-right corners.
            GradientDrawable gradient = new GradientDrawable();
            float[] radii = new float[8];
            radii[0] = BookImageView.cornerRadius;
            radii[1] = BookImageView.cornerRadius;
            radii[2] = BookImageView.cornerRadius;
            radii[3] = BookImageView.cornerRadius;
            radii[4] = 0;
            radii[5] = 0;
            radii[6] = 0;
            radii[7] = 0;
            gradient.setCornerRadii(radii);
            gradient.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
            gradient.setColors(new int[]{0xE2222222, 0x00222222});
            int width = getBounds().width();
            int halfHeight = getBounds().height() / 2;
            // Picks ARGB_8888 unless the gradient reports itself opaque, so its translucent colors
            // are kept.
            Bitmap src = BitmapFactoryReplace.createBitmap(width, halfHeight,
                    gradient.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas srcCanvas = new Canvas(src);
            gradient.setBounds(0, 0, width, halfHeight);
            gradient.draw(srcCanvas);
            topGradient = src;

            // Solid translucent bar 20 dp high, rounded only at its two bottom corners.
            GradientDrawable gradientBottom = new GradientDrawable();
            float[] radii2 = new float[8];
            radii2[0] = 0;
            radii2[1] = 0;
            radii2[2] = 0;
            radii2[3] = 0;
            radii2[4] = BookImageView.cornerRadius;
            radii2[5] = BookImageView.cornerRadius;
            radii2[6] = BookImageView.cornerRadius;
            radii2[7] = BookImageView.cornerRadius;
            gradientBottom.setCornerRadii(radii2);
            gradientBottom.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
            gradientBottom.setColors(new int[]{0xE2222222, 0xE2222222});
            int width2 = getBounds().width();
            int barHeight = Util.dipToPixel2(20);
            Bitmap src2 = BitmapFactoryReplace.createBitmap(width2, barHeight,
                    gradientBottom.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas src2b = new Canvas(src2);
            gradientBottom.setBounds(0, 0, width2, barHeight);
            gradientBottom.draw(src2b);
            bottomGradient = src2;
        }

        // The fade spans from the vertical middle down to the top of the bar. For example, with a
        // height of 400 it runs from top+200 down to 20 dp above the bottom, stretching the cached
        // half-height bitmap.
        Rect srcRect = new Rect(getBounds().left, getBounds().top + getBounds().height() / 2,
                getBounds().right, getBounds().bottom - Util.dipToPixel2(20));
        canvas.drawBitmap(topGradient, null, srcRect, null);

        Rect srcRect2 = new Rect(getBounds().left, getBounds().bottom - Util.dipToPixel2(20), getBounds().right,
                getBounds().bottom);
        canvas.drawBitmap(bottomGradient, null, srcRect2, null);

        if (badgeTextPaint == null) {
            badgeTextPaint = new TextPaint();
            badgeTextPaint.setTextSize(Util.dipToPixel2(14));
            badgeTextPaint.setColor(0xFFFFD76E);
            badgeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        // Baseline 10 dp above the bottom, centered horizontally because the paint uses center
        // alignment.
        canvas.drawText(coverBadgeText, getBounds().left + getBounds().width() / 2,
                getBounds().bottom - Util.dipToPixel2(10), badgeTextPaint);
    }

    private void drawPlaceholder(Canvas canvas) {

    }

    private void drawReservedOverlay(Canvas canvas) {

    }

    /**
     * isPlaceholder is true when there is no cover drawable or its bitmap is rejected as invalid.
     */
    private void drawCover(Canvas canvas) {
        Bitmap coverImage = this.coverDrawable == null ? null : this.coverDrawable.getBitmap();
        boolean isPlaceholder = BitmapUtil.isInvalidBitmap(coverImage);

        // coverBitmap is drawn with bitmapPaint, so it is the layer that picks up the color
        // filter.
        if ((isPlaceholder || coverAlpha < 1) && coverBitmap != null && bitmapPaint != null) {
            canvas.drawBitmap(coverBitmap, null, getBounds(), bitmapPaint);
        }
        // drawWrappedTitle returns at once when a cover drawable exists, so the title appears only
        // when no drawable is set at all.
        if (isPlaceholder && showDefaultTitle) {
            drawWrappedTitle(canvas);
        }

        if (!isPlaceholder) {
            if (coverDrawable != null) {
                // Any error while clipping the image is swallowed, and the layers already drawn
                // stay as they are.
                try {
                    drawRoundedBitmap(canvas, coverImage);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Shades the bounds with a radial gradient, from transparent at a point near the upper left to
     * faint black at the far corner. Example: width 100 and height 140 give centre (30, 27.5) and
     * radius sqrt(70² + 112.5²) = 132.5.
     */
    private void drawRadialShadow(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();

        radialCenterX = width * 0.3f;
        // Both centre coordinates come from the width.
        radialCenterY = width * 0.275f;
        radialRadius = (float) Math.sqrt((width - radialCenterX) * (width - radialCenterX) + (height - radialCenterY) * (height - radialCenterY));

        if (radialRadius > 0) {
            // The shader is built once, so later size changes keep the first centre and radius.
            if (radialShader == null) {
                radialShader = new RadialGradient(radialCenterX, radialCenterY, radialRadius, radialStartColor, radialEndColor, Shader.TileMode.CLAMP);
                shadowPaint.setShader(radialShader);
            }
            canvas.drawRect(getBounds(), shadowPaint);
        }
    }

    /**
     * Draws the download indicator for item states other than 0 and 4: a white veil, a circular
     * backdrop, a ring, and a glyph that depends on the status.
     */
    private void drawDownloadProgress(Canvas canvas) {
        if (this.item == null) {
            return;
        }
        if (this.item.status == 0 || 4 == this.item.status) {
            return;
        }
        // Must come before ensureStrokePaint, which reads progressStroke when it creates its
        // paint.
        ensureProgressPaint();

        ensureFillPaint();
        ensureStrokePaint();

        // The veil uses 0xB2 alpha white and covers a rectangle at the canvas origin with the
        // bounds' size.
        progressRect.set(0, 0, getBounds().width(), getBounds().height());
        fillPaint.setColor(0xB2FFFFFF);
        canvas.drawRect(progressRect, fillPaint);

        // progressPaint is reset on every draw, so only the settings below apply to the glyph
        // lines.
        progressPaint.reset();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND); // 设置线段连接处为圆角
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        if (item.progress > 1) {
            item.progress = 1;
        }

        if (progressDrawable == null) {
            progressDrawable = (GradientDrawable) APP.getResources().getDrawable(R.drawable.progress_bookshelf_cicle);
        }
        progressRect.set(centerX - progressRadius, centerY - progressRadius,
                centerX + progressRadius, centerY + progressRadius);
        progressDrawable.setBounds(progressRect);
        progressDrawable.draw(canvas);

        strokePaint.setStrokeWidth(progressStroke);
        strokePaint.setColor(context.getResources().getColor(R.color.search_harf_transparent_bg));
        // Growing the rectangle by half the stroke on each side places the stroke just outside the
        // backdrop circle.
        progressArcRect.set(centerX - progressRadius - progressStroke / 2, centerY - progressRadius - progressStroke / 2,
                centerX + progressRadius + progressStroke / 2, centerY + progressRadius + progressStroke / 2);
        // Full background ring. The sweep starts at -90 degrees, which is 12 o'clock.
        canvas.drawArc(progressArcRect, -90, 360, false, strokePaint);

        progressPaint.setShader(null);
        progressPaint.setMaskFilter(null);
        progressPaint.setStrokeWidth(progressStroke);
        progressPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_book_cover_download_color));

        switch (item.status) {
            case 1:
                strokePaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_book_cover_download_color));
                // Progress arc drawn clockwise from 12 o'clock; for example, progress 0.25 sweeps
                // 90 degrees, to 3 o'clock. Two vertical bars follow at ±r/4, each spanning ±2r/5
                // around the centre.
                canvas.drawArc(progressArcRect, -90, item.progress * 360, false, strokePaint);
                canvas.drawLine(centerX - progressRadius / 4, centerY + progressRadius * 2 / 5,
                        centerX - progressRadius / 4, centerY - progressRadius * 2 / 5, progressPaint);
                canvas.drawLine(centerX + progressRadius / 4, centerY + progressRadius * 2 / 5,
                        centerX + progressRadius / 4, centerY - progressRadius * 2 / 5, progressPaint);
                break;
            case 2:
                strokePaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_book_cover_download_color));
                canvas.drawArc(progressArcRect, -90, item.progress * 360, false, strokePaint);
                // Draws the arc, then a right-pointing triangle: its left edge is at centerX -
                // progressOffset, and its tip is progressLength to the right, at centre height.
                canvas.drawLine(centerX - progressOffset, centerY - 2 * progressRadius / 5,
                        centerX - progressOffset + progressLength, centerY, progressPaint);
                canvas.drawLine(centerX - progressOffset + progressLength, centerY,
                        centerX - progressOffset, centerY + 2 * progressRadius / 5, progressPaint);
                canvas.drawLine(centerX - progressOffset, centerY + 2 * progressRadius / 5,
                        centerX - progressOffset, centerY - 2 * progressRadius / 5, progressPaint);
                break;
            case 3:
                // This status draws no progress arc, only two hands from the centre, one up and
                // one to the lower right.
                canvas.drawLine(centerX, centerY, centerX, centerY - 2 * progressRadius / 3, progressPaint);
                canvas.drawLine(centerX, centerY, centerX + progressRadius / 2, centerY + progressRadius / 3, progressPaint);
                break;
        }
    }

    /**
     * Top-left badge placed like the serial and finish badges. Since draw paints it after them, it
     * covers them where they overlap.
     */
    private void drawHotReadBadge(Canvas canvas) {
        if (!isHotRead) {
            return;
        }

        if (hotReadBadge == null) {
            hotReadBadge = VolleyLoader.getInstance().get(this.context, R.drawable.cover_hot_read);
        }
        if (hotReadBadge == null) {
            return;
        }

        Rect badgeRect;
        if (!smallMode) {
            badgeRect = new Rect(
                    getBounds().left + ICON_INSET, getBounds().top + ICON_INSET,
                    getBounds().left + ICON_INSET + hotReadBadge.getWidth(), getBounds().top + ICON_INSET + hotReadBadge.getHeight());
        } else {
            int inset = (int) (ICON_INSET * 0.6f);
            badgeRect = new Rect(
                    getBounds().left + inset, getBounds().top + inset,
                    getBounds().left + inset + (int) (hotReadBadge.getWidth() * 0.6f),
                    getBounds().top + inset + (int) (hotReadBadge.getHeight() * 0.6f));
        }

        canvas.drawBitmap(hotReadBadge, null, badgeRect, null);
    }

    /**
     * Plays the loading animation at the cover's lower right while the image status is not Normal.
     * It is skipped when showStatus is false or the style is 29.
     */
    private void drawLoadingAnimation(Canvas canvas) {
        if (!showStatus) {
            return;
        }

        if (imageStatus == BookImageView.ImageStatus.Normal) {
            return;
        }

        if (styleType == 29) {
            return;
        }

        if (animDrawable == null) {
            animDrawable = new CartoonLoadingDrawable();
        }

        // The save/restore pair keeps the translate below from shifting the layers drawn
        // afterwards.
        canvas.save();

        if (smallMode) {
            animDrawable.setLayout(smallMode, CartoonLoadingDrawable.CONTENT_WIDTH * 3 / 4, CartoonLoadingDrawable.CONTENT_HEIGHT * 3 / 4);
            if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                // The animation is aligned to the bottom edge and to the right. Low-density
                // screens (density 1.5 or less) give it a wider share of the width: 8/9 instead of
                // 2/3 in small mode, and 3/5 instead of 1/2 otherwise.
                animDrawable.setBounds(0, 0, getBounds().width() * 8 / 9, CartoonLoadingDrawable.DRAWABLE_HEIGHT * 3 / 4);
                canvas.translate(getBounds().width() / 9, getBounds().height() - CartoonLoadingDrawable.DRAWABLE_HEIGHT * 3 / 4);
            } else {
                animDrawable.setBounds(0, 0, getBounds().width() * 2 / 3, CartoonLoadingDrawable.DRAWABLE_HEIGHT * 3 / 4);
                canvas.translate(getBounds().width() / 3, getBounds().height() - CartoonLoadingDrawable.DRAWABLE_HEIGHT * 3 / 4);
            }
        } else {
            animDrawable.setLayout(smallMode, CartoonLoadingDrawable.CONTENT_WIDTH, CartoonLoadingDrawable.CONTENT_HEIGHT);
            if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                animDrawable.setBounds(0, 0, getBounds().width() * 3 / 5, CartoonLoadingDrawable.DRAWABLE_HEIGHT);
                canvas.translate(getBounds().width() * 2 / 5, getBounds().height() - CartoonLoadingDrawable.DRAWABLE_HEIGHT);
            } else {
                animDrawable.setBounds(0, 0, getBounds().width() / 2, CartoonLoadingDrawable.DRAWABLE_HEIGHT);
                canvas.translate(getBounds().width() / 2, getBounds().height() - CartoonLoadingDrawable.DRAWABLE_HEIGHT);
            }
        }
        animDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Top-left serial badge. It is hidden when seriesState is 1 or the serial flag is off; in
     * small mode its inset and size are scaled to 0.6.
     */
    private void drawSerialBadge(Canvas canvas) {
        if (seriesState == 1) {
            return;
        }

        if (!hasSerial) {
            return;
        }

        if (serialBadge == null) {
            serialBadge = VolleyLoader.getInstance().get(this.context, R.drawable.cover_serial);
        }
        if (serialBadge == null) {
            return;
        }

        Rect badgeRect;
        if (!smallMode) {
            badgeRect = new Rect(
                    getBounds().left + ICON_INSET, getBounds().top + ICON_INSET,
                    getBounds().left + ICON_INSET + serialBadge.getWidth(), getBounds().top + ICON_INSET + serialBadge.getHeight());
        } else {
            int inset = (int) (ICON_INSET * 0.6f);
            badgeRect = new Rect(
                    getBounds().left + inset, getBounds().top + inset,
                    getBounds().left + inset + (int) (serialBadge.getWidth() * 0.6f),
                    getBounds().top + inset + (int) (serialBadge.getHeight() * 0.6f));
        }

        canvas.drawBitmap(serialBadge, null, badgeRect, null);
    }

    /**
     * Top-left finished badge, with the same placement and the same seriesState rule as the serial
     * badge. It is painted over the serial badge.
     */
    private void drawFinishBadge(Canvas canvas) {
        if (seriesState == 1) {
            return;
        }

        if (!isFinished) {
            return;
        }

        if (finishBadge == null) {
            finishBadge = VolleyLoader.getInstance().get(this.context, R.drawable.cover_finish);
        }
        if (finishBadge == null) {
            return;
        }

        Rect badgeRect;
        if (!smallMode) {
            badgeRect = new Rect(
                    getBounds().left + ICON_INSET, getBounds().top + ICON_INSET,
                    getBounds().left + ICON_INSET + finishBadge.getWidth(), getBounds().top + ICON_INSET + finishBadge.getHeight());
        } else {
            int inset = (int) (ICON_INSET * 0.6f);
            badgeRect = new Rect(
                    getBounds().left + inset, getBounds().top + inset,
                    getBounds().left + inset + (int) (finishBadge.getWidth() * 0.6f),
                    getBounds().top + inset + (int) (finishBadge.getHeight() * 0.6f));
        }

        canvas.drawBitmap(finishBadge, null, badgeRect, null);
    }

    /**
     * Price reminder badge, flush with the left edge and inset only from the top. It is hidden
     * whenever the recommend, serial or limited flag is set, and scaled to 0.4 in small mode.
     */
    private void drawPriceBadge(Canvas canvas) {
        if (hasRecommend || hasSerial || isLimited) {
            return;
        }

        if (!hasPriceRemind) {
            return;
        }

        if (priceBadge == null) {
            priceBadge = VolleyLoader.getInstance().get(this.context, R.drawable.cover_price_remind);
        }
        if (priceBadge == null) {
            return;
        }

        Rect badgeRect;
        if (!smallMode) {
            badgeRect = new Rect(
                    getBounds().left, getBounds().top + ICON_INSET,
                    getBounds().left + priceBadge.getWidth(), getBounds().top + ICON_INSET + priceBadge.getHeight());
        } else {
            float scale = 0.4f;
            badgeRect = new Rect(
                    getBounds().left, getBounds().top + (int) (scale * ICON_INSET),
                    getBounds().left + (int) (scale * priceBadge.getWidth()),
                    getBounds().top + (int) (scale * ICON_INSET) + (int) (scale * priceBadge.getHeight()));
        }

        canvas.drawBitmap(priceBadge, null, badgeRect, null);
    }

    /**
     * Clips the image to rounded corners. A rounded rectangle is drawn into an offscreen layer as
     * a mask, the bitmap is composited with SRC_IN so it keeps only the masked pixels, and the
     * layer is merged back before a faint border is stroked on top.
     */
    private void drawRoundedBitmap(Canvas canvas, Bitmap source) {
        int restore = canvas.saveLayer(0, 0, getBounds().width(), getBounds().height(), null, Canvas.ALL_SAVE_FLAG);

        roundRect.set(0, 0, getBounds().width(), getBounds().height());
        canvas.drawRoundRect(roundRect, BookImageView.cornerRadius, BookImageView.cornerRadius, roundPaint);

        roundPaint.setXfermode(srcInXfermode);
        bitmapSrcRect.set(0, 0, source.getWidth(), source.getHeight());
        canvas.drawBitmap(source, computeCropRect(bitmapSrcRect, source.getWidth(), source.getHeight()), boundsRect,
                roundPaint);

        // roundPaint is reused as the mask paint on the next draw, so its transfer mode must be
        // cleared here.
        roundPaint.setXfermode(null);
        canvas.restoreToCount(restore);

        canvas.drawRoundRect(roundRect, BookImageView.cornerRadius, BookImageView.cornerRadius, borderPaint);
    }

    /**
     * The play icon shows for styles 26 and 27, or when isPlayEnabled allows it; the pause image
     * replaces it while isPlaying is set.
     */
    private void drawPlayButton(Canvas canvas) {
        boolean shouldDraw = styleType == 26 || styleType == 27 || isPlayEnabled();
        if (!shouldDraw) {
            return;
        }

        if (!isPlaying) {
            if (playBadge == null) {
                playBadge = VolleyLoader.getInstance().get(this.context, R.drawable.ic_shelf_play);
            }
            if (playBadge != null) {
                canvas.drawBitmap(playBadge, null, iconRect, null);
            }
        } else {
            if (pauseBadge == null) {
                pauseBadge = VolleyLoader.getInstance().get(this.context, R.drawable.ic_shelf_pause);
            }
            if (pauseBadge != null) {
                canvas.drawBitmap(pauseBadge, null, iconRect, null);
            }
        }
    }

    // Centered crop of the source to the aspect ratio of the cover bounds.
    private Rect computeCropRect(Rect src, int srcWidth, int srcHeight) {
        // keepRect returns the full source, so the image is stretched to the bounds.
        if (keepRect) {
            return src;
        }

        int boundsWidth = boundsRect.width();
        int boundsHeight = boundsRect.height();

        float srcRatio = srcWidth / (float) srcHeight;
        float boundsRatio = (float) boundsWidth / boundsHeight;

        int offsetX = 0;
        int offsetY;
        // Example: a 600x400 source (ratio 1.5) for 300x400 bounds (ratio 0.75) keeps a 300-wide
        // strip starting 150 in, giving (150,0,450,400).
        if (srcRatio > boundsRatio) {
            int croppedWidth = (int) (srcHeight * boundsRatio);
            offsetX = (srcWidth - croppedWidth) / 2;
            srcWidth = croppedWidth;
            offsetY = 0;
        } else {
            // Example: a 300x900 source for bounds of ratio 0.75 keeps 400 rows starting 250 down,
            // giving (0,250,300,650).
            int croppedHeight = (int) (srcWidth / boundsRatio);
            offsetY = (srcHeight - croppedHeight) / 2;
            srcHeight = croppedHeight;
        }

        return new Rect(offsetX, offsetY, srcWidth + offsetX, srcHeight + offsetY);
    }

    /**
     * Creates the type paint on first use. In small mode the text size and stroke width are
     * halved. Center alignment lets drawTypeLabel pass the midpoint as x.
     */
    private void ensureTypePaint() {
        if (typePaint != null) {
            return;
        }

        typePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (smallMode) {
            typePaint.setTextSize(TYPE_TEXT_SIZE >> 1);
            typePaint.setStrokeWidth(THIN_STROKE >> 1);
        } else {
            typePaint.setTextSize(TYPE_TEXT_SIZE);
            typePaint.setStrokeWidth(THIN_STROKE);
        }
        typePaint.setTextAlign(Paint.Align.CENTER);
        typePaint.setColor(context.getResources().getColor(R.color.color_book_type_color));
    }

    private void ensureFillPaint() {
        if (fillPaint != null) {
            return;
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Stroke width comes from progressStroke at creation time; drawDownloadProgress sets it again
     * before each use.
     */
    private void ensureStrokePaint() {
        if (strokePaint != null) {
            return;
        }

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(progressStroke);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Creates the paints needed on every draw. The radial colors go from transparent to 0x1E
     * black. borderPaint copies roundPaint's anti-alias setting before it becomes a faint 1 dp
     * stroke.
     */
    private void initPaints(Context context) {
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        shadowPaint = new Paint();
        radialStartColor = 0x00000000;
        radialEndColor = 0x1E000000;
        coverAlpha = 1;

        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        borderPaint = new Paint(roundPaint);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0x0D333333);
        borderPaint.setStrokeWidth(Util.dipToPixel2(1));
    }

    /**
     * Sets the title metrics and paint once, from the bounds at the time of the first call.
     * Example: textX of 30 px and bounds right of 200 give textMaxX = 200 - 30*5/3 = 150.
     */
    private void ensureNamePaint() {
        if (namePaint != null) {
            return;
        }

        if (smallMode) {
            this.nameTextSize = NAME_TEXT_SIZE >> 1;
            this.textX = NAME_LINE_HEIGHT >> 1;
            this.nameTop = NAME_TOP_OFFSET >> 1;
            this.textMaxX = getBounds().right - this.textX * 5 / 3;
        } else {
            this.nameTextSize = NAME_TEXT_SIZE;
            this.textX = NAME_LINE_HEIGHT;
            this.nameTop = NAME_TOP_OFFSET;
            this.textMaxX = getBounds().right - this.textX * 5 / 3;
        }

        namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setTextSize(this.nameTextSize);
        namePaint.setColor(context.getResources().getColor(R.color.color_book_name_color));
    }

    /**
     * Sets the progress sizes once. Small mode uses a thinner stroke and scales the offset by
     * 0.45, and the length and radius by 0.4.
     */
    private void ensureProgressPaint() {
        if (progressPaint != null) {
            return;
        }

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        if (smallMode) {
            progressStroke = PROGRESS_STROKE_SMALL;
            progressOffset = (int) (DASH_WIDTH * 0.45f);
            progressLength = (int) (PRICE_OFFSET * 0.4f);
            progressRadius = (int) (PROGRESS_RADIUS * 0.4f);
        } else {
            progressStroke = PROGRESS_STROKE;
            progressOffset = DASH_WIDTH;
            progressLength = PRICE_OFFSET;
            progressRadius = PROGRESS_RADIUS;
        }
    }

    /**
     * Requires all three: the browse-task AB test enabled, styleType at most 25, and abFlag equal
     * to "true".
     */
    private boolean isPlayEnabled() {
        if (!ABTestUtil.isBrowseTaskEnabled()) {
            return false;
        }
        if (styleType > 25) {
            return false;
        }
        return "true".equals(abFlag);
    }

    public boolean isSmallMode() {
        return smallMode;
    }

    public void pauseAnimation() {
        Animatable animator = this.coverAnimator;
        if (animator != null) {
            animator.stop();
        }
    }

    /**
     * Stops and forgets the animation and clears isPlaying, so the next draw shows the play image.
     * None of this happens when no animation is set.
     */
    public void releaseAnimation() {
        Animatable animator = this.coverAnimator;
        if (animator != null) {
            this.isPlaying = false;
            animator.stop();
            this.coverAnimator = null;
        }
    }

    public void startAnimation() {
        Animatable animator = this.coverAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    public void setCoverHint(String hint) {
        this.coverHint = hint;
    }

    public void setBookFormat(byte format) {
        this.bookFormat = format;
    }

    public void setFinished(boolean finished) {
        this.isFinished = finished;
    }

    public void setCoverBadgeText(String badgeText) {
        this.coverBadgeText = badgeText;
    }

    /**
     * Keeps the image only when BitmapUtil.isInvalidBitmap accepts it; otherwise the cover falls
     * back to coverBitmap and the title.
     */
    public void setCoverImage(Bitmap image) {
        this.coverDrawable = null;
        if (!BitmapUtil.isInvalidBitmap(image)) {
            this.coverDrawable = new BitmapDrawable(image);
        }
    }

    /**
     * Does nothing; drawCover reads the coverAlpha field instead.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    public void setCartoon(boolean isCartoon) {
        this.isCartoon = isCartoon;
    }

    public void setAbFlag(String flag) {
        this.abFlag = flag;
    }

    /** The cover's drawn width (its bounds). */
    public int getWidth() {
        return getBounds().width();
    }

    /** The cover's drawn height (its bounds). */
    public int getHeight() {
        return getBounds().height();
    }

    /** The radius the cover's corners are rounded by. */
    public int getCornerRadius() {
        return BookImageView.cornerRadius;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPriceRemind(boolean priceRemind) {
        this.hasPriceRemind = priceRemind;
    }

    public void setHotRead(boolean isHotRead) {
        this.isHotRead = isHotRead;
    }

    public void setLimited(boolean isLimited) {
        this.isLimited = isLimited;
    }

    public void setSerial(boolean hasSerial) {
        this.hasSerial = hasSerial;
    }

    public void setReadLabel(String readLabel) {
        this.readLabel = readLabel;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setInNoticeList(boolean inNoticeList) {
        this.inNoticeList = inNoticeList;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public void setShowDefaultTitle(boolean showDefaultTitle) {
        this.showDefaultTitle = showDefaultTitle;
    }

    public void setImageStatus(BookImageView.ImageStatus status) {
        this.imageStatus = status;
    }

    /**
     * Changes the icon scale at once, but paints already created keep their earlier sizes.
     */
    public void setSmallMode(boolean smallMode) {
        this.smallMode = smallMode;
        this.scale = smallMode ? 0.6f : 1f;
    }

    public void setRecommend(boolean hasRecommend) {
        this.hasRecommend = hasRecommend;
    }

    /**
     * Chooses between the play and pause image on the next draw.
     */
    public void setPlaying(boolean playing, View bookView) {
        this.isPlaying = playing;
    }

    /**
     * Later layers paint over earlier ones. Loading animation and download indicator sit above the
     * cover, and hot-read, caption and price badges come last.
     */
    @Override
    public void draw(Canvas canvas) {
        drawCover(canvas);
        drawLoadingAnimation(canvas);
        drawDownloadProgress(canvas);
        drawSerialBadge(canvas);
        drawFinishBadge(canvas);
        drawPlayButton(canvas);
        drawHotReadBadge(canvas);
        drawTitleOverlay(canvas);
        drawPriceBadge(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return coverBitmap == null ? 0 : coverBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return coverBitmap == null ? 0 : coverBitmap.getWidth();
    }

    /**
     * Draws the same layers as draw except the loading animation, into a new bitmap of the shelf's
     * standard cover size. The color filter is cleared, coverAlpha is set to 1 and the bounds are
     * reset to that size, and all of this stays in effect after the call.
     */
    public Bitmap renderToBitmap() {
        setColorFilter(null);
        coverAlpha = 1;
        int width = BookImageView.bookWidth;
        int height = BookImageView.bookHeight;
        Bitmap result = BitmapFactoryReplace.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        setCoverBounds(0, 0, width, height);
        drawCover(canvas);
        drawDownloadProgress(canvas);
        drawSerialBadge(canvas);
        drawFinishBadge(canvas);
        drawPlayButton(canvas);
        drawHotReadBadge(canvas);
        drawTitleOverlay(canvas);
        drawPlaceholder(canvas);
        drawPriceBadge(canvas);

        return result;
    }

    @Override
    public int getMinimumHeight() {
        return coverBitmap == null ? 0 : coverBitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return coverBitmap == null ? 0 : coverBitmap.getWidth();
    }

    /**
     * The filter reaches only bitmapPaint, so only the fallback coverBitmap is tinted; the rounded
     * cover image is drawn with roundPaint and is not.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        bitmapPaint.setColorFilter(colorFilter);
    }

    public int getCoverHeight() {
        return getBounds().height();
    }

    public int getCoverWidth() {
        return getBounds().width();
    }

    /**
     * Sets the bounds together with the centre, the boundsRect copy and, for play-capable or
     * cartoon covers, the icon rectangle. The cartoon and play flags must be set before this call.
     */
    public void setCoverBounds(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
        centerX = getBounds().centerX();
        centerY = getBounds().centerY();
        boundsRect = new Rect(left, top, right, bottom);

        if (styleType == 26 || styleType == 27 || isCartoon || isPlayEnabled()) {
            int animWidth = ANIM_SIZE;
            int animHeight = ANIM_SIZE;
            // The icon is centered and sized ANIM_SIZE times scale. Example: 64 px at scale 0.6
            // around centerX 100 gives left (int)(100 - 19.2) = 80 and right (int)(80 + 38.4) =
            // 118.
            int animLeft = (int) (centerX - (animWidth / 2) * scale);
            int animTop = (int) (centerY - (animHeight / 2) * scale);

            iconRect = new Rect(
                    animLeft, animTop,
                    (int) (animLeft + animWidth * scale), (int) (animTop + animHeight * scale));
            ditherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ditherPaint.setColor(0xff000000);
            ditherPaint.setDither(true);
        }
    }

    static {
        // Converts the dp and sp sizes to pixels once, when the class loads, using the application
        // context; the results reflect the display metrics at that moment.
        OUTLINE_WIDTH = Util.dipToPixel2(IreaderApplication.getInstance(), 1);
        SPARE_OFFSET = Util.dipToPixel2(APP.getAppContext(), 4);
        SPARE_OFFSET_SMALL = Util.dipToPixel2(APP.getAppContext(), 2);
        ARROW_SIZE = Util.dipToPixel2(IreaderApplication.getInstance(), 10);
        ARROW_SIZE_LARGE = Util.dipToPixel2(IreaderApplication.getInstance(), 12);
        MARK_SIZE_SMALL = Util.dipToPixel2(IreaderApplication.getInstance(), 5);
        ARROW_SIZE_SMALL = Util.dipToPixel2(IreaderApplication.getInstance(), 6);
        THIN_STROKE = Util.dipToPixel(IreaderApplication.getInstance(), 0.7f);
        LINE_GAP = Util.dipToPixel(IreaderApplication.getInstance(), 2);
        TITLE_MARGIN_SMALL = Util.dipToPixel(IreaderApplication.getInstance(), 6);
        TITLE_MARGIN = Util.dipToPixel(IreaderApplication.getInstance(), 10);
        ICON_INSET = Util.dipToPixel2(IreaderApplication.getInstance(), 3);
        ICON_INSET_SMALL = Util.dipToPixel2(IreaderApplication.getInstance(), 4);
        NAME_LINE_HEIGHT = Util.dipToPixel2(IreaderApplication.getInstance(), 15);
        NAME_TOP_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 24);
        NAME_TEXT_SIZE = Util.sp2px(IreaderApplication.getInstance(), 13.0f);
        TYPE_TEXT_SIZE = Util.sp2px(IreaderApplication.getInstance(), 11.0f);
        ANIM_SIZE = Util.dipToPixel2(IreaderApplication.getInstance(), 32);
        LINE_HALF_LENGTH = Util.dipToPixel2(IreaderApplication.getInstance(), 6);
        LINE_LENGTH_SMALL = Util.dipToPixel2(IreaderApplication.getInstance(), 4);
        PROGRESS_STROKE_SMALL = Util.dipToPixel2(IreaderApplication.getInstance(), 1);
        PROGRESS_STROKE = Util.dipToPixel2(IreaderApplication.getInstance(), 2);
        PROGRESS_RADIUS = Util.dipToPixel2(IreaderApplication.getInstance(), 17);
        DASH_WIDTH = Util.dipToPixel2(IreaderApplication.getInstance(), 3);
        PRICE_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 11);
    }
}
