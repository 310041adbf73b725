/*
 * Draws a bookshelf cover as a Drawable: a rounded, outlined cover bitmap or a plain fallback
 * bitmap, with a download veil and ring, a loading bar and status badges painted over it. Callers
 * set flags through the setters and call layoutBounds to fix the bounds, center and centered icon
 * rectangle; then draw() paints each layer in a fixed order, later layers over earlier ones.
 * Paints, text metrics and badge bitmaps are created lazily on first use and kept in fields, so
 * sizes chosen from the compact flag at that moment stay fixed. createSnapshot renders most of the
 * same layers into a new bitmap of a fixed size.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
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
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

import anim.ReadTaskHelper;

/**
 * Extends BitmapDrawable but overrides draw, the size getters, alpha and the color filter, so
 * painting and layout come from the fields below.
 */
public class BookCoverImage extends BitmapDrawable {

	public String title;
	private String author;
	private int bookType;

	public int chapterCount;
	public int pageCount;
	public String extraInfo;
	private Path clipPath;
	private int type;
	private boolean finished;
	/**
	 * Only when true can drawLoadingOverlay paint the loading bar.
	 */
	private boolean showStatusOverlay;
	private boolean serial;
	private Bitmap recommendBitmap;

	private String coverUrl;

	private Bitmap pauseBitmap;
	private Bitmap serialBitmap;
	private Bitmap finishBitmap;
	private Bitmap hotReadBitmap;
	private Bitmap priceBitmap;
	private Bitmap cartoonBitmap;
	private Bitmap playBitmap;
	private Paint progressPaint;
	private Paint coverPaint;
	private Paint shadowPaint;
	private Paint ringPaint;
	private Paint fillPaint;
	private Paint glowPaint;
	private RadialGradient glowGradient;
	private TextPaint typePaint;
	private TextPaint authorPaint;
	private TextPaint titlePaint;
	private GradientDrawable progressDrawable;
	private Bitmap spareBitmapT;
	private Bitmap spareBitmapW;
	private Bitmap spareBitmapW0;
	private Bitmap spareBitmapX0;
	private Bitmap spareBitmapY0;
	private Bitmap spareBitmapZ0;
	private ColorFilter colorFilter;

	/**
	 * These pixel sizes are computed once, when the class is first loaded. BADGE_OFFSET is the
	 * inset of the corner badges from the top-left; compact covers use 0.6 of it, or 0.4 for the
	 * price badge.
	 */
	private static final int BADGE_OFFSET = Util.dipToPixel2(IreaderApplication
			.getInstance(), 3);

	private Bitmap coverBitmap;
	private boolean hotRead;

	/**
	 * Side of the centered square icon built in layoutBounds, multiplied by scale.
	 */
	public static final int COVER_BADGE_SIZE = Util.dipToPixel2(
			IreaderApplication.getInstance(), 32);

	public static final int ICON_OFFSET = Util.dipToPixel2(IreaderApplication
			.getInstance(), 4);

	public static final int BORDER_GAP = Util.dipToPixel(IreaderApplication
			.getInstance(), 2);

	public static final int LINE_GAP = Util.dipToPixel2(IreaderApplication
			.getInstance(), 12);
	public static final int ICON_MARGIN_C = Util.dipToPixel2(IreaderApplication
			.getInstance(), 6);

	public static final int ICON_MARGIN_B = Util.dipToPixel2(IreaderApplication
			.getInstance(), 10);
	public static final int TITLE_MARGIN = Util.dipToPixel(IreaderApplication
			.getInstance(), 10);
	public static final int TITLE_MARGIN_SMALL = Util.dipToPixel(
			IreaderApplication.getInstance(), 6);

	public static final int BADGE_MARGIN = Util.dipToPixel2(IreaderApplication
			.getInstance(), 6);
	public static final int DASH_LENGTH = Util.dipToPixel2(IreaderApplication
			.getInstance(), 4);
	public static final int ICON_LENGTH = Util.dipToPixel2(IreaderApplication
			.getInstance(), 11);
	public static final int RING_MARGIN = Util.dipToPixel2(IreaderApplication
			.getInstance(), 3);
	public static final int TITLE_SIZE_LARGE = Util.dipToPixel2(
			IreaderApplication.getInstance(), 15);
	public static final int TITLE_TEXT_SIZE = Util.sp2px(IreaderApplication
			.getInstance(), 13.0F);
	public static final int TYPE_TEXT_SIZE = Util.sp2px(IreaderApplication
			.getInstance(), 11.0F);
	public static final int TITLE_BLOCK_HEIGHT = Util.dipToPixel2(
			IreaderApplication.getInstance(), 24);
	public static final int PROGRESS_STROKE_LARGE = Util.dipToPixel2(
			IreaderApplication.getInstance(), 2);
	public static final int PROGRESS_STROKE_SMALL = Util.dipToPixel2(
			IreaderApplication.getInstance(), 1);
	public static final int PROGRESS_RADIUS = Util.dipToPixel2(
			IreaderApplication.getInstance(), 17);
	public static final int PROGRESS_ICON_PAD = Util.dipToPixel2(
			IreaderApplication.getInstance(), 5);
	public static final int DIVIDER_WIDTH = Util.dipToPixel2(IreaderApplication
			.getInstance(), 1);
	public static final int THIN_STROKE = Util.dipToPixel(IreaderApplication
			.getInstance(), 0.7F);
	public static final int PADDING_SMALL = Util.dipToPixel2(APP
			.getAppContext(), 2);
	public static final int PADDING_LARGE = Util.dipToPixel2(APP
			.getAppContext(), 4);

