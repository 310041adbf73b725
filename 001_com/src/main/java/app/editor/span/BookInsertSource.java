/*
 * Draws a fixed-size book card inside the editor: a shadow, a cover image or a placeholder
 * rectangle, a title that may be shortened, and an author line. The constructor computes all of
 * the layout once. It reads the cover from the image cache and, on a miss, fetches it
 * asynchronously, then notifies the listener so the host redraws. EditorSpan.draw positions the
 * canvas and records the bounds, then calls drawContent, which paints relative to the card's
 * top-left corner. getHorizontalPadding and getVerticalPadding tell the base class where to place
 * the close icon and its tap area.
 */
package app.editor.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotGridCalculator;

/**
 * 书籍Span块
 */
public class BookInsertSource extends EditorSpan {
    /**
     * 封面宽高
     */
    private static final int COVER_WIDTH = Util.dipToPixel2(33);
    private static final int COVER_HEIGHT = Util.dipToPixel2(44);
    /**
     * 顶部距离、少边距、大边距
     */
    private static final int PADDING_TOP = Util.dipToPixel2(12);
    private static final int PADDING_SMALL = Util.dipToPixel2(10);
    /**
     * PADDING_LARGE appears twice in the card height and once as the cover's vertical offset in
     * drawContent.
     */
    private static final int PADDING_LARGE = Util.dipToPixel2(10);
    /**
     * 封面过度宽高颜色左上右下间距
     */
    private static final int COVER_MARGIN = Util.dipToPixel2(6);
    /**
     * 标题、作者基线位置
     */
    private static final int TITLE_BASELINE = Util.dipToPixel2(16);
    /**
     * Both baselines are measured from the cover's top edge: the title sits 16dp below it and the
     * author 38dp below it, so both lie within the 44dp cover height.
     */
    private static final int AUTHOR_BASELINE = Util.dipToPixel2(38);
    /**
     * 高度
     */
    private int height;
    /**
     * 封面区
     */
    private RectF coverRect;
    /**
     * Cover x position, fixed in the constructor as PADDING_TOP + COVER_MARGIN, which is 12 + 6 =
     * 18dp.
     */
    private int coverLeft;
    private Bitmap coverBitmap;

    /**
     * Text x position: 18 + 33 (cover width) + 10 = 61dp, so text starts just right of the cover.
     */
    private int textLeft;
    /**
     * 标题
     */
    private String displayName;
    /**
     * The title as drawn: either the book name or a shortened form ending in "...". It stays null
     * when there is no book name, and drawContent then skips the title.
     */
    private Paint titlePaint;
    /**
     * 作者
     */
    private Paint authorPaint;
    /**
     * 背景色
     */
    private Paint backgroundPaint;
    private BookInsertInfo bookInfo;
    /**
     * 阴影
     */
    private Drawable shadowDrawable;

