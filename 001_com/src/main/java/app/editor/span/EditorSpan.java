/*
 * Base ReplacementSpan for editor blocks. Each span claims the full available line width and a
 * line height derived from its own height. draw then positions the canvas, records where the span
 * was drawn, lets the subclass paint its content, and overlays a close icon and an optional
 * highlight. Subclasses supply the size and padding. Hit testing in handleTap and isOnCloseIcon
 * depends on the bounds from the most recent draw, and every change reaches the host through
 * SpanListener.
 */
package app.editor.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotGridCalculator;

/**
 * Span基类
 */
public abstract class EditorSpan extends ReplacementSpan {

    /**
     * Span上下偏移量，解决默认的ascent和descent不满足的问题，这样上下都有空隙，避免过大，Span紧贴在一起
     */
    private static final int TOP_OFFSET = Util.dipToPixel2(6);
    /**
     * getSize sets the line's ascent to −(height / 2 + 6dp) and descent to height / 2 + 2dp. For
     * example, a 76dp span gets a 84dp line, leaving 8dp of space.
     */
    private static final int BOTTOM_OFFSET = Util.dipToPixel2(4);

    /**
     * 与屏幕边缘间距、Span内部间距、与屏幕边缘小间距
     */
    protected static final int EDGE_MARGIN = Util.dipToPixel2(20);
    protected static final int INNER_GAP = Util.dipToPixel2(3);
    /**
     * Subclasses use these spacings to compute their widths and their margins from the screen
     * edge.
     */
    protected static final int SMALL_MARGIN = Util.dipToPixel2(5);

    /**
     * span的边界信息
     */
    protected Rect bounds;

    /**
     * Span能显示的最大宽度
     */
    public int maxWidth;
    /**
     * Span水平空间绘制区域偏移值，最小为0，处理Span被放大绘制
     */
    private int offsetX;
    /**
     * TextLine中所有Span中最大字体高度。
     */
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Span监听
     */
    protected SpanListener listener;

    /**
     * 选中状态
     */
    private boolean highlighted;

    /**
     * Paints a translucent overlay across the whole span when it is highlighted.
     */
    private Paint outlinePaint;

    /**
     * 关闭图标
     */
    private Bitmap closeIcon;


