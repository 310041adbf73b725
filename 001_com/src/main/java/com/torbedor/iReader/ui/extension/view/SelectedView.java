package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * A cover tile of the cover picker: the cover bitmap scaled to the tile, over a plain default
 * background when that is on, the book name written on it when one is set (for covers that carry
 * no title), and a frame with a check mark while it is the chosen cover.
 * {@link #getDrawBitmap()} renders the tile without the selection marks, as the cover to save.
 */
public class SelectedView extends View {

    private static final int DEFAULT_BG = 0xFFE8E2D6;
    private static final int SELECTED_COLOR = 0xFFE8554D;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mDst = new Rect();
    private Bitmap mSrcBitmap;
    private String mFontText = "";
    private boolean mDrawDefaultBG = true;
    private boolean mSelected;

    public SelectedView(Context context) {
        super(context);
        init();
    }

    public SelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Util.dipToPixel2(13));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(Util.dipToPixel2(2));
        mFramePaint.setColor(SELECTED_COLOR);
    }

    public void enableDrawDefaultBG() {
        mDrawDefaultBG = true;
        invalidate();
    }

    public void disableDrawDefaultBG() {
        mDrawDefaultBG = false;
        invalidate();
    }

    /** The name written on the cover and its colour; an empty name writes nothing. */
    public void setFont(String text, int color) {
        // A null name is treated as empty. Colour 0 (transparent) becomes black.
        mFontText = text == null ? "" : text;
        mTextPaint.setColor(color == 0 ? Color.BLACK : color);
        invalidate();
    }

    public void changeSelectedStatus(boolean selected) {
        mSelected = selected;
        invalidate();
    }

    public void setSrcBitmap(Bitmap bitmap) {
        mSrcBitmap = bitmap;
        invalidate();
    }

    /** The tile as a cover, without the selection marks. */
    public Bitmap getDrawBitmap() {
        // Before layout, the size falls back to the source bitmap's size. null is returned when
        // neither gives a size.
        int w = getWidth() > 0 ? getWidth() : (mSrcBitmap != null ? mSrcBitmap.getWidth() : 0);
        int h = getHeight() > 0 ? getHeight() : (mSrcBitmap != null ? mSrcBitmap.getHeight() : 0);
        if (w <= 0 || h <= 0) {
            return null;
        }
        // A new bitmap is made on each call.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCover(new Canvas(bitmap), w, h);
        return bitmap;
    }

    private void drawCover(Canvas canvas, int w, int h) {
        // The background goes first so a source bitmap with transparency shows over it.
        if (mDrawDefaultBG) {
            canvas.drawColor(DEFAULT_BG);
        }
        if (mSrcBitmap != null && !mSrcBitmap.isRecycled()) {
            mDst.set(0, 0, w, h);
            // The source is stretched to the whole tile; its aspect ratio is not kept.
            canvas.drawBitmap(mSrcBitmap, null, mDst, mBitmapPaint);
        }
        if (!TextUtils.isEmpty(mFontText)) {
            float y = h / 3f;
            String text = mFontText;
            // Lines wrap at the tile width minus 12dp, never less than 1 px.
            int max = Math.max(1, w - Util.dipToPixel2(12));
            int count = mTextPaint.breakText(text, true, max, null);
            while (!TextUtils.isEmpty(text) && y < h) {
                canvas.drawText(text.substring(0, count), w / 2f, y, mTextPaint);
                text = text.substring(count);
                count = mTextPaint.breakText(text, true, max, null);
                y += mTextPaint.getTextSize() * 1.4f;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCover(canvas, getWidth(), getHeight());
        if (mSelected) {
            // The rectangle is inset by half the stroke so the whole frame lies inside the view.
            float half = mFramePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mFramePaint);
            // A 9dp-radius circle, 4dp in from the top-right corner, holds a white check mark.
            float r = Util.dipToPixel2(9);
            float cx = getWidth() - r - Util.dipToPixel2(4);
            float cy = r + Util.dipToPixel2(4);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(SELECTED_COLOR);
            canvas.drawCircle(cx, cy, r, fill);
            Paint check = new Paint(Paint.ANTI_ALIAS_FLAG);
            check.setColor(Color.WHITE);
            check.setStyle(Paint.Style.STROKE);
            check.setStrokeWidth(Util.dipToPixel2(2));
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, check);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, check);
        }
    }
}