	private boolean unavailable;
	private boolean recommend;
	private boolean priceRemind;
	private boolean cartoon;

	private int spareIntI;
	private int spareIntI0;
	public BookDownloadInfo bookItem;
	public int coverWidth = 90;
	public int coverHeight = 120;
	private TaskScheduler loadingDrawable;
	private ReadTaskHelper animator;
	private boolean playing;
	private boolean highlighted;

	/**
	 * Only feeds the centered icon rectangle in layoutBounds; setCompact keeps it at 0.6 for
	 * compact covers and 1.0 otherwise.
	 */
	private float scale = 1.0F;

	/**
	 * Scratch rectangles reused by drawDownloadProgress on every frame instead of allocating new
	 * ones.
	 */
	private Rect bounds2 = new Rect();
	private RectF rect2 = new RectF();
	private Rect rect3 = new Rect();

	public int offsetX = 0;
	public int offsetY = 0;

	private Context context;

	/**
	 * Starts as Normal, which keeps the loading overlay hidden until setImageStatus changes it.
	 */
	private BookImageView.ImageStatus imageStatus = BookImageView.ImageStatus.Normal;

	/**
	 * Gradient colors for drawGlow, set in initPaints: fully transparent at the center, black at
	 * alpha 0x1e at the radius.
	 */
	private int glowStartColor;

	private int glowEndColor;

	/**
	 * Below 1, drawCoverImage also paints the fallback coverBitmap under a valid rounded cover;
	 * createSnapshot resets it to 1.
	 */
	public float alpha;

	private float glowCenterX;
	private float glowCenterY;
	private float glowRadius;
	/**
	 * Label from BitmapUtil.getCoverLabel, computed on first use and cached; null means not yet
	 * computed.
	 */
	private String authorText;
	private int titleMaxWidth;
	private PorterDuffXfermode srcInXfermode;
	private Paint clipPaint;
	private Paint strokePaint;
	private Paint ditherPaint;
	private Rect bitmapSrcRect = new Rect();
	private RectF roundRectF = new RectF();
	private Rect spareRectC;
	private Rect spareRectD;
	/**
	 * Center of the bounds, set by layoutBounds; it is the pivot for the progress ring and its
	 * glyphs.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Centered icon rectangle for the play/pause and cartoon icons; layoutBounds builds it only
	 * for book types 26 and 27 or for covers already marked as cartoon.
	 */
	private Rect badgeRect;
	/**
	 * Destination of the rounded cover bitmap, equal to the rectangle passed to layoutBounds.
	 */
	private Rect coverDst;
	private Rect spareRectB;

	/**
	 * Wraps the bitmap from setCoverBitmap; while it holds a valid bitmap it is drawn as the
	 * rounded cover and drawTitleText stays silent.
	 */
	private BitmapDrawable coverDrawable;
	/**
	 * The lazy initializers read this once, on first use, so changing it after the first draw does
	 * not resize text or the progress ring.
	 */
	private boolean compact;
	private int titleSize;
	private int titleX;
	private int titleTopY;
	/**
	 * Progress ring geometry, chosen by initProgressPaint from compact.
	 */
	private int progressStrokeWidth;
	private int iconOffset;
	private int iconSize;
	private int progressRadius;

	/**
	 * Leaves title, author and the fallback bitmap unset, so the size getters report 0.
	 */
	public BookCoverImage(Context context) {
		this.context = context;
		this.initPaints(context);
	}

	/**
	 * coverPaint filters and dithers the stretched fallback bitmap, clipPaint is the anti-aliased
	 * mask paint for rounded covers, and strokePaint outlines the rounded corners with a faint
	 * thin line.
	 */
	private void initPaints(Context context) {
		coverPaint = new Paint(Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG);
		glowPaint = new Paint();
		glowStartColor = 0;
		glowEndColor = 0x1e000000;
		alpha = 1f;
		srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		clipPaint = new Paint();
		clipPaint.setAntiAlias(true);
		// Copied before any transfer mode is ever set on clipPaint, so the outline paint carries
		// none.
		strokePaint = new Paint(this.clipPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0x0D333333);
		strokePaint.setStrokeWidth(Util.dipToPixel2(1));
	}

	/**
	 * Delegates with zero chapter and page counts and an empty extra-info string; a chapterCount
	 * of 0 still lets the serial and finish badges show.
	 */
	public BookCoverImage(Context context, String title, String author,
			Bitmap coverBitmap, final BookDownloadInfo bookItem,
			final boolean featured, final boolean serial, final byte type,
			int contentType, boolean showStatusOverlay) {
		this(context, title, author, coverBitmap, bookItem, featured, serial,
				type, contentType, 0, 0, "", showStatusOverlay);
	}

	/**
	 * Stores the book data and flags, then builds the base paints; drawing still needs
	 * layoutBounds first, since the cover destination, center and icon rectangle are set there.
	 */
	public BookCoverImage(Context context, String title, String author,
			Bitmap coverBitmap, final BookDownloadInfo bookItem,
			final boolean unavailable, final boolean serial, final byte type,
			int bookType, int chapterCount, int pageCount, String extraInfo,
			boolean showStatusOverlay) {
		this.context = context;

		this.bookItem = bookItem;
		this.serial = serial;
		this.title = title;
		this.author = author;
		this.type = type;
		this.bookType = bookType;

		this.coverBitmap = coverBitmap;

		this.chapterCount = chapterCount;
		this.pageCount = pageCount;
		this.extraInfo = extraInfo;
		this.showStatusOverlay = showStatusOverlay;
		this.initPaints(context);
	}

