package com.torbedor.iReader.JNI.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;

import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * Paints, for the engine, what lies over the text: the highlights (underlines in their color, the
 * selection in the select color) and the bookmark sign of a page that holds a bookmark.
 */
public class HighLighter implements ICoreDrawCallback {

    /** How text is being selected: by word, by line, or a whole paragraph. */
    public enum SelectMode {
        word,
        line,
        paragraph
    }

    /** Share of lightness used for highlight colors, set from the theme's colors. */
    private static float sColorLightPercent;

    private final Handler mHandler;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LayoutCore mCore;
    private boolean mIsVertical;
    private boolean mNightMode;
    /**
     * The alpha byte 0x66 is 102 of 255, about 40% opaque, so the text shows through the
     * selection.
     */
    private int mSelectColor = 0x66FF7200;
    private int mPageWidth;
    private int mPageHeight;
    private String mBookId;
    private ArrayList<BookMark> mBookMarks;
    private IdeaManager mIdeaManager;
    private ParagraphExpressionManager mExpressionManager;
    private JNIEventCallback mInsertAdListener;
    private Bitmap mPicture;

    public HighLighter(Handler handler) {
        mHandler = handler;
    }

    /**
     * The value is static, so it changes the night colors of every HighLighter at once.
     */
    public static void setColorLightPercent(float percent) {
        sColorLightPercent = percent;
    }

    public void setCore(LayoutCore core) {
        mCore = core;
    }

    public void setIsVertical(boolean vertical) {
        mIsVertical = vertical;
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    public void setSelectColor(int color) {
        mSelectColor = color;
    }

    public void setCurrentWidth(int width, int height) {
        mPageWidth = width;
        mPageHeight = height;
    }

    public void setBookID(String bookId) {
        mBookId = bookId;
    }

    public void setBookMarks(ArrayList<BookMark> bookMarks) {
        mBookMarks = bookMarks;
    }

    /** The marks drawn on the pages; the list is kept, so removing from it removes the signs. */
    public ArrayList<BookMark> getBookMarks() {
        // On the first call it creates and keeps an empty list. Marks that callers add to it are
        // then drawn.
        if (mBookMarks == null) {
            mBookMarks = new ArrayList<>();
        }
        return mBookMarks;
    }

    /** A mark lies on the current page (its sign is drawn there). */
    public boolean currPageIsHasBookMark() {
        if (mCore == null || mBookMarks == null) {
            return false;
        }
        for (BookMark mark : mBookMarks) {
            if (mark != null && mCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    public void setIdeaManager(IdeaManager ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setExpressionManager(ParagraphExpressionManager expressionManager) {
        mExpressionManager = expressionManager;
    }

    public void setInsertAdListener(JNIEventCallback listener) {
        mInsertAdListener = listener;
    }

    /** The color a highlight of the given style is painted in, dimmed at night. */
    private int colorOf(int style) {
        // Style 0 is the selection. Any other style is taken as the ARGB color itself.
        int color = style == 0 ? mSelectColor : style;
        if (mNightMode) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // At night the brightness is cut by the light share, but never below 0.1, while hue,
            // saturation and alpha stay. With a share of 0.6, brightness 1.0 becomes 0.4 and 0.2
            // becomes 0.1.
            hsv[2] = Math.max(0.1f, hsv[2] * (1 - sColorLightPercent));
            color = Color.HSVToColor(Color.alpha(color), hsv);
        }
        return color;
    }

    @Override
    public void onDrawHighlight(Canvas canvas, long id, int style, RectF[] rects) {
        if (canvas == null || rects == null) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(colorOf(style));
        // Each highlight is a 2-pixel line, not a filled box. It runs along the right edge in
        // vertical layout and along the bottom edge otherwise.
        float thickness = 2f;
        for (RectF rect : rects) {
            if (rect == null) {
                continue;
            }
            if (mIsVertical) {
                canvas.drawRect(rect.right - thickness, rect.top, rect.right, rect.bottom, mPaint);
            } else {
                canvas.drawRect(rect.left, rect.bottom - thickness, rect.right, rect.bottom, mPaint);
            }
        }
    }

    @Override
    public void onDrawPageFinish(Canvas canvas, int pageIndex, String pageStart, String pageEnd) {
        // No sign is drawn until setCurrentWidth has given a page width.
        if (canvas == null || mCore == null || mBookMarks == null || mPageWidth <= 0) {
            return;
        }
        for (BookMark mark : mBookMarks) {
            if (mark != null && mCore.isPositionInCurPage(mark.mPositon)) {
                drawBookMarkSign(canvas);
                // One sign per page, however many marks fall on it.
                return;
            }
        }
    }

    private void drawBookMarkSign(Canvas canvas) {
        // On a 1080-wide page the sign is 45 wide and 90 tall, from x 990 to 1035, so its right
        // side is 45 from the page's edge.
        float w = mPageWidth / 24f;
        float left = mPageWidth - w * 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mNightMode ? 0xFF8A3A00 : 0xFFFF7200);
        canvas.drawRect(left, 0, left + w, w * 2, mPaint);
    }

    /** Drops the cached picture of the current marks. */
    public void clearPicture() {
        if (mPicture != null) {
            // Recycled before the reference is dropped, so its pixel memory is freed now and not
            // at garbage collection.
            mPicture.recycle();
            mPicture = null;
        }
    }

    public void recycle() {
        // After this no bookmark sign is drawn until setCore and setBookMarks are called again.
        clearPicture();
        mCore = null;
        mBookMarks = null;
        mIdeaManager = null;
        mExpressionManager = null;
        mInsertAdListener = null;
    }
}