    /**
     * The EditorSpan constructor has already run updateOffset through getWidth, which here depends
     * only on screen width. The height is fixed at 2 × PADDING_LARGE + COVER_HEIGHT + 2 ×
     * COVER_MARGIN, which is 20 + 44 + 12 = 76dp.
     */
    public BookInsertSource(BookInsertInfo book) {
        bookInfo = book;
        coverRect = new RectF();
        //宽高
        height = PADDING_LARGE * 2 + COVER_HEIGHT + COVER_MARGIN * 2;

        // The shadow is stretched over the whole card. Its size is known at this point because
        // getWidth comes from the screen width rather than from any measurement.
        shadowDrawable = APP.getResources().getDrawable(R.drawable.zyeditor_span_book_shadow);
        shadowDrawable.setBounds(0, 0, getWidth(), getHeight());

        // A cover is loaded only when the book has a non-empty pic. Otherwise drawContent always
        // paints the placeholder rectangle.
        if (bookInfo != null && !StringUtil.isEmpty(bookInfo.pic)) {
            //封面
            String cacheKey = PluginRely.getDownloadFullIconPathHashCode(bookInfo.pic);
            // This is a synchronous cache lookup at cover size. A valid hit means no network
            // request is made.
            coverBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), cacheKey, COVER_WIDTH, COVER_HEIGHT);
            if (coverBitmap == null || coverBitmap.isRecycled()) {
                // On a miss the image is fetched asynchronously under the same cache key. Errors
                // are ignored, so the placeholder simply stays.
                VolleyLoader.getInstance().get(bookInfo.pic, cacheKey, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean firstFrame) {
                        // The bitmap is accepted only if it is live and its key matches the one
                        // requested. Any other response is ignored.
                        if (response.mBitmap != null && !response.mBitmap.isRecycled() &&
                                response.mCacheKey.equalsIgnoreCase(cacheKey)) {
                            coverBitmap = response.mBitmap;
                            if (listener != null) {
                                // The listener receives null instead of this span. The call still
                                // lets the host redraw the card with the new cover.
                                listener.onSpanChanged(null);
                            }
                        }
                    }
                }, COVER_WIDTH, COVER_HEIGHT);
            }
        }

        //背景
        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        backgroundPaint.setAntiAlias(true);
        //标题
        titlePaint = new Paint();
        titlePaint.setColor(APP.getResources().getColor(R.color.color_222222));
        titlePaint.setTextSize(Util.dipToPixel2(14));
        titlePaint.setFakeBoldText(true);
        titlePaint.setAntiAlias(true);
        //作者
        authorPaint = new Paint();
        authorPaint.setColor(APP.getResources().getColor(R.color.color_59222222));
        authorPaint.setTextSize(Util.dipToPixel2(10));
        authorPaint.setAntiAlias(true);

        // coverLeft and textLeft are fixed offsets, so drawContent needs no measuring.
        coverLeft = PADDING_TOP + COVER_MARGIN;
        textLeft = coverLeft + COVER_WIDTH + PADDING_SMALL;
        //标题过长时截断
        if (bookInfo != null && bookInfo.bookName != null) {
            displayName = bookInfo.bookName;
            // Three times the horizontal padding (3 × 9 = 27dp) is kept free on the right side of
            // the title area.
            int rollEditorOffset = getHorizontalPadding() * 3;
            int leftDisplayWidth = getWidth() - textLeft - rollEditorOffset;
            int currentTitleWidth = (int) titlePaint.measureText(bookInfo.bookName);
            if (currentTitleWidth > leftDisplayWidth) {
                // The number of characters that fit is estimated from the width of one wide
                // reference glyph. For example, 200px of space and a 14px glyph give count = 14.
                int count = leftDisplayWidth / (int) titlePaint.measureText("阅");
                if (bookInfo.bookName.length() > count) {
                    // The name is cut only when it has more than count characters, so with count =
                    // 14 a 20-character name becomes its first 14 characters plus "...". A name
                    // that is too wide but has 14 or fewer characters is kept whole.
                    displayName = bookInfo.bookName.substring(0, count) + "...";
                }
            }
        }
    }

    @Override
    public int getHorizontalPadding() {
        // This is 3 + 6 = 9dp. The base class uses it to inset the close icon from the right edge
        // and to size its tap area.
        return INNER_GAP + COVER_MARGIN;
    }

    @Override
    public int getVerticalPadding() {
        return INNER_GAP + COVER_MARGIN;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        // The card spans the screen minus 2 × (20 + 5) = 50dp. maxWidth is the screen minus 40dp
        // minus 1px, so updateOffset centers the card with about 5dp on each side.
        return EmotGridCalculator.getScreenWidth() - (EDGE_MARGIN + SMALL_MARGIN) * 2;
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        //阴影
        shadowDrawable.draw(canvas);
        //封面
        int coverTop = COVER_MARGIN;
        // The cover top is COVER_MARGIN + PADDING_LARGE = 16dp below the card top, which centers
        // the 44dp cover in the 76dp height.
        coverTop += PADDING_LARGE;
        coverRect.set(coverLeft, coverTop, coverLeft + COVER_WIDTH, coverTop + COVER_HEIGHT);
        // If the cover has not arrived yet or was recycled, the placeholder rectangle fills the
        // cover area instead.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            canvas.drawRect(coverLeft, coverTop, coverLeft + COVER_WIDTH, coverTop + COVER_HEIGHT, backgroundPaint);
        } else {
            // A null source rect draws the whole bitmap scaled into the 33×44dp cover rect.
            canvas.drawBitmap(coverBitmap, null, coverRect, paint);
        }
        // Without book info only the shadow and cover area are drawn.
        if (bookInfo != null) {
            //标题
            if (displayName != null) {
                canvas.drawText(displayName, textLeft, coverTop + TITLE_BASELINE, titlePaint);
            }
            //作者
            if (bookInfo.author != null) {
                canvas.drawText(bookInfo.author, textLeft, coverTop + AUTHOR_BASELINE, authorPaint);
            }
        }
    }


    /**
     * Returns the info given to the constructor, which may be null.
     */
    public BookInsertInfo getInsertInfo() {
        return bookInfo;
    }
}
