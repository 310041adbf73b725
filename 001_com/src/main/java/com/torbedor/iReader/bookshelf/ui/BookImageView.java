/*
 * Draws one bookshelf grid cell. The cell is either a single book cover or a folder of up to four
 * small covers, with title text, status icons, badges, and the animations that move books into or
 * between folders. Layout sizes are static and shared by every cell: the first onMeasure with a
 * nonzero width fixes cover and folder-item sizes from that width, and later draws, cover loads
 * and animations read them. bindBook looks up the book for a slot, builds a BookCoverDrawable
 * through createCover, then loads its image from cache, a bundled resource or an async request,
 * fading in images that arrive asynchronously. Animations write interpolated positions, bounds,
 * scale and colour into fields that onDraw paints while the matching public flag is set, and
 * report start and end through the stored callbacks.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.Platform.Collection.behavior.RecommendExposure;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.UpdateNoticeManager;
import com.torbedor.iReader.bookshelf.manager.UpdateReadManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.lifecycle.AnimationCallback;
import app.lifecycle.BookAnimCallback;
import app.lifecycle.ClickCallback;
import callback.MoveAnimCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * onDraw does not call super.onDraw, so a drawable set through ImageView's own setters is not
 * painted; all content comes from the cover drawables and labels held here.
 */