	/**
	 * Created once; each caller sets the color it needs before drawing.
	 */
	private void initFillPaint() {
		if (this.fillPaint != null) {
			return;
		}
		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setStyle(android.graphics.Paint.Style.FILL);
	}

	/**
	 * Sized for the compact state at the first call: half the text size and half the thin stroke
	 * when compact. Center alignment makes the x passed to drawText the middle of the text.
	 */
	private void initTypePaint() {
		if (typePaint == null) {
			typePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			if (compact) {
				typePaint.setTextSize(TYPE_TEXT_SIZE / 2);
				typePaint.setStrokeWidth(THIN_STROKE / 2);
			} else {
				typePaint.setTextSize(TYPE_TEXT_SIZE);
				typePaint.setStrokeWidth(THIN_STROKE);
			}
			typePaint.setTextAlign(Paint.Align.CENTER);
			typePaint.setColor(context.getResources().getColor(
					R.color.color_book_type_color));
		}
	}

	/**
	 * Paints the title only when there is no real cover, wrapping it inside a box that starts
	 * titleTopY below the top and ends titleTopY plus one line height above the bottom, with
	 * titleMaxWidth capping each line.
	 */
	private void drawTitleText(Canvas canvas) {
		if (coverDrawable != null) {
			return;
		}

		if (TextUtils.isEmpty(title)) {
			return;
		}
		// Needs bounds already set, since titleMaxWidth is taken from getBounds().right on the
		// first call.
		initTitleMetrics();
		StringBuilder titleText = new StringBuilder(title);
		int count = titleText.length();
		// Per-character advance widths let the loop add up a line's width without measuring it
		// again.
		float[] widths = new float[count];
		titlePaint.getTextWidths(title, widths);
		Paint.FontMetricsInt fontMetrics = titlePaint.getFontMetricsInt();
		int lineHeight = fontMetrics.bottom - fontMetrics.top;
		int textX = titleX;
		int verticalOffset = titleTopY + getBounds().top;
		int titleEnd = getBounds().bottom - titleTopY - lineHeight;
		float lineWidth = 0.0F;
		int lineStart = 0;
		int spaceIndex = -1;

		// Wrap the title line by line, preferring breaks after spaces and
		// ending with dots when no vertical room is left.
		int i;
		for (i = 0; i < count && verticalOffset < titleEnd; i++) {
			char c = titleText.charAt(i);
			lineWidth += widths[i];
			if (lineWidth > titleMaxWidth) {
				int nextOffset = verticalOffset + lineHeight;
				// The next line would cross titleEnd, so this line is the last one and gets
				// truncated.
				if (nextOffset > titleEnd) {
					if (count < i - 2) {
						titleText.append("..");
					} else if (i >= 1) {
						int previous = i - 1;
						titleText.setCharAt(i, '.');
						titleText.setCharAt(previous, '.');
						i = previous - 1 + 3;
					}
					canvas.drawText(titleText, lineStart, i, textX,
							verticalOffset, titlePaint);
					lineStart = i;
				} else if (c != ' ' && spaceIndex >= 0) {
					if (spaceIndex > lineStart) {
						canvas.drawText(titleText, lineStart, spaceIndex,
								textX, verticalOffset, titlePaint);
						lineStart = spaceIndex;
					} else {
						c = titleText.charAt(lineStart);
					}
				} else {
					// No usable space, or the overflow is a space: the line breaks right at the
					// overflowing character.
					canvas.drawText(titleText, lineStart, i, textX,
							verticalOffset, titlePaint);
					lineStart = i;
				}
				// Rewinds so the loop's i++ restarts scanning at the new line start, with width
				// and space tracking reset.
				i = lineStart - 1;
				verticalOffset = nextOffset;
				lineWidth = 0.0F;
				spaceIndex = -1;
			}

			if (c == ' ') {
				// Remembers the position after the space as a candidate break.
				spaceIndex = i + 1;
			} else if (c > 255) {
				// Characters above Latin-1 drop the candidate, so lines containing them break at
				// the overflowing character instead of at an earlier space.
				spaceIndex = -1;
			}
		}

		// Draws the tail that never overflowed, if vertical room remains.
		if (lineStart < i && verticalOffset < titleEnd) {
			canvas.drawText(titleText, lineStart, i, textX, verticalOffset,
					titlePaint);
		}
	}

