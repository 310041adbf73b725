package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * 书单详情的头图：背景为模糊后的封面（位置4），上面并排画出前几本书的封面（位置0-3）
 */
public class ViewHeadDetail extends View {

    private static final int MAX_COVERS = 4;
    private static final int BACKGROUND_INDEX = 4;

    // 头图的最大高度（不含状态栏）
    public float maxHeight;

    /**
     * Slots 0-3 hold covers and slot 4 (BACKGROUND_INDEX) the background, hence MAX_COVERS + 1.
     */
    private final Drawable[] drawables = new Drawable[MAX_COVERS + 1];
    private final String[] coverKeys = new String[MAX_COVERS];
    /**
     * Starts at four, so every slot is laid out until setCoverCount says otherwise.
     */
    private int coverCount = MAX_COVERS;
    private int statusBarHeight;

    public ViewHeadDetail(Context context) {
        this(context, null);
    }

    public ViewHeadDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHeadDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = Util.dipToPixel(context, 200);
    }

    /** 记录位置上期望的封面缓存路径，迟到的图片据此丢弃 */
    public void setCoverKey(int index, String key) {
        if (index >= 0 && index < MAX_COVERS) {
            coverKeys[index] = key;
        }
    }

    public String getCoverKey(int index) {
        return index >= 0 && index < MAX_COVERS ? coverKeys[index] : null;
    }

    /** 0-3为封面，4为背景 */
    public void setCoverDrawable(int index, Drawable drawable) {
        // Index 4 is accepted here although setCoverKey refuses it, because the background has no
        // key.
        if (index >= 0 && index <= BACKGROUND_INDEX) {
            drawables[index] = drawable;
            invalidate();
        }
    }

    public void resetCovers() {
        // Only covers and their keys are cleared; the background in slot 4 stays.
        for (int i = 0; i < MAX_COVERS; i++) {
            drawables[i] = null;
            coverKeys[i] = null;
        }
        invalidate();
    }

    public void setCoverCount(int count) {
        // Clamped to 0..4, e.g. 7 becomes 4 and -1 becomes 0.
        coverCount = Math.max(0, Math.min(count, MAX_COVERS));
        invalidate();
    }

    public void setStatusBarHeight(int height) {
        statusBarHeight = height;
        // The measured height includes the status bar, so a new layout is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) maxHeight + statusBarHeight;
        // An exact height from the parent wins over maxHeight plus the status bar.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Drawable background = drawables[BACKGROUND_INDEX];
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        // With a count of 0, only the background is drawn.
        if (coverCount == 0) {
            return;
        }
        // 封面在状态栏下方的区域内垂直居中，宽高比3:4，横向平均分布
        int areaHeight = height - statusBarHeight;
        // Example: areaHeight 400 gives covers 240 high and 180 wide, and top is statusBarHeight +
        // 80.
        int coverHeight = areaHeight * 3 / 5;
        int coverWidth = coverHeight * 3 / 4;
        // With width 1080 and four covers, gap = (1080 - 720) / 5 = 72. When the covers are wider
        // than the view, gap is 0 and they run past the right edge.
        int gap = Math.max(0, (width - coverWidth * coverCount) / (coverCount + 1));
        int top = statusBarHeight + (areaHeight - coverHeight) / 2;
        for (int i = 0; i < coverCount; i++) {
            Drawable cover = drawables[i];
            // A missing cover leaves its slot empty, and the other covers keep their places.
            if (cover == null) {
                continue;
            }
            int left = gap + i * (coverWidth + gap);
            cover.setBounds(left, top, left + coverWidth, top + coverHeight);
            cover.draw(canvas);
        }
    }
}