@SuppressLint("AppCompatCustomView")
public class BookImageView extends ImageView {
    /**
     * Upper bound used by addBookToFront and addBookIfRoom; it is static and writable, so a change
     * applies to every cell at once.
     */
    public static int maxFolderCount = 4;
    // index 10 is the single book cover, 0..3 are the covers inside a folder
    public static final int INDEX_MAIN = 10;
    public static final int INDEX_TOP_LEFT = 0;
    public static final int INDEX_TOP_RIGHT = 1;
    public static final int INDEX_BOTTOM_LEFT = 2;
    public static final int INDEX_BOTTOM_RIGHT = 3;
    public static final int DEFAULT_OFFSET_X = 0;
    public static final int DEFAULT_OFFSET_Y = 0;
    /**
     * The dp sizes below are converted to pixels once, at class load, through the application
     * context, and are then shared by all instances.
     */
    public static int cornerRadius = Util.dipToPixel2(APP.getAppContext(), 6);
    public static int topSpace = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int SHADER_SIDE_WIDTH = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int SHADER_TOP_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int SHADER_BOTTOM_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 10);
    private static int coverPaddingLeft;
    /**
     * The chained assignment sets both horizontal cover paddings to 10 dp, since coverPaddingLeft
     * has no initializer of its own; coverSpacing below relies on this line running first in
     * textual order.
     */
    private static int coverPaddingRight = BookImageView.coverPaddingLeft = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int COVER_PADDING_TOP = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int COVER_PADDING_BOTTOM = BookImageView.COVER_PADDING_TOP;
    public static final int FOLDER_BG_EXPAND = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int FOLDER_INNER_LEFT = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int FOLDER_INNER_RIGHT = BookImageView.FOLDER_INNER_LEFT;
    public static int folderInnerTop;
    /**
     * The chained assignment gives folderInnerTop and folderInnerBottom the same 4 dp value.
     */
    public static int folderInnerBottom = BookImageView.folderInnerTop = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int FOLDER_ITEM_GAP = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int FOLDER_ITEM_MARGIN = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int FOLDER_ITEM_MARGIN_V = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int FOLDER_ITEM_GAP_V = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int FOLDER_EXTRA_H = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int FOLDER_EXTRA_V = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int BADGE_MARGIN = Util.dipToPixel2(APP.getAppContext(), 4);
    /**
     * Sizes from here down to topOffset stay -1 until the first onMeasure with a nonzero width, so
     * code that runs earlier, such as the constructors or a cache lookup in loadCover, sees -1.
     */
    public static int folderItemWidth = -1;
    public static int folderItemHeight = -1;
    public static int bookWidth = -1;
    public static int bookHeight = -1;
    public static int viewWidth = -1;
    public static int viewHeight = -1;
    public static int halfViewWidth = -1;
    public static int folderItemCenterX = -1;
    /**
     * Starting value only; onMeasure replaces it with folderItemWidth / bookWidth, so the
     * scale-move animation ends exactly at folder-item size.
     */
    public static float folderScale = 0.4022F;
    /**
     * lastViewHeight doubles as the marker that shared sizes exist: while it is -1, onMeasure
     * derives every static size, and afterwards it only refreshes height-related values.
     */
    public static int lastViewHeight = -1;
    public static int lastCenterY = -1;
    public static int lastBottomGap = -1;
    public static int lastFolderItemCenterY = -1;
    public static int topOffset = -1;
    public static final int NAME_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 30);
    public static final int NAME_HEIGHT_HALF = Util.dipToPixel2(APP.getAppContext(), 30) / 2;
    public static final int TITLE_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 15);
    public static final int TITLE_MARGIN_TOP = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int BOTTOM_MARGIN = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int LINE_GAP = Util.dipToPixel2(APP.getAppContext(), 2);
    public static final int TEXT_AREA_HEIGHT = BookImageView.NAME_HEIGHT + BookImageView.TITLE_HEIGHT
            + BookImageView.TITLE_MARGIN_TOP + BookImageView.BOTTOM_MARGIN;
    /**
     * COVER_PADDING_BOTTOM appears twice, and since it equals COVER_PADDING_TOP the sum is top
     * plus bottom padding. At 3 px per dp this gives 0 + 24 + 24 + (90 + 45 + 12 + 24) = 219 px
     * added to the cover height.
     */
    public static final int EXTRA_HEIGHT = BookImageView.topSpace + BookImageView.COVER_PADDING_BOTTOM
            + BookImageView.COVER_PADDING_BOTTOM + BookImageView.TEXT_AREA_HEIGHT;
    /** Grid item sizes for plugins and the shelf animations, from the sizes above. */
    public static final int ITEM_PADDING_BG_TOP = BookImageView.topSpace;
    public static final int ITEM_PADDING_TOP = BookImageView.topSpace + BookImageView.COVER_PADDING_TOP;
    public static final int ITEM_BOTTOM_HEIGHT = BookImageView.COVER_PADDING_BOTTOM + BookImageView.TEXT_AREA_HEIGHT;
    public static final int ITEM_OTHER_HEIGHT = BookImageView.EXTRA_HEIGHT;
    public static int coverTopOffset = BookImageView.topSpace;
    public static int coverTopPadding = BookImageView.COVER_PADDING_TOP;
    /** Horizontal gap between two neighbouring covers: the right padding of one plus the left padding of the next. */
    public static int coverSpacing = BookImageView.coverPaddingLeft + BookImageView.coverPaddingRight;
    protected Bitmap coverBitmap;
    private String titleText;
    private Rect shaderRect;
    float folderLeftX;
    float folderRightX;
    private int folderBgColor;
    float folderTopY;
    private int folderBgColorEnd;
    float folderBottomY;
    /**
     * Interpolated time of the running FadeInAnimation, from 0 to 1. startFade folds it into
     * fadeOffsets before restarting, so covers already fading keep their alpha.
     */
    public float fadeProgress;
    private BookEvent exposeEvent;
    /**
     * Public flags set by whoever drives an animation. onDraw chooses the animated or static
     * painting path from isRectAnimating, isScaleAnimating and isFolderAnimating; reset clears
     * only isMoving and isRectAnimating.
     */
    public boolean isMoving;
    public boolean isFolderAnimating;
    public boolean isRectAnimating;
    public boolean isScaleAnimating;
    protected AnimationCallback drawCallback;
    protected MoveAnimCallback moveCallback;
    protected BookAnimCallback stateCallback;
    /**
     * Number of folder covers drawn by drawAnimCovers during the folder animation; only 1 to 4
     * draw anything.
     */
    protected int animCoverCount;
    protected String itemKey;
    protected Paint bgPaint;
    protected ColorMatrixColorFilter pressedFilter;
    protected RectF bgRect;
    public BookCoverDrawable topLeftCover;
    public BookCoverDrawable topRightCover;
    public BookCoverDrawable bottomLeftCover;
    protected boolean isCoverMode;
    public BookCoverDrawable bottomRightCover;
    protected boolean isFolderMode;
    public BookCoverDrawable mainCover;
    protected RectF extraRect;
    public DownloadIcon downloadIcon;
    protected Paint extraPaint;
    private Rect editRect;
    private Bitmap shaderLeft;
    private ClickCallback clickCallback;
    private Bitmap shaderRight;
    private int editAreaSize;
    private Bitmap shaderTop;
    private TextPaint textPaint;
    private Bitmap shaderBottom;
    private Bitmap folderBg;
    /**
     * Start, end and current values for the scale-move and folder position tweens. setupScaleMove
     * and initFolderPositions fill the start and end values, the animation classes write the
     * current ones, and the drawAnim and drawScaleCover methods read them.
     */
    protected float scaleStartX = 0.0F;
    protected float topLeftStartX = 0.0F;
    protected float topRightStartX = 0.0F;
    protected float bottomLeftStartX = 0.0F;
    protected float bottomRightStartX = 0.0F;
    protected float scaleStartY = 0.0F;
    protected float topLeftStartY = 0.0F;
    protected float topRightStartY = 0.0F;
    protected float bottomLeftStartY = 0.0F;
    protected float bottomRightStartY = 0.0F;
    protected float scaleEndX = 0.0F;
    protected float topLeftEndX = 0.0F;
    protected float topRightEndX = 0.0F;
    protected float bottomLeftEndX = 0.0F;
    protected float bottomRightEndX = 0.0F;
    protected float scaleEndY = 0.0F;
    protected float topLeftEndY = 0.0F;
    protected float topRightEndY = 0.0F;
    protected float bottomLeftEndY = 0.0F;
    protected float bottomRightEndY = 0.0F;
    protected float scaleCurX = 0.0F;
    protected float topLeftX = 0.0F;
    protected float topRightX = 0.0F;
    protected float bottomLeftX = 0.0F;
    protected float bottomRightX = 0.0F;
    protected float scaleCurY = 0.0F;
    protected float topLeftY = 0.0F;
    protected float topRightY = 0.0F;
    protected float bottomLeftY = 0.0F;
    protected float bottomRightY = 0.0F;
    /**
     * Count shown in the "+N" badge while showAddBadge runs; drawNumberBadge paints nothing while
     * it is zero.
     */
    protected int badgeNumber = 0;
    protected BadgeDrawable numberBadge = null;
    /**
     * Instance field initializers run after the ImageView super constructor returns, so
     * getContext() is already valid here.
     */
    protected final int badgeWidth = Util.dipToPixel2(getContext(), 32);
    protected final int badgeHeight = Util.dipToPixel2(getContext(), 32);
    /**
     * Cover area in view coordinates, rebuilt on every onMeasure; it is null before the first
     * measure, so isInTouchBounds needs a prior measure.
     */
    protected Rect touchBounds = null;
    protected float curScale = 1.0F;
    protected float startScale = 1.0F;
    protected float endScale = 1.0F;
    /**
     * Background rectangle tween. The start and end corners come from the constructors,
     * setupRectExpand or setupRectShrink; the animation classes write rectLeft to rectBottom for
     * drawAnimBackground.
     */
    private float rectStartLeft;
    private float rectStartRight;
    private float rectStartTop;
    private float rectStartBottom;
    private float rectEndLeft;
    private float rectEndRight;
    private float rectEndTop;
    private float rectEndBottom;
    protected float rectLeft;
    protected float rectRight;
    protected float rectTop;
    protected float rectBottom;
    /**
     * Endpoints and current value of the background colour tween; init reads folderBgColor and
     * folderBgColorEnd from the same colour resource.
     */
    protected int startBgColor;
    protected int endBgColor;
    protected int curBgColor;
    protected Transformation transformation;
    protected PositionAnimation positionAnimation;
    protected ScaleMoveAnimation scaleMoveAnimation;
    protected RectColorAnimation rectColorAnimation;
    /**
     * Chooses between the single-cover and folder painting paths in onDraw, and enables the
     * folder-only edit area and badges.
     */
    public boolean isFolder;
    /**
     * Offsets of the main cover inside the view. drawMainCover and both labels read coverLeft, and
     * startContinueReadGuide rewrites these offsets while it pulses.
     */
    private int coverLeft;
    private int coverRight;
    private int coverTop;
    private int coverBottom;
    public int centerY;
    public int bottomGap;
    public int folderItemCenterY;
    protected Drawable placeholder;
    /**
     * Number of selected books inside a folder, shown by drawFolderBadge; decreaseSelectedCount
     * keeps it at zero or above.
     */
    protected int selectedCount;
    protected int maskAlpha;
    protected ScaleAnimation badgeScaleAnimation;
    /**
     * Books in this cell. A single cover uses entry 0, and folder entries 0 to 3 map to the four
     * corner covers by index.
     */
    public ArrayList<BookShelfBook> bookList;
    public ImageStatus imageStatus;
    private TextDrawable titleLabel;
    private TextDrawable subtitleLabel;
    private boolean touchInEditArea;
    private FadeInAnimation fadeInAnimation;
    /**
     * Five fade slots: 0 for mainCover, and 1 to 4 for top-left, top-right, bottom-left and
     * bottom-right. A value of -1 means the slot is not fading.
     */
    private float[] fadeOffsets;

    /**
     * Before the first measure, bookWidth and bookHeight are -1, so the initial rectangle is
     * degenerate. With 30 px padding and no measure yet, rectStartRight is 29 and rectStartBottom
     * is 23. setupRectExpand and setupRectShrink replace these with measured values.
     */
    public BookImageView(Context context) {
        super(context);
        int left = coverPaddingLeft;
        rectStartLeft = left;
        int width = bookWidth;
        rectStartRight = left + width;
        int top = COVER_PADDING_TOP;
        rectStartTop = top;
        int height = bookHeight;
        rectStartBottom = top + height;
        rectEndLeft = 0.0F;
        rectEndRight = left + width + coverPaddingRight;
        rectEndTop = 0.0F;
        int bottom = COVER_PADDING_BOTTOM;
        rectEndBottom = height + top + bottom;
        rectLeft = 0.0F;
        rectRight = 0.0F;
        rectTop = 0.0F;
        rectBottom = 0.0F;
        // init runs later in this constructor, so folderBgColor and folderBgColorEnd are still 0
        // here. The three colour fields therefore start at 0 until reset or a setup method copies
        // the loaded colours.
        int color = startBgColor = folderBgColor;
        endBgColor = folderBgColorEnd;
        curBgColor = color;
        transformation = new Transformation();
        positionAnimation = new PositionAnimation();
        scaleMoveAnimation = new ScaleMoveAnimation();
        rectColorAnimation = new RectColorAnimation();
        isFolder = false;
        coverLeft = coverPaddingLeft;
        coverRight = coverPaddingRight;
        coverTop = top;
        coverBottom = bottom;
        centerY = -1;
        bottomGap = -1;
        folderItemCenterY = -1;
        placeholder = null;
        selectedCount = 0;
        maskAlpha = 64;
        badgeScaleAnimation = null;
        bookList = new ArrayList<>();
        imageStatus = ImageStatus.Normal;
        titleLabel = new TextDrawable();
        subtitleLabel = new TextDrawable();
        touchInEditArea = false;
        fadeInAnimation = new FadeInAnimation();
        fadeOffsets = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
        // init must run last because it loads the colours, paints and shadow bitmaps that the draw
        // methods use.
        init(context);
    }

    /**
     * The title sits below the subtitle box. On the main layout at 3 px per dp, y = (24 + 24 + 90)
     * + bookHeight + 12, so a 320 px cover puts the title at 470 while the subtitle box spans 368
     * to 458.
     */
    private void drawTitleLabel(Canvas canvas) {
        if (titleLabel != null) {
            canvas.save();
            canvas.translate(getCoverLeft(), getTitleTop() + getBookHeight() + TITLE_MARGIN_TOP);
            titleLabel.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Distance from centerY to the bottom of the view; onMeasure calls it only after viewHeight
     * and centerY are updated.
     */
    private int getBottomGap() {
        return viewHeight - centerY;
    }

    /**
     * The shift binds looser than the additions, so the whole sum is halved before topSpace is
     * added. At 3 px per dp with a 320 px cover: 0 + (24 + 24 + 320 + 171) / 2 = 269.
     */
    private int getCenterY() {
        return topSpace + (COVER_PADDING_TOP + COVER_PADDING_BOTTOM + bookHeight + TEXT_AREA_HEIGHT >> 1);
    }

    /**
     * Vertical centre of the top row of folder covers. At 3 px per dp with 124 px items: 24 + 12 +
     * 12 + 12 + 12 + 0 + 62 = 134, with folderInnerTop counted twice.
     */
    private int getFolderItemCenterY() {
        int top = COVER_PADDING_TOP;
        int innerTop = folderInnerTop;
        return top + innerTop + FOLDER_ITEM_MARGIN_V + innerTop + folderInnerBottom + topSpace + (folderItemHeight >> 1);
    }

    /**
     * Returns a reading-recency label for the single cover, or null. The result is null unless the
     * A/B flag is on, the slot is INDEX_MAIN, the position number is 0, readTime is non-empty and
     * positive, the title differs from the fixed text below, and a listenable book is not playing.
     * Otherwise one of four fixed label pairs is chosen by day boundary, taking the second string
     * of each pair in the listen case.
     */
    private String getReadLabel(BookShelfBook item, int index) {
        if (!ABTestUtil.isHit("test2")) {
            return null;
        }
        if (index != INDEX_MAIN) {
            return null;
        }
        if (item.getPosNumber() != 0) {
            return null;
        }
        if (TextUtils.isEmpty(item.readTime)) {
            return null;
        }
        // A title equal to this fixed text gets no label.
        if (!TextUtils.isEmpty(titleText) && titleText.equals("\u672a\u5f00\u59cb\u9605\u8bfb")) {
            return null;
        }
        // readTime must hold a plain decimal number. Long.parseLong throws
        // NumberFormatException on anything else, and nothing here catches it.
        long readTime = Long.parseLong(item.readTime);
        if (readTime <= 0L) {
            return null;
        }
        long todayStart = DATE.getTodayStartTime();
        int type = item.bookType;
        // Types 26 and 27, or a voice book, select the listen wording; such a book that is
        // currently playing gets no label.
        boolean isListen = type == 26 || type == 27 || item.isVoiceBook();
        if (isListen && item.isPlaying) {
            return null;
        }
        // readTime is compared in milliseconds against the start of today. A readTime one hour
        // before today began fails this test, passes the next one (within 86 400 000 ms, one day)
        // and gets the second pair. Three days back falls through to the last pair.
        if (readTime > todayStart) {
            return isListen ? "\u4eca\u5929\u542c\u8fc7" : "\u4eca\u5929\u8bfb\u8fc7";
        }
        if (readTime > todayStart - 86400000L) {
            return isListen ? "\u6628\u5929\u542c\u8fc7" : "\u6628\u5929\u8bfb\u8fc7";
        }
        if (readTime > todayStart - 172800000L) {
            return isListen ? "\u524d\u5929\u542c\u8fc7" : "\u524d\u5929\u8bfb\u8fc7";
        }
        return isListen ? "\u7ee7\u7eed\u64ad\u653e" : "\u7ee7\u7eed\u9605\u8bfb";
    }

    /**
     * Maps a grid index to its fadeOffsets slot (INDEX_MAIN to 0, corners 0 to 3 to slots 1 to 4).
     * It then either starts the shared fade or shows the cover at full alpha at once. An empty
     * slot or an unknown index does nothing.
     */
    private void startCoverFade(int index, boolean animate) {
        if (index == INDEX_TOP_LEFT) {
            BookCoverDrawable cover = this.topLeftCover;
            if (cover != null) {
                if (animate) {
                    startFade(fadeInAnimation, 1);
                } else {
                    cover.coverAlpha = 1.0F;
                }
            }
        } else if (index == INDEX_TOP_RIGHT) {
            BookCoverDrawable cover = this.topRightCover;
            if (cover != null) {
                if (animate) {
                    startFade(fadeInAnimation, 2);
                } else {
                    cover.coverAlpha = 1.0F;
                }
            }
        } else if (index == INDEX_BOTTOM_LEFT) {
            BookCoverDrawable cover = this.bottomLeftCover;
            if (cover != null) {
                if (animate) {
                    startFade(fadeInAnimation, 3);
                } else {
                    cover.coverAlpha = 1.0F;
                }
            }
        } else if (index == INDEX_BOTTOM_RIGHT) {
            BookCoverDrawable cover = this.bottomRightCover;
            if (cover != null) {
                if (animate) {
                    startFade(fadeInAnimation, 4);
                } else {
                    cover.coverAlpha = 1.0F;
                }
            }
        } else if (index == INDEX_MAIN) {
            BookCoverDrawable cover = this.mainCover;
            if (cover != null) {
                if (animate) {
                    startFade(fadeInAnimation, 0);
                } else {
                    cover.coverAlpha = 1.0F;
                }
            }
        }
    }

    private int getBookWidthValue() {
        return bookWidth;
    }

    /**
     * Retries the fetch for any shadow bitmap that is still null; bitmaps already loaded are kept.
     */
    private void loadShaderBitmaps() {
        if (shaderLeft == null) {
            shaderLeft = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_left);
        }
        if (shaderRight == null) {
            shaderRight = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_right);
        }
        if (shaderTop == null) {
            shaderTop = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_top);
        }
        if (shaderBottom == null) {
            shaderBottom = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_bottom);
        }
    }

    /**
     * Main layout: both paddings plus a full name line, 24 + 24 + 90 = 138 px at 3 px per dp.
     * Other layouts halve the paddings plus LINE_GAP, add half a name line and three
     * ShelfDimens.lineSpace: (48 + 6) / 2 + 45 = 72, plus 3 × lineSpace.
     */
    private float getTitleTop() {
        int top = COVER_PADDING_TOP + COVER_PADDING_BOTTOM;
        int extra;
        if (isMainLayout()) {
            extra = NAME_HEIGHT;
        } else {
            top = (top + LINE_GAP) / 2 + NAME_HEIGHT_HALF;
            extra = ShelfDimens.lineSpace * 3;
        }
        return top + extra;
    }

    private void resetPadding() {
        int padding = ShelfDimens.coverMargin;
        coverPaddingLeft = padding;
        coverPaddingRight = padding;
        coverSpacing = padding + padding;
        coverLeft = padding;
        coverRight = padding;
    }

    /**
     * Sends the exposure as a get_Item analytics event. Any Exception while building or sending it
     * is swallowed, so it does not propagate into the runnable posted by onAttachedToWindow.
     */
    private void trackGetItem(BookEvent event) {
        try {
            JSONObject object = new JSONObject();
            object.put("item_type", "book");
            object.put("item_id", event.getItemId());
            object.put("content_number", event.getPosNumber());
            object.put("content_style", event.getContentStyle());
            object.put("position", event.getShowLocation());
            object.put("book_source", event.getBookSource());
            MineRely.sensorsTrack("get_Item", object);
        } catch (Exception e) {}
    }

    /**
     * Runs when FadeInAnimation ends and restarts each existing cover's own animation.
     */
    private void resetAllCovers() {
        BookCoverDrawable main = this.mainCover;
        if (main != null) {
            main.startAnimation();
        }
        BookCoverDrawable bottomLeft = this.bottomLeftCover;
        if (bottomLeft != null) {
            bottomLeft.startAnimation();
        }
        BookCoverDrawable bottomRight = this.bottomRightCover;
        if (bottomRight != null) {
            bottomRight.startAnimation();
        }
        BookCoverDrawable topLeft = this.topLeftCover;
        if (topLeft != null) {
            topLeft.startAnimation();
        }
        BookCoverDrawable topRight = this.topRightCover;
        if (topRight != null) {
            topRight.startAnimation();
        }
    }

    /**
     * The drawAnim methods chain downward, so each draws all earlier covers before its own.
     * drawAnimBottomRight paints top-left, top-right, bottom-left, then bottom-right.
     */
    protected void drawAnimTopRight(Canvas canvas) {
        drawAnimTopLeft(canvas);
        if (topRightCover != null) {
            canvas.save();
            canvas.translate(topRightX, topRightY);
            topRightCover.draw(canvas);
            canvas.restore();
        }
    }

    public void setAnimCoverCount(int animCoverCount) {
        this.animCoverCount = animCoverCount;
    }

    protected void drawAnimBottomLeft(Canvas canvas) {
        drawAnimTopRight(canvas);
        if (bottomLeftCover != null) {
            canvas.save();
            canvas.translate(bottomLeftX, bottomLeftY);
            bottomLeftCover.draw(canvas);
            canvas.restore();
        }
    }

    public void setBottomLeftCover(BookCoverDrawable bottomLeftCover) {
        this.bottomLeftCover = bottomLeftCover;
    }

    protected void drawAnimBottomRight(Canvas canvas) {
        drawAnimBottomLeft(canvas);
        if (bottomRightCover != null) {
            canvas.save();
            // Clips to the lower-right folder cell, extended to the inner right edge and the view
            // bottom. The bottom-right cover, whose end X is viewWidth, is cut off at that edge as
            // it slides right.
            canvas.clipRect(FOLDER_INNER_LEFT + coverPaddingLeft + folderItemWidth + FOLDER_EXTRA_H,
                    COVER_PADDING_TOP + folderInnerTop + folderItemHeight + FOLDER_EXTRA_V,
                    viewWidth - coverPaddingRight - FOLDER_INNER_RIGHT, viewHeight);
            canvas.translate(bottomRightX, bottomRightY);
            bottomRightCover.draw(canvas);
            canvas.restore();
        }
    }

    public void setTopLeftCover(BookCoverDrawable topLeftCover) {
        this.topLeftCover = topLeftCover;
    }

    /**
     * Rounded background from the current tween bounds and colour; the float bounds are truncated
     * to whole pixels first.
     */
    protected void drawAnimBackground(Canvas canvas) {
        this.bgRect.set((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);
        bgPaint.setColor(curBgColor);
        canvas.drawRoundRect(this.bgRect, cornerRadius, cornerRadius, bgPaint);
    }

    public void setTopRightCover(BookCoverDrawable topRightCover) {
        this.topRightCover = topRightCover;
    }

    /**
     * The count picks how deep into the chain drawing starts: 3 draws top-left, top-right and
     * bottom-left. Zero, or anything above four, draws no covers.
     */
    protected void drawAnimCovers(Canvas canvas) {
        int count = this.animCoverCount;
        if (count == 1) {
            drawAnimTopLeft(canvas);
        } else if (count == 2) {
            drawAnimTopRight(canvas);
        } else if (count == 3) {
            drawAnimBottomLeft(canvas);
        } else if (count == 4) {
            drawAnimBottomRight(canvas);
        }
    }

    /**
     * Sets each folder cover to move one slot forward in reading order: top-left to top-right,
     * top-right to bottom-left, bottom-left to bottom-right, and bottom-right out to x = viewWidth
     * on the bottom row. The slot coordinates come from the last drawFolderCovers call, so the
     * folder must have been drawn once or the positions are 0.
     */
    public void initFolderPositions() {
        float left = folderLeftX;
        topLeftStartX = left;
        float right = folderRightX;
        topRightStartX = right;
        bottomLeftStartX = left;
        bottomRightStartX = right;
        float top = folderTopY;
        topLeftStartY = top;
        topRightStartY = top;
        float bottom = folderBottomY;
        bottomLeftStartY = bottom;
        bottomRightStartY = bottom;
        topLeftEndX = right;
        topRightEndX = left;
        bottomLeftEndX = right;
        bottomRightEndX = viewWidth;
        topLeftEndY = top;
        topRightEndY = bottom;
        bottomLeftEndY = bottom;
        bottomRightEndY = bottom;
    }

    /**
     * The folder background is a rounded rectangle exactly the size of a single cover, placed
     * where a single cover would be.
     */
    protected void drawFolderBackground(Canvas canvas) {
        canvas.save();
        canvas.translate(coverPaddingLeft, COVER_PADDING_TOP);
        this.bgRect.set(0.0F, 0.0F, bookWidth, bookHeight);
        canvas.drawRoundRect(this.bgRect, cornerRadius, cornerRadius, bgPaint);
        canvas.restore();
    }

    /**
     * Stores both flags, then lets subclasses react through onEditFlagsChanged, which does nothing
     * here.
     */
    public void setEditFlags(boolean isCoverMode, boolean isFolderMode) {
        this.isCoverMode = isCoverMode;
        this.isFolderMode = isFolderMode;
        onEditFlagsChanged();
    }

    /**
     * Pushes the current imageStatus into the cover before each draw, so setImageStatus only needs
     * to invalidate. The status icon is drawn after the cover's translation is undone, in view
     * coordinates.
     */
    protected void drawMainCover(Canvas canvas) {
        if (mainCover != null) {
            canvas.save();
            canvas.translate(getCoverLeft(), coverTop);
            mainCover.setImageStatus(this.imageStatus);
            mainCover.draw(canvas);
            canvas.restore();
        }
        ImageStatus status = this.imageStatus;
        if (status == ImageStatus.Edit) {
            drawStatusIcon(canvas, DownloadIcon.STATE_EDIT);
        } else if (status == ImageStatus.Selected) {
            drawStatusIcon(canvas, DownloadIcon.STATE_SELECTED);
        }
    }

    /**
     * Label bounds use the static bookWidth, which is -1 before the first measure, so the label
     * needs to be set once layout sizes exist.
     */
    public void setTitleLabel(TextDrawable label, String text) {
        getBookWidthValue();
        titleText = text;
        this.titleLabel = label;
        label.setBounds(0, 0, getBookWidth(), TITLE_HEIGHT);
        this.titleLabel.setTextPadding(0, 0, 0, 0);
        this.titleLabel.setTextColor(R.color.color_999999);
        this.titleLabel.setTextSize(11);
        subtitleLabel.setTypeface(Typeface.DEFAULT);
        this.titleLabel.setText(text);
    }

    /**
     * A selection count takes precedence over the edit icon. Counts of 100 and above read "99+",
     * and 42 reads "42". The badge sits BADGE_MARGIN inside the cover's bottom-right corner, and a
     * new BadgeDrawable is built on every draw.
     */
    protected void drawFolderBadge(Canvas canvas) {
        if (!isFolder) {
            return;
        }
        if (this.selectedCount > 0) {
            int size = DownloadIcon.ICON_WIDTH;
            BadgeDrawable badge = new BadgeDrawable(getContext(), false);
            badge.setBounds(0, 0, size, size);
            int count = this.selectedCount;
            badge.setText(count < 100 ? String.valueOf(count) : "99+");
            canvas.save();
            int x = bookWidth - size + coverPaddingLeft;
            canvas.translate(x - BADGE_MARGIN, bookHeight + COVER_PADDING_TOP - size - BADGE_MARGIN);
            badge.draw(canvas);
            canvas.restore();
        } else if (imageStatus == ImageStatus.Edit) {
            drawStatusIcon(canvas, DownloadIcon.STATE_EDIT);
        }
    }

    /**
     * createCover must run before loadCover, because setCoverBitmap writes into the drawable for
     * the slot and skips the bitmap when that slot has no cover yet. Slot INDEX_MAIN reads book 0,
     * since getBook(10) returns null for any list shorter than eleven.
     */
    public void bindBook(Context context, int index, Bitmap bitmap, String coverPath, boolean animate, boolean checked,
            boolean editable, boolean refresh) {
        BookShelfBook item = index == INDEX_MAIN ? getBook(0) : getBook(index);
        if (item == null) {
            return;
        }
        // Copies the download state from the extra info, when present, before it is handed to the
        // cover.
        BookDownloadInfo extra = item.extraInfo;
        if (extra != null) {
            item.downStatus = extra.status;
        }
        item.coverPath = TextUtils.isEmpty(coverPath) ? "" : coverPath;
        // Update rule: a book found only in the read list has its update mark cleared, while one
        // in the notice list, or in neither, keeps isUpdated(). The cover's notice flag is set
        // when the book is in either list. Books with id 0 are not looked up at all.
        boolean inNoticeList = item.getId() != 0
                && UpdateNoticeManager.getInstance().contains(String.valueOf(item.getId()));
        boolean inReadList = item.getId() != 0
                && UpdateReadManager.getInstance().contains(String.valueOf(item.getId()));
        boolean hasUpdate = item.isUpdated();
        if (!inNoticeList && inReadList) {
            hasUpdate = false;
        }
        createCover(context, index, item.getName(), item.filePath, bitmap, item.extraInfo, checked, editable,
                (byte) item.downStatus, item.bookType, item.lastChapterIndex, item.chapterCount, item.extraJson,
                hasUpdate, item.isPlaying, isMainLayout() && item.bookSource == 0, inNoticeList || inReadList,
                item.recommended, item.isVip, CartoonHelper.isCartoon(item.totalSize), item.isSerialized(),
                getReadLabel(item, index), item.tagName);
        // Recommended books are reported to RecommendExposure on each bind.
        if (item.recommended) {
            RecommendExposure.track("" + item.getId(), item.getName());
        }
        loadCover(item, index);
    }

    /**
     * Recomputes the two column X and two row Y positions on every draw and stores them for
     * initFolderPositions. At 3 px per dp with 30 px padding and 93 × 124 px items: left X = 9 + 9
     * + 30 = 48, right X = 48 + 93 + 9 + 9 = 159, top Y = 24 + 12 + 12 = 48, bottom Y = 48 + 124 +
     * 0 + 12 + 12 = 196.
     */
    protected void drawFolderCovers(Canvas canvas) {
        canvas.save();
        int margin = FOLDER_ITEM_MARGIN;
        folderRightX = (folderLeftX = FOLDER_INNER_LEFT + margin + coverPaddingLeft) + folderItemWidth + margin
                + FOLDER_ITEM_GAP;
        int top = COVER_PADDING_TOP + folderInnerTop;
        int marginV = FOLDER_ITEM_MARGIN_V;
        folderBottomY = (folderTopY = top + marginV + 0) + folderItemHeight + FOLDER_EXTRA_V + FOLDER_ITEM_GAP_V
                + marginV + 0.0F + 0.0F;
        if (topLeftCover != null) {
            canvas.save();
            canvas.translate(folderLeftX, folderTopY);
            topLeftCover.setImageStatus(imageStatus);
            topLeftCover.draw(canvas);
            canvas.restore();
        }
        if (topRightCover != null) {
            canvas.save();
            canvas.translate(folderRightX, folderTopY);
            topRightCover.setImageStatus(imageStatus);
            topRightCover.draw(canvas);
            canvas.restore();
        }
        if (bottomLeftCover != null) {
            canvas.save();
            canvas.translate(folderLeftX, folderBottomY);
            bottomLeftCover.setImageStatus(imageStatus);
            bottomLeftCover.draw(canvas);
            canvas.restore();
        }
        if (bottomRightCover != null) {
            canvas.save();
            canvas.translate(folderRightX, folderBottomY);
            bottomRightCover.setImageStatus(imageStatus);
            bottomRightCover.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Resolution order: a missing coverPath is derived from the cover URL, and type 13 only
     * schedules a redraw. Otherwise a valid cached bitmap is used without a fade, a book with id 0
     * and type 1 gets the bundled text cover and returns early, and anything else is fetched by
     * requestCover. Sizes of -1 are passed to the cache as 0.
     */
    protected void loadCover(BookShelfBook item, int index) {
        if (TextUtils.isEmpty(item.coverPath)) {
            item.coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(
                    BookshelfSyncManager.buildCoverUrl(item.getType(), item.getId()));
        }
        if (item.getType() == 13) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            VolleyLoader loader = VolleyLoader.getInstance();
            String path = item.coverPath;
            int width = bookWidth == -1 ? 0 : bookWidth;
            Bitmap cachedBitmap = loader.getCachedBitmap(path, width, bookHeight == -1 ? 0 : bookHeight);
            if (!BitmapUtil.isInvalidBitmap(cachedBitmap)) {
                setCoverBitmap(index, cachedBitmap, false);
            } else {
                if (item.getId() == 0 && item.getType() == 1) {
                    setCoverBitmap(index,
                            BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_txt), false);
                    return;
                }
                requestCover(item, index);
            }
        }
        // The guide starts only on the main layout, when the cover has a read label and the
        // preference flag is unset. The flag is written only when the guide animation ends, so
        // each loadCover before then can start another run.
        if (isMainLayout()) {
            BookCoverDrawable cover = this.mainCover;
            if (cover != null && !TextUtils.isEmpty(cover.readLabel)
                    && !SPHelper.getInstance().getBoolean("sp_bookshelf_continue_read_guide", false)) {
                startContinueReadGuide();
            }
        }
    }

    /**
     * An unknown index or an empty slot skips the image, but the fade step and redraw still run.
     * In this class, animate is true only for images delivered by requestCover's listener.
     */
    protected void setCoverBitmap(int index, Bitmap bitmap, boolean animate) {
        if (index == INDEX_TOP_LEFT) {
            BookCoverDrawable cover = this.topLeftCover;
            if (cover != null) {
                cover.setCoverImage(bitmap);
            }
        } else if (index == INDEX_TOP_RIGHT) {
            BookCoverDrawable cover = this.topRightCover;
            if (cover != null) {
                cover.setCoverImage(bitmap);
            }
        } else if (index == INDEX_BOTTOM_LEFT) {
            BookCoverDrawable cover = this.bottomLeftCover;
            if (cover != null) {
                cover.setCoverImage(bitmap);
            }
        } else if (index == INDEX_BOTTOM_RIGHT) {
            BookCoverDrawable cover = this.bottomRightCover;
            if (cover != null) {
                cover.setCoverImage(bitmap);
            }
        } else if (index == INDEX_MAIN) {
            BookCoverDrawable cover = this.mainCover;
            if (cover != null) {
                cover.setCoverImage(bitmap);
            }
        }
        startCoverFade(index, animate);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setPressedState(boolean pressed) {
        setPressed(pressed);
    }

    /**
     * The subtitle starts right under the cover at getStartY() + bookHeight, which is 48 + 320 =
     * 368 px at 3 px per dp.
     */
    protected void drawSubtitleLabel(Canvas canvas) {
        if (subtitleLabel != null) {
            canvas.save();
            canvas.translate(getCoverLeft(), getStartY() + getBookHeight());
            subtitleLabel.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * An offset of -1 marks a cover that is not fading, and its coverAlpha is left alone.
     * Otherwise progress is the animation time plus the offset, clamped to 1. For example, a cover
     * that reached 0.6 before a restart gets offset 0.6, so at time 0.5 it computes 1.1 and is
     * clamped to 1.0.
     */
    public void updateFadeProgress() {
        float[] offsets = fadeOffsets;
        if (offsets[0] != -1.0F) {
            BookCoverDrawable cover = this.mainCover;
            if (cover != null && (cover.coverAlpha = fadeProgress + offsets[0]) > 1.0F) {
                cover.coverAlpha = 1.0F;
            }
        }
        if (offsets[1] != -1.0F) {
            BookCoverDrawable cover = this.topLeftCover;
            if (cover != null && (cover.coverAlpha = fadeProgress + offsets[1]) > 1.0F) {
                cover.coverAlpha = 1.0F;
            }
        }
        if (offsets[2] != -1.0F) {
            BookCoverDrawable cover = this.topRightCover;
            if (cover != null && (cover.coverAlpha = fadeProgress + offsets[2]) > 1.0F) {
                cover.coverAlpha = 1.0F;
            }
        }
        if (offsets[3] != -1.0F) {
            BookCoverDrawable cover = this.bottomLeftCover;
            if (cover != null && (cover.coverAlpha = fadeProgress + offsets[3]) > 1.0F) {
                cover.coverAlpha = 1.0F;
            }
        }
        if (offsets[4] != -1.0F) {
            BookCoverDrawable cover = this.bottomRightCover;
            if (cover != null && (cover.coverAlpha = fadeProgress + offsets[4]) > 1.0F) {
                cover.coverAlpha = 1.0F;
            }
        }
    }

    /**
     * Centres the badge on the cover, with bounds from showAddBadge straddling the origin.
     * badgeScaleAnimation is not started with startAnimation, so this method drives it by hand. It
     * stamps the start time on first use, samples the transform for the current time, and calls
     * invalidate to get the next frame while the animation runs or fills after.
     */
    protected void drawNumberBadge(Canvas canvas) {
        if (isFolder && badgeNumber > 0) {
            canvas.save();
            Rect rect = new Rect(numberBadge.getBounds());
            canvas.translate((bookWidth >> 1) + coverPaddingLeft, (bookHeight >> 1) + COVER_PADDING_TOP);
            long now = AnimationUtils.currentAnimationTimeMillis();
            ScaleAnimation animation = this.badgeScaleAnimation;
            if (animation != null && (!animation.hasEnded() || this.badgeScaleAnimation.getFillAfter())) {
                if (!this.badgeScaleAnimation.hasStarted()) {
                    this.badgeScaleAnimation.setStartTime(now);
                }
                // Mapping the point (1, 1) through the scale matrix gives the current X and Y
                // scale factors, because this ScaleAnimation has no pivot. For example, a 96 px
                // badge at scale 1.3 becomes round(124.8) = 125 px.
                float[] scales = {1.0F, 1.0F};
                this.badgeScaleAnimation.getTransformation(now, transformation);
                transformation.getMatrix().mapPoints(scales);
                int newWidth = Math.round(badgeWidth * scales[0]);
                int newHeight = Math.round(badgeHeight * scales[1]);
                LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
                int centerX = rect.centerX();
                rect.centerY();
                int halfWidth = newWidth / 2;
                int halfHeight = newHeight / 2;
                rect.set(centerX - halfWidth, centerX - halfHeight, halfWidth + centerX, centerX + halfHeight);
                invalidate();
            }
            numberBadge.setBounds(rect);
            numberBadge.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Prepares a background that grows from the cover bounds by FOLDER_BG_EXPAND on every side.
     * With 30 px padding, 24 px top, a 240 × 320 cover and a 15 px expand, it goes from (30, 24,
     * 270, 344) to (15, 9, 285, 359).
     */
    public void setupRectExpand() {
        int left = coverPaddingLeft;
        rectStartLeft = left;
        rectStartRight = left + bookWidth;
        int top = COVER_PADDING_TOP;
        rectStartTop = top;
        rectStartBottom = top + bookHeight;
        int expand = FOLDER_BG_EXPAND;
        rectEndLeft = left - expand;
        rectEndRight = left + bookWidth + expand;
        rectEndTop = top - expand;
        rectEndBottom = top + bookHeight + expand;
        startBgColor = folderBgColor;
        endBgColor = folderBgColorEnd;
    }

    /**
     * Draws the edit or selected icon BADGE_MARGIN inside the cover's bottom-right corner. It
     * shares badgeScaleAnimation with the number badge and samples it by hand the same way, so a
     * running badge scale also scales this icon.
     */
    protected void drawStatusIcon(Canvas canvas, int state) {
        if (downloadIcon == null) {
            downloadIcon = new DownloadIcon();
        }
        // The theme colour is read and applied with SRC_ATOP on each draw, so the icon follows the
        // current theme without being rebuilt.
        downloadIcon.setColorFilter(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle),
                PorterDuff.Mode.SRC_ATOP);
        canvas.save();
        int x = getBookWidth() - DownloadIcon.ICON_WIDTH + getCoverPaddingLeft();
        canvas.translate(x - BADGE_MARGIN, getBookHeight() + COVER_PADDING_TOP - DownloadIcon.ICON_WIDTH - BADGE_MARGIN);
        Rect rect = new Rect(downloadIcon.getBounds());
        long now = AnimationUtils.currentAnimationTimeMillis();
        ScaleAnimation animation = this.badgeScaleAnimation;
        if (animation != null && (!animation.hasEnded() || this.badgeScaleAnimation.getFillAfter())) {
            if (!this.badgeScaleAnimation.hasStarted()) {
                this.badgeScaleAnimation.setStartTime(now);
            }
            float[] scales = {1.0F, 1.0F};
            this.badgeScaleAnimation.getTransformation(now, transformation);
            transformation.getMatrix().mapPoints(scales);
            int newWidth = Math.round(DownloadIcon.ICON_WIDTH * scales[0]);
            int newHeight = Math.round(DownloadIcon.ICON_HEIGHT * scales[1]);
            LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            int halfWidth = newWidth / 2;
            int halfHeight = newHeight / 2;
            rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
            invalidate();
        }
        downloadIcon.setBounds(rect);
        downloadIcon.drawState(canvas, state);
        canvas.restore();
    }

    public void setExposeEvent(BookEvent event) {
        exposeEvent = event;
    }

    /**
     * Shadow strips sit outside the cover: SHADER_SIDE_WIDTH to the left and right, and a top
     * strip spanning both corners. A bottom strip is added only when forced, or when the theme is
     * neither the default nor flagged is_wood; the && pair is grouped before the ||.
     */
    protected void drawShadow(Canvas canvas) {
        loadShaderBitmaps();
        canvas.save();
        canvas.translate(coverPaddingLeft, COVER_PADDING_TOP);
        int side = SHADER_SIDE_WIDTH;
        shaderRect.set(-side, 0, 0, bookHeight);
        canvas.drawBitmap(shaderLeft, null, shaderRect, null);
        shaderRect.set(bookWidth, 0, bookWidth + side, bookHeight);
        canvas.drawBitmap(shaderRight, null, shaderRect, null);
        shaderRect.set(-side, -SHADER_TOP_HEIGHT, bookWidth + side, 0);
        canvas.drawBitmap(shaderTop, null, shaderRect, null);
        if (forceBottomShadow() || !ThemeManager.getInstance().isDefaultTheme()
                && !ThemeManager.getInstance().getBoolean(R.bool.is_wood)) {
            shaderRect.set(-side, bookHeight, bookWidth + side, SHADER_BOTTOM_HEIGHT + bookHeight);
            canvas.drawBitmap(shaderBottom, null, shaderRect, null);
        }
        canvas.restore();
    }

    public void setFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public BookCoverDrawable getMainCover() {
        return mainCover;
    }

    public void setPlaceholderResource(int resId) {
        placeholder = IreaderApplication.getInstance().getResources().getDrawable(resId);
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Returns null when the index is at or past the end; a negative index throws from ArrayList.
     */
    public BookShelfBook getBook(int index) {
        if (bookList.size() <= index) {
            return null;
        }
        return bookList.get(index);
    }

    public void setStateCallback(BookAnimCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public int getBookCount() {
        return bookList.size();
    }

    public void setSubtitleLabel(TextDrawable label, String text) {
        getBookWidthValue();
        this.subtitleLabel = label;
        label.setTypeface(Typeface.DEFAULT_BOLD);
        this.subtitleLabel.setBold(true);
        this.subtitleLabel.setBounds(0, 0, getBookWidth(), isMainLayout() ? NAME_HEIGHT : NAME_HEIGHT_HALF);
        this.subtitleLabel.setTextPadding(0, -Util.dipToPixel2(6), 0, 0);
        this.subtitleLabel.setTextColor(R.color.color_text);
        this.subtitleLabel.setTextSize(13);
        this.subtitleLabel.setText(text);
    }

    public void setSubtitleLabelColored(TextDrawable label, String text, int color) {
        setSubtitleLabel(label, text);
        subtitleLabel.setTextColor(color);
        subtitleLabel.setTypeface(Typeface.DEFAULT);
        subtitleLabel.setBold(false);
        subtitleLabel.setTextPadding(Util.dipToPixel2(1), -Util.dipToPixel2(3), 0, 0);
    }

    protected int getBookHeight() {
        return bookHeight;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    protected int getBookWidth() {
        return bookWidth;
    }

    /**
     * Runs three chained steps: scale 0 to 1.3, then 1.3 to 1.0, each for 200 ms, then a 300 ms
     * hold. After that the badge is cleared and onEnd runs. Each step starts from the previous
     * step's end callback, which startBadgeScale posts to the view's queue. The text is "+3" for 3
     * and "99+" from 100 on.
     */
    public void showAddBadge(int count, Runnable onEnd) {
        this.badgeNumber = count;
        int half = badgeWidth >> 1;
        BadgeDrawable badge = numberBadge = new BadgeDrawable(getContext(), false,
                R.drawable.bookshelf__folder_grid_view__num_background, Util.sp2px(getContext(), 15.0F));
        badge.setBounds(-half, -half, half, half);
        String text = count < 100 ? "+" + count : "99+";
        numberBadge.setText(text);
        startBadgeScale(0.0F, 1.3F, 0.0F, 1.3F, 255.0F, 255.0F, new Runnable() {
            @Override
            public void run() {
                BookImageView.this.startBadgeScale(1.3F, 1.0F, 1.3F, 1.0F, 255.0F, 255.0F, new Runnable() {
                    @Override
                    public void run() {
                        BookImageView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookImageView view = BookImageView.this;
                                view.badgeNumber = 0;
                                view.numberBadge = null;
                                view.invalidate();
                                if (onEnd != null) {
                                    onEnd.run();
                                }
                            }
                        }, 300L);
                    }
                });
            }
        });
    }

    public String getItemKey() {
        return itemKey;
    }

    /**
     * Reverse of setupRectExpand: the background shrinks from the expanded bounds back to the
     * cover, and the colour endpoints swap.
     */
    public void setupRectShrink() {
        int left = coverPaddingLeft;
        int expand = FOLDER_BG_EXPAND;
        rectStartLeft = left - expand;
        rectStartRight = left + bookWidth + expand;
        int top = COVER_PADDING_TOP;
        rectStartTop = top - expand;
        rectStartBottom = top + bookHeight + expand;
        rectEndLeft = left;
        rectEndRight = left + bookWidth;
        rectEndTop = top;
        rectEndBottom = top + bookHeight;
        startBgColor = folderBgColorEnd;
        endBgColor = folderBgColor;
    }

    protected float getTopOffset() {
        return topOffset;
    }

    /**
     * Moves the single cover's top-left corner into the folder and shrinks it to folderScale. With
     * 30 px padding, 9 px inner left, 93 px items and a 0.3875 scale, it goes from (30, 24) to
     * (132, 36), and a 240 px cover ends 93 px wide. The rectangle bounds that ScaleMoveAnimation
     * also tweens are not set here and keep their previous values.
     */
    public void setupScaleMove() {
        int left = coverPaddingLeft;
        scaleStartX = left;
        int top = COVER_PADDING_TOP;
        scaleStartY = top;
        scaleEndX = FOLDER_INNER_LEFT + left + folderItemWidth + FOLDER_EXTRA_H;
        scaleEndY = top + folderInnerTop;
        startScale = 1.0F;
        endScale = folderScale;
        startBgColor = folderBgColor;
        endBgColor = folderBgColorEnd;
    }

    /**
     * Main layout: EXTRA_HEIGHT + bookHeight, which is 219 + 320 = 539 px at 3 px per dp. Other
     * layouts use half a name line, the title, its margin, three line gaps and four
     * ShelfDimens.lineSpace instead.
     */
    protected int computeViewHeight() {
        if (isMainLayout()) {
            return EXTRA_HEIGHT + bookHeight;
        }
        int textHeight = NAME_HEIGHT_HALF + TITLE_HEIGHT + TITLE_MARGIN_TOP + LINE_GAP * 3;
        return topSpace + COVER_PADDING_TOP + textHeight + getBookHeight() + ShelfDimens.lineSpace * 4;
    }

    public void setDrawCallback(AnimationCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    /**
     * Maps the same indexes as setCoverBitmap; any other value returns null.
     */
    public BookCoverDrawable getCoverAt(int index) {
        if (index == INDEX_TOP_LEFT) {
            return topLeftCover;
        }
        if (index == INDEX_TOP_RIGHT) {
            return topRightCover;
        }
        if (index == INDEX_BOTTOM_LEFT) {
            return bottomLeftCover;
        }
        if (index == INDEX_BOTTOM_RIGHT) {
            return bottomRightCover;
        }
        if (index != INDEX_MAIN) {
            return null;
        }
        return mainCover;
    }

    public void setMoveCallback(MoveAnimCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    protected int getCoverPaddingLeft() {
        return coverPaddingLeft;
    }

    public void setImageStatus(ImageStatus imageStatus) {
        this.imageStatus = imageStatus;
        postInvalidate();
    }

    protected Rect getTouchBounds() {
        return touchBounds;
    }

    protected float getCoverLeft() {
        return coverLeft;
    }

    /**
     * Restarting the shared FadeInAnimation resets its time to 0. Each slot already fading
     * therefore first absorbs the current progress into its offset, and the new slot starts at 0.
     * The animation starts only while the view is VISIBLE (0); otherwise only the offsets change.
     */
    public void startFade(Animation animation, int index) {
        float[] offsets = fadeOffsets;
        for (int i = 0; i < offsets.length; i++) {
            if (offsets[i] != -1.0F) {
                offsets[i] += fadeProgress;
            }
        }
        offsets[index] = 0.0F;
        if (getVisibility() == 0) {
            super.startAnimation(animation);
        }
    }

    protected float getStartY() {
        return COVER_PADDING_TOP + COVER_PADDING_BOTTOM;
    }

    public void startRectColorAnimation(long duration) {
        rectColorAnimation.setDuration(duration);
        startAnimation(rectColorAnimation);
    }

    /**
     * Pulses the main cover twice over 1200 ms as the offset goes 0, 5 dp, 0, 5 dp, 0. Each frame
     * moves the cover's left and top edges out by the offset and widens it by twice that, keeping
     * a 3:4 shape. For a 300 px view with 30 px (10 dp) margins and a 15 px offset: coverLeft 15,
     * width 270, height 360. At offset 0 it returns to 240 × 320.
     */
    public void startContinueReadGuide() {
        ValueAnimator animator = ValueAnimator.ofInt(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
        animator.setDuration(1200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                int width = BookImageView.this.getWidth();
                BookImageView.this.coverLeft = Util.dipToPixel2(APP.getAppContext(), 10) - offset;
                BookImageView.this.coverRight = BookImageView.this.coverLeft;
                BookImageView.this.coverTop = Util.dipToPixel2(APP.getAppContext(), 8) - offset;
                BookImageView.this.coverBottom = BookImageView.this.coverTop;
                int coverWidth = width - BookImageView.this.coverLeft - BookImageView.this.coverRight;
                int coverHeight = coverWidth * 4 / 3;
                BookCoverDrawable cover = BookImageView.this.mainCover;
                if (cover != null) {
                    cover.setCoverBounds(0, 0, coverWidth, coverHeight);
                }
                BookImageView.this.invalidateView();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the guide as shown only once it has finished.
                SPHelper.getInstance().setBoolean("sp_bookshelf_continue_read_guide", true);
            }
        });
        animator.start();
    }

    public ImageStatus getImageStatus() {
        return imageStatus;
    }

    public void startScaleMoveAnimation(long duration) {
        scaleMoveAnimation.setDuration(duration);
        startAnimation(scaleMoveAnimation);
    }

    public void increaseSelectedCount() {
        selectedCount++;
    }

    public void startPositionAnimation(long duration) {
        positionAnimation.setDuration(duration);
        startAnimation(positionAnimation);
    }

    /**
     * Builds the pressed filter once and reuses it. The colour matrix scales red, green and blue
     * by 0.8 with a small offset and leaves alpha unchanged.
     */
    protected final void initColorFilter() {
        if (pressedFilter != null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{0.8F, 0.0F, 0.0F, 0.0F, 0.7F, 0.0F, 0.8F, 0.0F, 0.0F, 0.7F, 0.0F, 0.0F, 0.8F, 0.0F, 0.7F,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        pressedFilter = new ColorMatrixColorFilter(matrix);
    }

    /**
     * Loads the colours, the background paint, and the shadow and folder bitmaps, and sizes the
     * edit hit area at 40 dp.
     */
    protected void init(Context context) {
        Resources resources = getResources();
        int folderBgColorId = R.color.bookview_folder_bg;
        folderBgColor = resources.getColor(folderBgColorId);
        folderBgColorEnd = getResources().getColor(folderBgColorId);
        bgRect = new RectF();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(folderBgColor);
        shaderLeft = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
        shaderRight = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
        shaderTop = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
        shaderBottom = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);
        folderBg = VolleyLoader.getInstance().get(context, R.drawable.book_folder_bg);
        shaderRect = new Rect();
        editRect = new Rect();
        editAreaSize = Util.dipToPixel(getResources(), 40);
        textPaint = new TextPaint();
        textPaint.setTextSize(Util.dipToPixel2(getContext(), 13));
        textPaint.setAntiAlias(true);
        // -16777216 is 0xFF000000, opaque black.
        textPaint.setColor(-16777216);
    }

    /**
     * Resizes each existing cover to the current static sizes on every measure: full book size for
     * the main cover, folder-item size for the corners.
     */
    protected void layoutCovers() {
        BookCoverDrawable main = this.mainCover;
        if (main != null) {
            main.setCoverBounds(0, 0, getBookWidth(), getBookHeight());
        }
        BookCoverDrawable topLeft = this.topLeftCover;
        if (topLeft != null) {
            topLeft.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
        }
        BookCoverDrawable topRight = this.topRightCover;
        if (topRight != null) {
            topRight.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
        }
        BookCoverDrawable bottomLeft = this.bottomLeftCover;
        if (bottomLeft != null) {
            bottomLeft.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
        }
        BookCoverDrawable bottomRight = this.bottomRightCover;
        if (bottomRight != null) {
            bottomRight.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
        }
    }

    /**
     * Three outcomes. A full list without the item drops its last book and puts the item first. A
     * list with room puts the item first without checking whether it is already present. A full
     * list that already holds it stays unchanged and returns false. With maxFolderCount 4 and [A,
     * B, C, D], adding E gives [E, A, B, C].
     */
    public boolean addBookToFront(BookShelfBook item) {
        if (bookList.size() == maxFolderCount && !bookList.contains(item)) {
            bookList.remove(maxFolderCount - 1);
            bookList.add(0, item);
            return true;
        }
        if (bookList.size() < maxFolderCount) {
            bookList.add(0, item);
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the check runs after layout, when the on-screen position is known. An exposure
        // counts only when the view is shown, has an item id, its top-left lies inside the screen,
        // and more than 5000 ms have passed since the last report. A re-attach 3 s after a report
        // is not reported, though the attach time is still updated.
        post(new Runnable() {
            @Override
            public void run() {
                if (BookImageView.this.isShown() && BookImageView.this.exposeEvent != null
                        && !TextUtils.isEmpty(BookImageView.this.exposeEvent.getItemId())) {
                    int[] location = new int[2];
                    BookImageView.this.getLocationOnScreen(location);
                    if (location[0] >= 0 && location[0] <= BehaviorLogger.getScreenWidth() && location[1] >= 0
                            && location[1] <= BehaviorLogger.getScreenHeight()) {
                        BookImageView.this.exposeEvent.setAttachToWindowTime(System.currentTimeMillis());
                        if (BookImageView.this.exposeEvent.getAttachToWindowTime()
                                - BookImageView.this.exposeEvent.getLastExposeTime() > 5000L) {
                            BookImageView.this.exposeEvent.setLastExposeTime(System.currentTimeMillis());
                            SensorsDataHelper.trackItemShow(BookImageView.this.exposeEvent.getItemId(),
                                    BookImageView.this.exposeEvent.getShowLocation(),
                                    BookImageView.this.exposeEvent.getItemType(),
                                    BookImageView.this.exposeEvent.getBookSource());
                            BookImageView.this.trackGetItem(BookImageView.this.exposeEvent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The edit hit rectangle is rebuilt each frame from the measured width: editAreaSize wide
        // at the right edge and ending at y = bookHeight. isInEditArea tests touches against it.
        Rect rect = editRect;
        if (rect != null) {
            int right = getMeasuredWidth() - coverPaddingRight;
            int size = this.editAreaSize;
            rect.set(right - size, bookHeight - topSpace - COVER_PADDING_TOP - size, getMeasuredWidth(), bookHeight);
        }
        // All drawing is shifted down by topOffset, which onMeasure sets to topSpace.
        canvas.translate(0.0F, getTopOffset());
        // Single cover: the animated background goes under the cover, and while scaling, the
        // scaled cover replaces both the normal cover and drawExtra. Folder: the background and
        // covers each switch between animated and static forms, then the selection badge and "+N"
        // badge go on top.
        if (!isFolder) {
            if (isRectAnimating) {
                drawAnimBackground(canvas);
            }
            if (isScaleAnimating) {
                drawScaleCover(canvas);
            } else {
                drawMainCover(canvas);
                drawExtra(canvas);
            }
        } else {
            if (isRectAnimating) {
                drawAnimBackground(canvas);
            } else {
                drawFolderBackground(canvas);
            }
            if (isFolderAnimating) {
                drawAnimCovers(canvas);
            } else {
                drawFolderCovers(canvas);
            }
            drawFolderBadge(canvas);
            drawNumberBadge(canvas);
        }
        drawSubtitleLabel(canvas);
        drawTitleLabel(canvas);
        // drawCallback receives state 1 after every frame, animation frames included.
        AnimationCallback callback = this.drawCallback;
        if (callback != null) {
            callback.onStateChanged(1);
        }
    }

    /**
     * Only the first measure with a nonzero width computes the shared sizes; the view's height
     * comes from computeViewHeight and its width from the spec. At 3 px per dp and a 300 px width,
     * the book is 240 × 320. The items width is 240 − 18 − 18 − 0 − 9 = 195, so each folder item
     * is (195 − 9) / 2 = 93 wide and 124 high, and folderScale is 93 / 240 = 0.3875.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (size > 0 && lastViewHeight == -1) {
            int width = size - coverPaddingLeft - coverPaddingRight;
            bookWidth = width;
            bookHeight = width * 4 / 3;
            int innerLeft = FOLDER_INNER_LEFT;
            int itemsWidth = width - innerLeft * 2 - FOLDER_INNER_RIGHT * 2 - FOLDER_EXTRA_H - FOLDER_ITEM_GAP;
            int margin = FOLDER_ITEM_MARGIN;
            folderItemHeight = (folderItemWidth = (itemsWidth - margin) >> 1) * 4 / 3;
            topOffset = topSpace;
            lastCenterY = centerY = getCenterY();
            halfViewWidth = size >> 1;
            folderScale = (float) folderItemWidth / bookWidth;
            lastViewHeight = viewHeight = computeViewHeight();
            viewWidth = size;
            bottomGap = getBottomGap();
            folderItemCenterX = coverPaddingLeft + innerLeft + margin + (folderItemWidth >> 1);
            lastFolderItemCenterY = folderItemCenterY = getFolderItemCenterY();
            touchBounds = new Rect(coverPaddingLeft, topSpace + COVER_PADDING_TOP, viewWidth - coverPaddingRight,
                    viewHeight - COVER_PADDING_BOTTOM);
            // Publishes the measured cover height and cell width to PluginRely's static fields.
            PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT = bookHeight;
            PluginRely.GRID_VIEW_IMAGE_WIDTH = viewWidth;
        } else {
            // Later measures, including those of views created after the first, recompute only
            // height-dependent values and touch bounds; a width change here does not resize the
            // covers.
            centerY = getCenterY();
            viewHeight = computeViewHeight();
            bottomGap = getBottomGap();
            folderItemCenterY = getFolderItemCenterY();
            touchBounds = new Rect(coverPaddingLeft, topSpace + COVER_PADDING_TOP, viewWidth - coverPaddingRight,
                    viewHeight - COVER_PADDING_BOTTOM);
        }
        layoutCovers();
        setMeasuredDimension(size, viewHeight);
    }

    /**
     * Returning false for ACTION_DOWN (0) outside the edit area leaves the rest of that gesture to
     * other views, so ACTION_UP (1) reaches this view only after a down inside the area. The click
     * then fires only if the up is also inside, a callback is set and itemKey is non-empty. Other
     * actions return the last down's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != 0) {
            if (action == 1 && isInEditArea((int) event.getX(), (int) event.getY()) && clickCallback != null
                    && !TextUtils.isEmpty(itemKey)) {
                clickCallback.onClick(itemKey);
            }
        } else {
            touchInEditArea = isInEditArea((int) event.getX(), (int) event.getY());
        }
        return touchInEditArea;
    }

    /**
     * Only folders in Edit or Selected state have an edit area; single covers always return false.
     */
    public boolean isInEditArea(int x, int y) {
        if (isFolder) {
            Rect rect = editRect;
            if (rect != null && this.imageStatus != ImageStatus.Normal && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends at the end, so the new book takes the next free corner; duplicates and a full list
     * are refused with false.
     */
    public boolean addBookIfRoom(BookShelfBook item) {
        if (bookList.size() < maxFolderCount && !bookList.contains(item)) {
            bookList.add(item);
            return true;
        }
        return false;
    }

    protected boolean isInTouchBounds(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return getTouchBounds().contains(x, y);
    }

    /**
     * Acts only when the parent is AbsViewGridBookShelf and this cell is the child at the parent's
     * recorded touch-down position; while the parent scrolls, the filter is cleared instead.
     * super.setPressed is called only on that path, so under any other parent this method does not
     * change the pressed state.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (getParent() != null && getParent() instanceof AbsViewGridBookShelf) {
            AbsViewGridBookShelf parent = (AbsViewGridBookShelf) getParent();
            BookCoverDrawable cover = this.mainCover;
            if (cover == null) {
                return;
            }
            if (parent.isScrolling) {
                cover.setColorFilter(null);
                return;
            }
            if (parent.touchDownPos != parent.indexOfChild(this) + parent.getFirstVisiblePosition()) {
                return;
            }
            if (isPressed() == pressed) {
                return;
            }
            if (pressed) {
                initColorFilter();
                this.mainCover.setColorFilter(pressedFilter);
            } else {
                this.mainCover.setColorFilter(null);
            }
            this.mainCover.setHighlighted(pressed);
            super.setPressed(pressed);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility change cancels the running view animation, stopping a fade or move
        // partway. INVISIBLE (4) pauses and VISIBLE (0) restarts the main cover's own animation,
        // while GONE (8) does neither; the colour filter is cleared whenever a main cover exists.
        if (getVisibility() != visibility) {
            clearAnimation();
        }
        BookCoverDrawable cover = this.mainCover;
        if (cover != null) {
            cover.setColorFilter(null);
            if (4 == visibility) {
                this.mainCover.pauseAnimation();
            } else if (visibility == 0) {
                this.mainCover.startAnimation();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Async load keyed by the cover URL and coverPath. A valid bitmap is applied, with a fade,
     * only when the response's cache key equals the coverPath of the book now at that slot, so a
     * reply for a book replaced since the request is dropped. An invalid bitmap leaves the cover
     * empty, except for id 0 with type 5, which gets the bundled epub cover. Errors are ignored.
     */
    protected void requestCover(final BookShelfBook item, final int index) {
        VolleyLoader loader = VolleyLoader.getInstance();
        String url = BookshelfSyncManager.buildCoverUrl(item.getType(), item.getId());
        String path = item.coverPath;
        ImageListener listener = new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (BitmapUtil.isInvalidBitmap(container.mBitmap)) {
                    if (item.getId() == 0 && item.getType() == 5) {
                        Bitmap bitmap = BitmapFactory.decodeResource(APP.getResources(),
                                R.drawable.ic_bookshelf_cover_epub);
                        BookImageView.this.setCoverBitmap(index, bitmap, false);
                    }
                    return;
                }
                BookShelfBook current;
                if (index == INDEX_MAIN) {
                    current = BookImageView.this.getBook(0);
                } else {
                    current = BookImageView.this.getBook(index);
                }
                if (container != null) {
                    String cacheKey = container.mCacheKey;
                    if (cacheKey != null && current != null && cacheKey.equals(current.coverPath)
                            && !BitmapUtil.isInvalidBitmap(container.mBitmap)) {
                        BookImageView.this.setCoverBitmap(index, container.mBitmap, true);
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {}
        };
        int width = bookWidth == -1 ? 0 : bookWidth;
        loader.get(this, url, path, listener, width, bookHeight == -1 ? 0 : bookHeight, index);
    }

    /**
     * Clears the books, corner covers, both labels and tween state. mainCover, the fade offsets
     * and the badge fields are kept. With the labels null, the label draws are skipped until
     * setTitleLabel or setSubtitleLabel runs again.
     */
    public void reset() {
        bookList.clear();
        topLeftCover = null;
        topRightCover = null;
        bottomLeftCover = null;
        bottomRightCover = null;
        titleLabel = null;
        subtitleLabel = null;
        rectLeft = 0.0F;
        rectRight = 0.0F;
        rectTop = 0.0F;
        rectBottom = 0.0F;
        startBgColor = curBgColor = folderBgColor;
        endBgColor = folderBgColorEnd;
        isMoving = false;
        isRectAnimating = false;
        imageStatus = ImageStatus.Normal;
    }

    public void invalidateView() {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Replaces the drawable for one slot with a new BookCoverDrawable. Corner slots use small mode
     * at folder-item size; the main slot is full size and is the only one given the read label. An
     * unknown index creates nothing.
     */
    protected void createCover(Context context, int index, String name, String filePath, Bitmap bitmap,
            BookDownloadInfo extra, boolean checked, boolean editable, byte downloadStatus, int bookType, int chapterIndex,
            int chapterCount, String extraInfo, boolean hasUpdate, boolean isPlaying, boolean showCornerMark,
            boolean inNoticeList, boolean recommended, boolean isVip, boolean isCartoon, boolean isSerialized,
            String readLabel, String tagText) {
        if (index == INDEX_TOP_LEFT) {
            BookCoverDrawable cover = new BookCoverDrawable(context, name, filePath, bitmap, extra, checked, editable,
                    downloadStatus, bookType, chapterIndex, chapterCount, extraInfo, showCornerMark, isMainLayout());
            topLeftCover = cover;
            cover.setSmallMode(true);
            topLeftCover.setInNoticeList(inNoticeList);
            topLeftCover.setVip(isVip);
            topLeftCover.setHasUpdate(hasUpdate);
            topLeftCover.setRecommend(recommended);
            topLeftCover.setCartoon(isCartoon);
            topLeftCover.setSerial(isSerialized);
            topLeftCover.setCoverBadgeText(tagText);
            topLeftCover.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
            topLeftCover.setPlaying(isPlaying, this);
        } else if (index == INDEX_TOP_RIGHT) {
            BookCoverDrawable cover = new BookCoverDrawable(context, name, filePath, bitmap, extra, checked, editable,
                    downloadStatus, bookType, chapterIndex, chapterCount, extraInfo, showCornerMark, isMainLayout());
            topRightCover = cover;
            cover.setSmallMode(true);
            topRightCover.setInNoticeList(inNoticeList);
            topRightCover.setVip(isVip);
            topRightCover.setHasUpdate(hasUpdate);
            topRightCover.setRecommend(recommended);
            topRightCover.setCartoon(isCartoon);
            topRightCover.setSerial(isSerialized);
            topRightCover.setCoverBadgeText(tagText);
            topRightCover.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
            topRightCover.setPlaying(isPlaying, this);
        } else if (index == INDEX_BOTTOM_LEFT) {
            BookCoverDrawable cover = new BookCoverDrawable(context, name, filePath, bitmap, extra, checked, editable,
                    downloadStatus, bookType, chapterIndex, chapterCount, extraInfo, showCornerMark, isMainLayout());
            bottomLeftCover = cover;
            cover.setSmallMode(true);
            bottomLeftCover.setInNoticeList(inNoticeList);
            bottomLeftCover.setVip(isVip);
            bottomLeftCover.setHasUpdate(hasUpdate);
            bottomLeftCover.setRecommend(recommended);
            bottomLeftCover.setCartoon(isCartoon);
            bottomLeftCover.setSerial(isSerialized);
            bottomLeftCover.setCoverBadgeText(tagText);
            bottomLeftCover.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
            bottomLeftCover.setPlaying(isPlaying, this);
        } else if (index == INDEX_BOTTOM_RIGHT) {
            BookCoverDrawable cover = new BookCoverDrawable(context, name, filePath, bitmap, extra, checked, editable,
                    downloadStatus, bookType, chapterIndex, chapterCount, extraInfo, showCornerMark, isMainLayout());
            bottomRightCover = cover;
            cover.setSmallMode(true);
            bottomRightCover.setInNoticeList(inNoticeList);
            bottomRightCover.setVip(isVip);
            bottomRightCover.setHasUpdate(hasUpdate);
            bottomRightCover.setRecommend(recommended);
            bottomRightCover.setCartoon(isCartoon);
            bottomRightCover.setSerial(isSerialized);
            bottomRightCover.setCoverBadgeText(tagText);
            bottomRightCover.setCoverBounds(0, 0, folderItemWidth, folderItemHeight);
            bottomRightCover.setPlaying(isPlaying, this);
        } else if (index == INDEX_MAIN) {
            this.mainCover = new BookCoverDrawable(context, name, filePath, bitmap, extra, checked, editable,
                    downloadStatus, bookType, chapterIndex, chapterCount, extraInfo, showCornerMark, isMainLayout());
            this.mainCover.setSmallMode(false);
            this.mainCover.setInNoticeList(inNoticeList);
            this.mainCover.setVip(isVip);
            this.mainCover.setHasUpdate(hasUpdate);
            this.mainCover.setRecommend(recommended);
            this.mainCover.setCartoon(isCartoon);
            this.mainCover.setSerial(isSerialized);
            this.mainCover.setCoverBadgeText(tagText);
            this.mainCover.setCoverBounds(0, 0, getBookWidth(), getBookHeight());
            this.mainCover.setPlaying(isPlaying, this);
            this.mainCover.setReadLabel(readLabel);
        }
    }

    /**
     * Pauses each existing cover's own animation; resetAllCovers starts them again.
     */
    public void pause() {
        BookCoverDrawable main = this.mainCover;
        if (main != null) {
            main.pauseAnimation();
        }
        BookCoverDrawable bottomLeft = this.bottomLeftCover;
        if (bottomLeft != null) {
            bottomLeft.pauseAnimation();
        }
        BookCoverDrawable bottomRight = this.bottomRightCover;
        if (bottomRight != null) {
            bottomRight.pauseAnimation();
        }
        BookCoverDrawable topLeft = this.topLeftCover;
        if (topLeft != null) {
            topLeft.pauseAnimation();
        }
        BookCoverDrawable topRight = this.topRightCover;
        if (topRight != null) {
            topRight.pauseAnimation();
        }
    }

    /**
     * Clamps at zero, so an extra deselect cannot drive the folder badge negative.
     */
    public void decreaseSelectedCount() {
        if (--selectedCount < 0) {
            selectedCount = 0;
        }
    }

    /**
     * Marks every slot as not fading and zeroes progress; covers keep whatever alpha they last
     * had.
     */
    public void resetFade() {
        float[] offsets = fadeOffsets;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = -1.0F;
        }
        fadeProgress = 0.0F;
    }

    /**
     * Translates first and then scales about the new origin, so the cover's top-left corner stays
     * at (scaleCurX, scaleCurY) while it shrinks.
     */
    protected void drawScaleCover(Canvas canvas) {
        if (mainCover != null) {
            canvas.save();
            canvas.translate(scaleCurX, scaleCurY);
            canvas.scale(curScale, curScale);
            mainCover.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawAnimTopLeft(Canvas canvas) {
        if (topLeftCover != null) {
            canvas.save();
            canvas.translate(topLeftX, topLeftY);
            topLeftCover.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Only creates the 200 ms ScaleAnimation and requests a redraw; drawNumberBadge or
     * drawStatusIcon starts and samples it during drawing. The end callback is posted rather than
     * run inline, so the next step begins outside the draw pass. Assigning the field drops any
     * scale still running.
     */
    public void startBadgeScale(float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha,
            final Runnable onEnd) {
        badgeScaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY);
        badgeScaleAnimation.setDuration(200L);
        badgeScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationEnd");
                BookImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.E("BookShelf", "animation Repeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationStart");
            }
        });
        invalidate();
    }

    /**
     * Same field setup as the one-argument constructor, including the -1 based rectangle and the
     * zero colours before init.
     */
    public BookImageView(Context context, AttributeSet set) {
        super(context, set);
        int left = coverPaddingLeft;
        rectStartLeft = left;
        int width = bookWidth;
        rectStartRight = left + width;
        int top = COVER_PADDING_TOP;
        rectStartTop = top;
        int height = bookHeight;
        rectStartBottom = top + height;
        rectEndLeft = 0.0F;
        rectEndRight = left + width + coverPaddingRight;
        rectEndTop = 0.0F;
        int bottom = COVER_PADDING_BOTTOM;
        rectEndBottom = height + top + bottom;
        rectLeft = 0.0F;
        rectRight = 0.0F;
        rectTop = 0.0F;
        rectBottom = 0.0F;
        int color = startBgColor = folderBgColor;
        endBgColor = folderBgColorEnd;
        curBgColor = color;
        transformation = new Transformation();
        positionAnimation = new PositionAnimation();
        scaleMoveAnimation = new ScaleMoveAnimation();
        rectColorAnimation = new RectColorAnimation();
        isFolder = false;
        coverLeft = coverPaddingLeft;
        coverRight = coverPaddingRight;
        coverTop = top;
        coverBottom = bottom;
        centerY = -1;
        bottomGap = -1;
        folderItemCenterY = -1;
        placeholder = null;
        selectedCount = 0;
        maskAlpha = 64;
        badgeScaleAnimation = null;
        bookList = new ArrayList<>();
        imageStatus = ImageStatus.Normal;
        titleLabel = new TextDrawable();
        subtitleLabel = new TextDrawable();
        touchInEditArea = false;
        fadeInAnimation = new FadeInAnimation();
        fadeOffsets = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
        init(context);
    }

    /**
     * Same field setup as the one-argument constructor, for inflation with a default style
     * attribute.
     */
    public BookImageView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        int left = coverPaddingLeft;
        rectStartLeft = left;
        int width = bookWidth;
        rectStartRight = left + width;
        int top = COVER_PADDING_TOP;
        rectStartTop = top;
        int height = bookHeight;
        rectStartBottom = top + height;
        rectEndLeft = 0.0F;
        rectEndRight = left + width + coverPaddingRight;
        rectEndTop = 0.0F;
        int bottom = COVER_PADDING_BOTTOM;
        rectEndBottom = height + top + bottom;
        rectLeft = 0.0F;
        rectRight = 0.0F;
        rectTop = 0.0F;
        rectBottom = 0.0F;
        int color = startBgColor = folderBgColor;
        endBgColor = folderBgColorEnd;
        curBgColor = color;
        transformation = new Transformation();
        positionAnimation = new PositionAnimation();
        scaleMoveAnimation = new ScaleMoveAnimation();
        rectColorAnimation = new RectColorAnimation();
        isFolder = false;
        coverLeft = coverPaddingLeft;
        coverRight = coverPaddingRight;
        coverTop = top;
        coverBottom = bottom;
        centerY = -1;
        bottomGap = -1;
        folderItemCenterY = -1;
        placeholder = null;
        selectedCount = 0;
        maskAlpha = 64;
        badgeScaleAnimation = null;
        bookList = new ArrayList<>();
        imageStatus = ImageStatus.Normal;
        titleLabel = new TextDrawable();
        subtitleLabel = new TextDrawable();
        touchInEditArea = false;
        fadeInAnimation = new FadeInAnimation();
        fadeOffsets = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
        init(context);
    }

    /**
     * Hook painted after the main cover when the cover is not scaling; empty here.
     */
    protected void drawExtra(Canvas canvas) {}

    protected void onEditFlagsChanged() {}

    /**
     * Returning false switches the subtitle height, title position, view height and corner mark to
     * the compact layout.
     */
    protected boolean isMainLayout() {
        return true;
    }

    /**
     * Returning true makes drawShadow paint the bottom strip whatever the theme.
     */
    protected boolean forceBottomShadow() {
        return false;
    }

    /**
     * Shared 500 ms fade. Each frame stores the interpolated time as fadeProgress and lets
     * updateFadeProgress apply it to every active slot. When it ends, each cover's own animation
     * is restarted through resetAllCovers.
     */
    private class FadeInAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            BookImageView view = BookImageView.this;
            view.fadeProgress = interpolatedTime;
            view.updateFadeProgress();
            BookImageView.this.invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(500L);
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    BookImageView.this.resetAllCovers();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
        }
    }

    /**
     * Tweens only the background rectangle and colour with accelerate-decelerate easing, reporting
     * 1 on start and 2 on end to stateCallback.
     */
    protected class RectColorAnimation extends Animation {
        public RectColorAnimation() {}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            BookImageView view = BookImageView.this;
            view.rectLeft = view.rectStartLeft + (view.rectEndLeft - view.rectStartLeft) * interpolatedTime;
            view.rectRight = view.rectStartRight + (view.rectEndRight - view.rectStartRight) * interpolatedTime;
            view.rectTop = view.rectStartTop + (view.rectEndTop - view.rectStartTop) * interpolatedTime;
            view.rectBottom = view.rectStartBottom + (view.rectEndBottom - view.rectStartBottom) * interpolatedTime;
            view.curBgColor = Util.getColor(interpolatedTime, view.startBgColor, view.endBgColor);
            ViewCompat.postInvalidateOnAnimation(BookImageView.this);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    BookAnimCallback callback = BookImageView.this.stateCallback;
                    if (callback != null) {
                        callback.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    BookAnimCallback callback = BookImageView.this.stateCallback;
                    if (callback != null) {
                        callback.onStateChanged(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Tweens cover position, scale, background rectangle and colour together with
     * accelerate-decelerate easing; start and end reach moveCallback as 1 and 2.
     */
    protected class ScaleMoveAnimation extends Animation {
        public ScaleMoveAnimation() {}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            BookImageView view = BookImageView.this;
            view.scaleCurX = view.scaleStartX + (view.scaleEndX - view.scaleStartX) * interpolatedTime;
            view.scaleCurY = view.scaleStartY + (view.scaleEndY - view.scaleStartY) * interpolatedTime;
            view.curScale = view.startScale + (view.endScale - view.startScale) * interpolatedTime;
            view.rectLeft = view.rectStartLeft + (view.rectEndLeft - view.rectStartLeft) * interpolatedTime;
            view.rectRight = view.rectStartRight + (view.rectEndRight - view.rectStartRight) * interpolatedTime;
            view.rectTop = view.rectStartTop + (view.rectEndTop - view.rectStartTop) * interpolatedTime;
            view.rectBottom = view.rectStartBottom + (view.rectEndBottom - view.rectStartBottom) * interpolatedTime;
            view.curBgColor = Util.getColor(interpolatedTime, view.startBgColor, view.endBgColor);
            view.invalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    MoveAnimCallback callback = BookImageView.this.moveCallback;
                    if (callback != null) {
                        callback.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    MoveAnimCallback callback = BookImageView.this.moveCallback;
                    if (callback != null) {
                        callback.onStateChanged(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Moves the four folder covers between the slots set by initFolderPositions while also
     * tweening the background; it reports start and end to moveCallback as 1 and 2.
     */
    protected class PositionAnimation extends Animation {
        public PositionAnimation() {}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            BookImageView view = BookImageView.this;
            view.topLeftX = view.topLeftStartX + (view.topLeftEndX - view.topLeftStartX) * interpolatedTime;
            view.topRightX = view.topRightStartX + (view.topRightEndX - view.topRightStartX) * interpolatedTime;
            view.bottomLeftX = view.bottomLeftStartX + (view.bottomLeftEndX - view.bottomLeftStartX) * interpolatedTime;
            view.bottomRightX = view.bottomRightStartX
                    + (view.bottomRightEndX - view.bottomRightStartX) * interpolatedTime;
            view.topLeftY = view.topLeftStartY + (view.topLeftEndY - view.topLeftStartY) * interpolatedTime;
            view.topRightY = view.topRightStartY + (view.topRightEndY - view.topRightStartY) * interpolatedTime;
            view.bottomLeftY = view.bottomLeftStartY + (view.bottomLeftEndY - view.bottomLeftStartY) * interpolatedTime;
            view.bottomRightY = view.bottomRightStartY
                    + (view.bottomRightEndY - view.bottomRightStartY) * interpolatedTime;
            view.rectLeft = view.rectStartLeft + (view.rectEndLeft - view.rectStartLeft) * interpolatedTime;
            view.rectRight = view.rectStartRight + (view.rectEndRight - view.rectStartRight) * interpolatedTime;
            view.rectTop = view.rectStartTop + (view.rectEndTop - view.rectStartTop) * interpolatedTime;
            view.rectBottom = view.rectStartBottom + (view.rectEndBottom - view.rectStartBottom) * interpolatedTime;
            view.curBgColor = Util.getColor(interpolatedTime, view.startBgColor, view.endBgColor);
            view.invalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    MoveAnimCallback callback = BookImageView.this.moveCallback;
                    if (callback != null) {
                        callback.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    MoveAnimCallback callback = BookImageView.this.moveCallback;
                    if (callback != null) {
                        callback.onStateChanged(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Normal hides the status icon and the folder edit area; Edit and Selected pick the icon state
     * and enable edit taps on folders.
     */
    public enum ImageStatus {
        Normal,
        Edit,
        Selected
    }
}