	/**
	 * Loads the badge once through VolleyLoader and caches it; a null result skips drawing and is
	 * tried again on the next call. Placed BADGE_OFFSET in from the top-left, sized from the
	 * bitmap with factor 0.6 when compact.
	 */
	private void drawRecommendBadge(Canvas canvas) {
		if (!recommend) {
			return;
		}
		if (recommendBitmap == null) {
			recommendBitmap = VolleyLoader.getInstance().get(context,
					R.drawable.cover_recommend);
		}
		if (recommendBitmap == null) {
			return;
		}
		Rect rect = null;
		int dstOffset;
		if (!compact) {
			dstOffset = BADGE_OFFSET;
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ dstOffset, getBounds().left
					+ recommendBitmap.getWidth(), getBounds().top + dstOffset
					+ recommendBitmap.getHeight());
		} else {
			dstOffset = (int) (BADGE_OFFSET * 0.6f);
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ dstOffset, getBounds().left
					+ (int) (recommendBitmap.getWidth() * 0.6f),
					getBounds().top + dstOffset
							+ (int) (recommendBitmap.getHeight() * 0.6f));
		}
		canvas.drawBitmap(recommendBitmap, null, rect, null);
	}

	/**
	 * Centers the cover label near the bottom edge and flanks it with a short dash on each side at
	 * the text's vertical middle.
	 */
	private void drawAuthorLine(Canvas canvas) {
		if (this.authorText == null) {
			this.authorText = BitmapUtil.getCoverLabel(this.bookType, this.author);
		}

		if (TextUtils.isEmpty(this.authorText)) {
			return;
		}
		initTypePaint();
		float textCenter = getBounds().width() / 2;
		int bottomMargin = compact ? TITLE_MARGIN_SMALL : TITLE_MARGIN;
		// Puts the baseline so the descenders end bottomMargin above the bottom edge.
		float textY = getBounds().bottom
				- (int) typePaint.descent()
				- bottomMargin;
		canvas.drawText(this.authorText, textCenter, textY, typePaint);
		Rect rect = new Rect();
		typePaint.getTextBounds(authorText, 0, authorText.length(), rect);
		int textWidth = rect.width();
		int ascent = (int) (Math.abs(typePaint.ascent()) + typePaint.descent());
		int dashLength = compact ? DASH_LENGTH / 2 : DASH_LENGTH;
		// E.g. width 200 and text width 60 give leftPadding 70; with gap 2 and dash 8 the dashes
		// span 60 to 68 and 132 to 140.
		int leftPadding = (getBounds().width() - textWidth) / 2;
		int gap = compact ? BORDER_GAP / 2 : BORDER_GAP;
		// ascent() is negative, so textY + ascent is the top of the text; adding half the full
		// height gives its middle.
		float lineY = textY + typePaint.ascent() + ascent / 2;
		canvas.drawLine(leftPadding - gap - dashLength, lineY, leftPadding
				- gap, lineY, typePaint);
		canvas.drawLine(leftPadding + textWidth + gap, lineY, leftPadding + textWidth
				+ gap + dashLength, lineY, typePaint);
	}

	/**
	 * Draws into badgeRect, which exists only if cartoon was already true when layoutBounds ran.
	 */
	private void drawCartoonBadge(Canvas canvas) {
		if (!cartoon) {
			return;
		}
		if (cartoonBitmap == null) {
			cartoonBitmap = VolleyLoader.getInstance().get(context,
					R.drawable.cover_cartoon);
		}
		if (cartoonBitmap != null) {
			canvas.drawBitmap(cartoonBitmap, null, badgeRect, null);
		}
	}

	/**
	 * When no valid cover drawable exists, the constructor's coverBitmap is stretched to the
	 * bounds instead; while alpha is below 1 that fallback is drawn underneath a valid cover too.
	 */
	private void drawCoverImage(Canvas canvas) {
		Bitmap bitmap = null;
		if (coverDrawable != null) {
			bitmap = coverDrawable.getBitmap();
		}
		if (BitmapUtil.isInvalid(bitmap) || alpha < 1.0f) {
			if (coverBitmap != null && coverPaint != null) {
				canvas.drawBitmap(coverBitmap, null, getBounds(), coverPaint);
			}
		}
		if (!BitmapUtil.isInvalid(bitmap)) {
			if (coverDrawable != null) {
				// Any failure while compositing the rounded cover is swallowed, leaving whatever
				// fallback was already drawn.
				try {
					drawRoundedBitmap(canvas, bitmap);
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Shades the bounds with a radial gradient centered 30% of the width across and 27.5% of the
	 * width down, with a radius reaching the bottom-right corner: 100 by 150 gives center (30,
	 * 27.5) and radius sqrt(70² + 122.5²), about 141.1. The gradient is built on the first call
	 * only, so later size changes keep the first geometry.
	 */
	private void drawGlow(Canvas canvas) {
		int boundsWidth = getBounds().width();
		int boundsHeight = getBounds().height();
		glowCenterX = boundsWidth * 0.3f;
		glowCenterY = boundsWidth * 0.275f;
		glowRadius = (float) Math
				.sqrt((boundsWidth - glowCenterX) * (boundsWidth - glowCenterX)
						+ (boundsHeight - glowCenterY)
						* (boundsHeight - glowCenterY));

		if (glowRadius > 0) {
			if (glowGradient == null) {
				glowGradient = new RadialGradient(glowCenterX, glowCenterY,
						glowRadius, glowStartColor, glowEndColor,
						Shader.TileMode.CLAMP);
				glowPaint.setShader(glowGradient);
			}
			canvas.drawRect(getBounds(), glowPaint);
		}
	}

	/**
	 * Status 0 or 4, or no item, draws nothing. Otherwise a translucent white veil and a ring
	 * around the center, with a glyph: status 1 two bars plus a progress arc, 2 a triangle plus
	 * the arc, 3 two clock hands with no arc.
	 */
	private void drawDownloadProgress(Canvas canvas) {
		if (bookItem == null || bookItem.downloadStatus == 0
				|| 4 == bookItem.downloadStatus) {
			return;
		}

		// progressStrokeWidth, progressRadius and the icon sizes used below are only set by
		// initProgressPaint, so it runs before the ring paint is built.
		initProgressPaint();
		initFillPaint();
		initRingPaint();

		bounds2.set(0, 0, getBounds().width(), getBounds().height());
		// Alpha 0xb2 is 178 of 255, so the veil is about 70% opaque.
		fillPaint.setColor(0xb2ffffff);
		canvas.drawRect(bounds2, fillPaint);
		// Reset on each frame so no shader or mask filter from earlier use lingers, then restyled
		// as a round-capped stroke for the glyph lines.
		progressPaint.reset();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeJoin(Paint.Join.ROUND);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		// Keeps the sweep within 360 degrees; the clamped value is written back to bookItem.
		if (bookItem.progress > 1.0f) {
			bookItem.progress = 1.0f;
		}
		if (progressDrawable == null) {
			progressDrawable = (GradientDrawable) APP.getResources()
					.getDrawable(R.drawable.progress_bookshelf_cicle);
		}
		bounds2.set(centerX - progressRadius, centerY - progressRadius,
				centerX + progressRadius, centerY + progressRadius);
		progressDrawable.setBounds(bounds2);
		progressDrawable.draw(canvas);

		ringPaint.setStrokeWidth(progressStrokeWidth);
		ringPaint.setColor(context.getResources().getColor(
				R.color.search_harf_transparent_bg));
		// The oval is grown by half a stroke so the ring lies just outside the background
		// drawable's circle: radius 40 with stroke 2 gives a stroke covering radii 40 to 42.
		rect2.set(centerX - progressRadius - progressStrokeWidth / 2, centerY
				- progressRadius - progressStrokeWidth / 2, centerX
				+ progressRadius + progressStrokeWidth / 2, centerY
				+ progressRadius + progressStrokeWidth / 2);
		// Full-circle track in the translucent color, under the themed progress arc.
		canvas.drawArc(rect2, -90.0f, 360.0f, false, ringPaint);
		progressPaint.setShader(null);
		progressPaint.setMaskFilter(null);
		progressPaint.setStrokeWidth(progressStrokeWidth);
		progressPaint.setColor(ThemeManager.getInstance().getColor(
				R.color.theme_book_cover_download_color));
		switch (bookItem.downloadStatus) {
		case 1:
			ringPaint.setColor(ThemeManager.getInstance().getColor(
					R.color.theme_book_cover_download_color));
			// The sweep starts at -90°, the top, and runs clockwise: progress 0.25 sweeps 90° to
			// the right-hand point.
			canvas.drawArc(rect2, -90F, bookItem.progress * 360F, false, ringPaint);
			// Two vertical bars at centerX ± radius/4 spanning ±2/5 of the radius; radius 40 gives
			// x offsets of ±10 and y from +16 to -16.
			canvas.drawLine(centerX - progressRadius / 4, progressRadius * 2
					/ 5 + centerY, centerX - progressRadius / 4, centerY
					- progressRadius * 2 / 5, progressPaint);
			canvas.drawLine(progressRadius / 4 + centerX, progressRadius * 2
					/ 5 + centerY, centerX + progressRadius / 4, centerY
					- progressRadius * 2 / 5, progressPaint);
			break;

		case 2:
			ringPaint.setColor(ThemeManager.getInstance().getColor(
					R.color.theme_book_cover_download_color));
			canvas.drawArc(rect2, -90F, bookItem.progress * 360F, false, ringPaint);
			// Three lines forming a right-pointing triangle: from the left side at centerX -
			// iconOffset to a tip iconSize to its right on centerY, back down, and the vertical
			// left side.
			canvas.drawLine(centerX - iconOffset, centerY - progressRadius * 2
					/ 5, centerX - iconOffset + iconSize, centerY,
					progressPaint);
			canvas.drawLine(centerX - iconOffset + iconSize, centerY,
					centerX - iconOffset, centerY + progressRadius * 2 / 5,
					progressPaint);
			canvas.drawLine(centerX - iconOffset, progressRadius * 2 / 5
					+ centerY, centerX - iconOffset, centerY - progressRadius
					* 2 / 5, progressPaint);
			break;

		case 3:
			// Only two hands: one straight up for 2/3 of the radius, one from the center to
			// (radius/2, radius/3) down and right.
			canvas.drawLine(centerX, centerY, centerX, centerY
					- progressRadius * 2 / 3, progressPaint);
			canvas.drawLine(centerX, centerY, centerX + progressRadius / 2,
					centerY + progressRadius / 3, progressPaint);
			break;
		}
	}

	/**
	 * Same lazy loading and inset as the serial badge, with bitmap size and inset scaled by 0.6
	 * when compact.
	 */
	private void drawHotReadBadge(Canvas canvas) {
		if (!hotRead) {
			return;
		}
		if (hotReadBitmap == null) {
			hotReadBitmap = VolleyLoader.getInstance().get(context,
					R.drawable.cover_hot_read);
		}
		if (hotReadBitmap == null) {
			return;
		}
		Rect rect = null;
		int dstOffset;
		int badgeHeight;
		if (!compact) {
			dstOffset = BADGE_OFFSET;
			badgeHeight = BADGE_OFFSET;
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ badgeHeight, getBounds().left + badgeHeight
					+ hotReadBitmap.getWidth(), getBounds().top + badgeHeight
					+ hotReadBitmap.getHeight());
		} else {
			dstOffset = (int) (BADGE_OFFSET * 0.6f);
			badgeHeight = (int) (BADGE_OFFSET * 0.6f);
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ badgeHeight, getBounds().left + badgeHeight
					+ (int) (hotReadBitmap.getWidth() * 0.6f),
					getBounds().top
							+ badgeHeight
							+ (int) (hotReadBitmap.getHeight() * 0.6f));
		}
		canvas.drawBitmap(hotReadBitmap, null, rect, null);
	}

	/**
	 * Shown only when the overlay is enabled, the status isn't Normal and bookType isn't 29. In
	 * every branch the bar's left offset and width add up to the full width, so the bar ends at
	 * the right edge.
	 */
	private void drawLoadingOverlay(Canvas canvas) {
		if (!showStatusOverlay
				|| imageStatus == BookImageView.ImageStatus.Normal
				|| bookType == 29) {
			return;
		}

		if (loadingDrawable == null) {
			loadingDrawable = new TaskScheduler();
		}

		// save and restore bracket the translate, so the layers drawn afterwards use the
		// untranslated canvas.
		canvas.save();
		// Compact covers use 3/4 of the scheduler's content and bar sizes. Density up to 1.5 gets
		// a wider bar: 8/9 of the width from x = width/9 when compact, 3/5 from 2/5 otherwise.
		if (compact) {
			loadingDrawable.configure(compact, TaskScheduler.CONTENT_WIDTH * 3 / 4,
					TaskScheduler.CONTENT_HEIGHT * 3 / 4);
			if (APP.getResources().getDisplayMetrics().density <= 1.5) {
				loadingDrawable.setBounds(0, 0, getBounds().width() * 8 / 9,
						TaskScheduler.BAR_HEIGHT * 3 / 4);
				canvas.translate(getBounds().width() / 9, getBounds().height()
						- TaskScheduler.BAR_HEIGHT * 3 / 4);
			} else {
				loadingDrawable.setBounds(0, 0, getBounds().width() * 2 / 3,
						TaskScheduler.BAR_HEIGHT * 3 / 4);
				canvas.translate(getBounds().width() / 3, getBounds().height()
						- TaskScheduler.BAR_HEIGHT * 3 / 4);
			}
		} else {
			loadingDrawable.configure(compact, TaskScheduler.CONTENT_WIDTH,
					TaskScheduler.CONTENT_HEIGHT);
			if (APP.getResources().getDisplayMetrics().density <= 1.5) {
				loadingDrawable.setBounds(0, 0, getBounds().width() * 3 / 5,
						TaskScheduler.BAR_HEIGHT);
				canvas.translate(getBounds().width() * 2 / 5, getBounds()
						.height()
						- TaskScheduler.BAR_HEIGHT);
			} else {
				// E.g. width 200 at higher density: a 100-wide bar translated to x = 100.
				loadingDrawable.setBounds(0, 0, getBounds().width() / 2,
						TaskScheduler.BAR_HEIGHT);
				canvas.translate(getBounds().width() / 2, getBounds().height()
						- TaskScheduler.BAR_HEIGHT);
			}
		}

		loadingDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Hidden for single-chapter books. It sits where the finish badge does, and draw() paints the
	 * finish badge afterwards, so with both flags set the finish badge is on top.
	 */
	private void drawSerialBadge(Canvas canvas) {
		if (chapterCount == 1) {
			return;
		}

		if (!serial) {
			return;
		}

		if (serialBitmap == null) {
			serialBitmap = VolleyLoader.getInstance().get(context,
					R.drawable.cover_serial);
		}
		if (serialBitmap == null) {
			return;
		}
		Rect rect = null;
		int dstOffset;
		int badgeHeight;
		if (!compact) {
			dstOffset = BADGE_OFFSET;
			badgeHeight = BADGE_OFFSET;
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ badgeHeight, getBounds().left + dstOffset
					+ serialBitmap.getWidth(), getBounds().top + badgeHeight
					+ serialBitmap.getHeight());
		} else {
			dstOffset = (int) (BADGE_OFFSET * 0.6f);
			badgeHeight = (int) (BADGE_OFFSET * 0.6f);
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ badgeHeight, getBounds().left + dstOffset
					+ (int) (serialBitmap.getWidth() * 0.6f), getBounds().top
					+ badgeHeight + (int) (serialBitmap.getHeight() * 0.6f));
		}
		canvas.drawBitmap(serialBitmap, null, rect, null);
	}

	/**
	 * Same rules and placement as the serial badge, gated on finished instead of serial.
	 */
	private void drawFinishBadge(Canvas canvas) {
		if (chapterCount == 1) {
			return;
		}

		if (!finished) {
			return;
		}

		if (finishBitmap == null) {
			finishBitmap = VolleyLoader.getInstance().get(context,
					R.drawable.cover_finish);
		}

		if (finishBitmap == null) {
			return;
		}
		Rect rect = null;
		int dstOffset;
		int badgeHeight;
		if (!compact) {
			dstOffset = BADGE_OFFSET;
			badgeHeight = BADGE_OFFSET;
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ badgeHeight, getBounds().left + dstOffset
					+ finishBitmap.getWidth(), getBounds().top + badgeHeight
					+ finishBitmap.getHeight());
		} else {
			dstOffset = (int) (BADGE_OFFSET * 0.6f);
			badgeHeight = (int) (BADGE_OFFSET * 0.6f);
			rect = new Rect(getBounds().left + dstOffset, getBounds().top
					+ badgeHeight, getBounds().left + dstOffset
					+ (int) (finishBitmap.getWidth() * 0.6f), getBounds().top
					+ badgeHeight + (int) (finishBitmap.getHeight() * 0.6f));
		}
		canvas.drawBitmap(finishBitmap, null, rect, null);
	}

	/**
	 * Gives way to the recommend and serial flags and to unavailable books; sits flush with the
	 * left edge, BADGE_OFFSET down, scaled by 0.4 when compact.
	 */
	private void drawPriceRemindBadge(Canvas canvas) {
		if (recommend || serial || unavailable) {
			return;
		}

		if (!priceRemind) {
			return;
		}

		if (priceBitmap == null) {
			priceBitmap = VolleyLoader.getInstance().get(context,
					R.drawable.cover_price_remind);
		}

		if (priceBitmap == null) {
			return;
		}
		Rect rect = null;
		if (!compact) {
			rect = new Rect(getBounds().left, getBounds().top + BADGE_OFFSET,
					getBounds().left + priceBitmap.getWidth(), getBounds().top
							+ BADGE_OFFSET + priceBitmap.getHeight());
		} else {
			rect = new Rect(getBounds().left, getBounds().top
					+ (int) (BADGE_OFFSET * 0.4f), getBounds().left
					+ (int) (priceBitmap.getWidth() * 0.4f),
					getBounds().top + (int) (BADGE_OFFSET * 0.4f)
							+ (int) (priceBitmap.getHeight() * 0.4f));
		}
		canvas.drawBitmap(priceBitmap, null, rect, null);
	}

	/**
	 * Draws the rounded mask into an offscreen layer, then the bitmap with SRC_IN so only pixels
	 * inside the mask survive; restoring the layer composites the result, and a faint outline is
	 * stroked on the main canvas.
	 */
	private void drawRoundedBitmap(Canvas canvas, Bitmap coverBmp) {
		int cornerRadius = getCornerRadius();
		int layer = canvas.saveLayer(0, 0, getBounds().width(),
				getBounds().height(), null, Canvas.ALL_SAVE_FLAG);
		roundRectF.set(0, 0, getBounds().width(), getBounds().height());
		canvas.drawRoundRect(roundRectF, cornerRadius, cornerRadius, clipPaint);
		// Set only for the bitmap draw; without the reset below, the next mask would be drawn with
		// SRC_IN into an empty layer and leave nothing.
		clipPaint.setXfermode(srcInXfermode);
		bitmapSrcRect.set(0, 0, coverBmp.getWidth(), coverBmp.getHeight());
		// The whole bitmap is scaled into coverDst.
		canvas.drawBitmap(coverBmp, bitmapSrcRect, coverDst, clipPaint);
		clipPaint.setXfermode(null);
		canvas.restoreToCount(layer);
		canvas.drawRoundRect(roundRectF, cornerRadius, cornerRadius,
				strokePaint);
	}

	/**
	 * Only book types 26 and 27 get an icon: play while not playing, pause while playing, each
	 * loaded once and drawn into badgeRect.
	 */
	private void drawPlayPauseIcon(Canvas canvas) {
		if (bookType != 26 && bookType != 27) {
			return;
		}

		if (!playing) {
			if (playBitmap == null) {
				playBitmap = VolleyLoader.getInstance().get(context,
						R.drawable.ic_shelf_play);
			}
			if (playBitmap != null) {
				canvas.drawBitmap(playBitmap, null, badgeRect, null);
			}
		} else {
			if (pauseBitmap == null) {
				pauseBitmap = VolleyLoader.getInstance().get(context,
						R.drawable.ic_shelf_pause);
			}
			if (pauseBitmap != null) {
				canvas.drawBitmap(pauseBitmap, null, badgeRect, null);
			}
		}
	}

	private int getCornerRadius() {
		return BookImageView.CORNER_RADIUS;
	}

	/**
	 * Picks the progress geometry on the first call: compact uses the small stroke and 0.45, 0.4
	 * and 0.33 of the icon offset, icon length and radius. The paint itself is reset and restyled
	 * on each frame in drawDownloadProgress.
	 */
	private void initProgressPaint() {
		if (progressPaint != null) {
			return;
		}

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		if (compact) {
			progressStrokeWidth = PROGRESS_STROKE_SMALL;
			iconOffset = (int) (RING_MARGIN * 0.45f);
			iconSize = (int) (ICON_LENGTH * 0.4f);
			progressRadius = (int) (PROGRESS_RADIUS * 0.33f);
		} else {
			progressStrokeWidth = PROGRESS_STROKE_LARGE;
			iconOffset = RING_MARGIN;
			iconSize = ICON_LENGTH;
			progressRadius = PROGRESS_RADIUS;
		}
	}

	private void initRingPaint() {
		if (ringPaint != null) {
			return;
		}

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(progressStrokeWidth);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Fixes title size, left x, top offset and line width on the first call; compact halves the
	 * first three, and the width is bounds.right minus 5/3 of titleX, so right 200 with titleX 30
	 * gives 150.
	 */
	private void initTitleMetrics() {
		if (titlePaint != null) {
			return;
		}

		if (compact) {
			titleSize = TITLE_TEXT_SIZE / 2;
			titleX = TITLE_SIZE_LARGE / 2;
			titleTopY = TITLE_BLOCK_HEIGHT / 2;
			titleMaxWidth = getBounds().right - titleX * 5 / 3;
		} else {
			titleSize = TITLE_TEXT_SIZE;
			titleX = TITLE_SIZE_LARGE;
			titleTopY = TITLE_BLOCK_HEIGHT;
			titleMaxWidth = getBounds().right - titleX * 5 / 3;
		}

		titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextSize(titleSize);
		titlePaint.setColor(context.getResources().getColor(
				R.color.color_book_name_color));
	}

	public boolean isCompact() {
		return compact;
	}

	/**
	 * Stops the animator but keeps it so resumeAnimation can start it again.
	 */
	public void pauseAnimation() {
		if (animator != null) {
			animator.stop();
		}
	}

	/**
	 * Drops the animator and clears playing, so the next draw shows the play icon.
	 */
	public void clearAnimation() {
		if (animator != null) {
			playing = false;
			animator.stop();
			animator = null;
		}
	}

	public void resumeAnimation() {
		if (animator != null) {
			animator.start();
		}
	}

	public void setCoverUrl(String url) {
		this.coverUrl = url;
	}

	public void setSourceType(byte source) {
		this.type = source;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * An invalid bitmap clears the rounded cover, so draw falls back to the constructor's bitmap
	 * and the title can be drawn again.
	 */
	public void setCoverBitmap(Bitmap bmp) {
		coverDrawable = null;
		if (!BitmapUtil.isInvalid(bmp)) {
			coverDrawable = new BitmapDrawable(bmp);
		}
	}

	public void setCartoon(boolean cartoon) {
		this.cartoon = cartoon;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setPriceRemind(boolean priceRemind) {
		this.priceRemind = priceRemind;
	}

	public void setHotRead(boolean hotRead) {
		this.hotRead = hotRead;
	}

	public void setUnavailable(boolean unavailable) {
		this.unavailable = unavailable;
	}

	public void setSerial(boolean serial) {
		this.serial = serial;
	}

	public void setImageStatus(BookImageView.ImageStatus status) {
		this.imageStatus = status;
	}

	/**
	 * scale only reaches the icon rectangle through layoutBounds, so a change shows after the next
	 * layoutBounds call.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
		scale = compact ? 0.6f : 1.0f;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	/**
	 * Only stores the flag; the icon changes on the next draw.
	 */
	public void setPlaying(boolean playing, View anchor) {
		this.playing = playing;
	}

	/**
	 * Layers, each over the previous: cover, loading bar, download veil and ring, serial then
	 * finish badge, play/pause icon, hot-read badge, price badge. layoutBounds must have run
	 * first.
	 */
	@Override
	public void draw(Canvas canvas) {
		drawCoverImage(canvas);
		drawLoadingOverlay(canvas);
		drawDownloadProgress(canvas);
		drawSerialBadge(canvas);
		drawFinishBadge(canvas);
		drawPlayPauseIcon(canvas);
		drawHotReadBadge(canvas);
		drawEmptyOverlay(canvas);
		drawPriceRemindBadge(canvas);
		drawEmptyBadge(canvas);
	}

	private void drawEmptyBadge(Canvas canvas) {

	}

	private void drawEmptyOverlay(Canvas canvas) {

	}

	@Override
	public void setAlpha(int alpha) {
	}

	/**
	 * Intrinsic and minimum sizes report the constructor's bitmap, or 0 when there is none,
	 * whatever setCoverBitmap was given.
	 */
	@Override
	public int getIntrinsicHeight() {
		return coverBitmap == null ? 0 : coverBitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return coverBitmap == null ? 0 : coverBitmap.getWidth();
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
	 * Clears the color filter and resets alpha so the fallback isn't layered under a valid cover,
	 * then paints every layer but the loading bar into a new ARGB_8888 bitmap of VIEW_WIDTH by
	 * VIEW_HEIGHT.
	 */
	public Bitmap createSnapshot() {
		setColorFilter(null);
		this.alpha = 1f;
		Bitmap snapshot = BitmapFactoryReplace.createBitmap(BookImageView.VIEW_WIDTH,
				BookImageView.VIEW_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(snapshot);
		// Moves this drawable's own bounds, center and icon rectangle to the snapshot size; they
		// stay that way after the call.
		layoutBounds(0, 0, BookImageView.VIEW_WIDTH, BookImageView.VIEW_HEIGHT);
		drawCoverImage(canvas);
		drawDownloadProgress(canvas);
		drawSerialBadge(canvas);
		drawFinishBadge(canvas);
		drawPlayPauseIcon(canvas);
		drawHotReadBadge(canvas);
		drawEmptyOverlay(canvas);
		drawPriceRemindBadge(canvas);
		return snapshot;
	}

	/**
	 * Reaches only coverPaint, i.e. the fallback bitmap; the rounded cover and the badges use
	 * other or null paints and stay unfiltered.
	 */
	@Override
	public void setColorFilter(ColorFilter filter) {
		this.colorFilter = filter;
		coverPaint.setColorFilter(filter);
	}

	public int getBoundsHeight() {
		return getBounds().height();
	}

	public int getBoundsWidth() {
		return getBounds().width();
	}

	/**
	 * Derives everything draw() positions against: center, cover destination and, for types 26/27
	 * or cartoon covers, a centered square of COVER_BADGE_SIZE times scale. Size 64, scale 0.6 and
	 * center x 100 give left (int)(100 - 32 * 0.6) = 80 and right (int)(80 + 38.4) = 118.
	 */
	public void layoutBounds(int left, int top, int right, int bottom) {
		setBounds(left, top, right, bottom);
		centerX = getBounds().centerX();
		centerY = getBounds().centerY();
		coverDst = new Rect(left, top, right, bottom);
		if (bookType == 26 || bookType == 27 || cartoon) {
			int size = COVER_BADGE_SIZE;
			int iconLeft = (int) (centerX - size / 2 * scale);
			int iconTop = (int) (centerY - size / 2 * scale);
			badgeRect = new Rect(iconLeft, iconTop,
					(int) (iconLeft + size * scale),
					(int) (iconTop + size * scale));
			ditherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ditherPaint.setColor(0xff000000);
			ditherPaint.setDither(true);
		}
	}
}