    public EditorSpan() {
        // The usable width is the screen minus 20dp on each side, minus 1px. The updateOffset call
        // after this line runs before subclass fields are initialized, so a subclass may need to
        // call it again once its size is known.
        maxWidth = EmotGridCalculator.getScreenWidth() - EDGE_MARGIN * 2 - 1;

        //offsetX = 0 or (maxWidth - width) / 2
        updateOffset();

        bounds = new Rect();

        //选中状态，蓝色透明边框
        outlinePaint = new Paint();
        // If the close icon is null or recycled, it is neither drawn nor hit-tested.
        outlinePaint.setColor(APP.getResources().getColor(R.color.color_264a90e2));

        //关闭图标
        closeIcon = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.zyeditor_span_close);
    }

    /**
     * @param text The text containing this span
     * @param start The start offset of this span in text
     * @param end The end offset of this span in text
     * @param cx The left position of Canvas to draw this span
     * @param y The text line's baseline y position
     * @param paint The paint used for drawing this span
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float cx, int top, int y, int bottom, @NonNull Paint paint) {
        /**
         * 没有FontMetrics，没有y值作为Canvas偏移，值出现异常
         */
        if (fontMetrics == null) {
            // Normally getSize has already captured these metrics. This line covers a draw that
            // happens without a prior getSize.
            fontMetrics = paint.getFontMetricsInt();
        }
        //可能会小于top
        int translateY = y + fontMetrics.descent - getHeight();
        //不能小于top
        if (translateY < top) {
            // Aligns the span's bottom with the paint's descent below the baseline, but never
            // above the line top. For example, y = 100, descent = 4 and height = 76 give 28. With
            // top = 40 this becomes 40, and then 46 after TOP_OFFSET.
            translateY = top;
        }
        //预留顶部偏移量
        translateY = translateY + TOP_OFFSET;

        /**
         * 偏移量修正，Span放大后，y为行基线
         */
        canvas.save();
        // offsetX centers a span narrower than maxWidth within the line.
        canvas.translate(offsetX + cx, translateY);

        // These bounds, in the text layout's coordinates, are read later by isCloseHit and by
        // subclasses for tap handling.
        bounds.left = (int) (offsetX + cx);
        bounds.top = translateY;
        bounds.right = bounds.left + getWidth();
        bounds.bottom = bounds.top + getHeight();

        //绘制子类实现Span内容
        drawContent(canvas, text, start, end, cx, top, y, bottom, paint);

        //绘制关闭X
        if (closeIcon != null && !closeIcon.isRecycled()) {
            // The close icon is inset from the top-right corner by the subclass padding and drawn
            // in local coordinates.
            canvas.drawBitmap(closeIcon, getWidth() - getHorizontalPadding() - closeIcon.getWidth(), getVerticalPadding(), paint);
        }

        //绘制选中
        if (highlighted) {
            // The highlight is drawn last so that it covers the content and the close icon.
            canvas.drawRect(0, 0, getWidth(), getHeight(), outlinePaint);
        }
        canvas.restore();
    }

    /**
     * 改变Span块大小边框，绘制在Canvas上的大小也会改变 { {@link #draw(Canvas, CharSequence, int, int, float, int, int, int, Paint)} }
     *
     * @param fm 输入继承自Paint的fm
     * @return Span在父TextLine中的宽度
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        // Saves the paint's own metrics for draw. The fm passed in is overwritten so the line
        // height depends only on getHeight.
        fontMetrics = paint.getFontMetricsInt();

        if (fm != null) {
            //设置固定高度
            fm.top = fm.ascent = -(getHeight() / 2 + TOP_OFFSET);
            fm.bottom = fm.descent = getHeight() / 2 + TOP_OFFSET - BOTTOM_OFFSET;
        }

        // Always claims maxWidth, so each span fills its line whatever its drawn width.
        return maxWidth;
    }

    /**
     * 通过onSpanChanged刷新界面
     */
    public interface SpanListener {
        void onSpanChanged(EditorSpan span);

        void onCloseClick(EditorSpan span);
    }

    /**
     * 修正宽高在最大允许宽度后，水平的绘制偏移，默认不修正
     */
    public void updateOffset() {
        // For example, maxWidth 279 and width 100 give offsetX 89. A span wider than maxWidth gets
        // 0.
        offsetX = 0;
        if (maxWidth > getWidth()) {
            offsetX = (maxWidth - getWidth()) / 2;
        }
    }

    /**
     * 子类实现content绘制接口
     */
    public abstract void drawContent(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float cx, int top, int y, int bottom, @NonNull Paint paint);

    /**
     * @return Span放大后，Span空间对应的宽度值，即Span宽
     */
    public abstract int getWidth();

    /**
     * @return Span放大后，Span空间对应的高度值，即Span高
     */
    public abstract int getHeight();

    /**
     * 为Span绘制，预留横向绘制空间，左右空间一样，防止文字或图片挤在一起
     *
     * @return 针对子类Span，在实际绘制Span宽高上添加横向padding，防止在横向文字粘贴
     */
    public abstract int getHorizontalPadding();

    /**
     * 为Span绘制，预留纵向绘制空间，上下空间一样，防止文字或图片相互重叠
     *
     * @return 针对子类Span，在实际绘制Span宽高上添加纵向padding，防止在纵向文字重影
     */
    public abstract int getVerticalPadding();

    /**
     * 判断坐标是否在关闭图标区域
     */
    private boolean isCloseHit(int x, int y) {
        // The hit area is wider and taller than the icon by twice the padding. It is anchored at
        // the top-right of the last drawn bounds, using strict inequalities.
        if (closeIcon != null && x > bounds.right - getHorizontalPadding() * 2 - closeIcon.getWidth() && x < bounds.right &&
                y > bounds.top && y < bounds.top + getVerticalPadding() * 2 + closeIcon.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否触发span的点击事件
     */
    public boolean handleTap(int x, int y) {
        // Without a listener, close taps are not handled.
        if (listener != null && isCloseHit(x, y)) {
            listener.onCloseClick(this);

            return true;
        }

        return false;
    }

    /**
     * 判断删除图标是否被点中
     *
     * @param x 触摸点的x坐标
     * @param y 触摸点的y坐标
     * @return true选中
     */
    public boolean isOnCloseIcon(int x, int y) {
        // Reports a hit only when a listener exists to act on it.
        if (listener != null) {
            return isCloseHit(x, y);
        }

        return false;
    }

    public void setListener(SpanListener listener) {
        this.listener = listener;
    }

    /**
     * 通知刷新界面
     *
     * @param highlighted 选中状态
     */
    public void setHighlighted(boolean highlighted) {
        // The listener is notified only when the value actually changes.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            if (listener != null) {
                listener.onSpanChanged(this);
            }
        }
    }
}
