package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * One page of the main view. Views of ads placed on the page are added to it; a video ad draws its
 * current frame through the callback.
 */
public class PageView extends FrameLayout {

    /** Draws the frame of a video ad into a page. */
    public interface AdPageVideoBitmapCallback {
        boolean drawVideoBitmap(Canvas canvas, int pageIndex);

        boolean isNeedDrawVideoBitmap(int pageIndex);
    }

    private final int mPageIndex;
    private AdPageVideoBitmapCallback mAdPageVideoBitmapCallback;

    public PageView(Context context, int pageIndex) {
        super(context);
        mPageIndex = pageIndex;
        setWillNotDraw(false);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        mAdPageVideoBitmapCallback = callback;
        // Redraws so the new callback takes effect at once.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The video frame is drawn after the children, so it lies over the ad views.
        super.dispatchDraw(canvas);
        // Read once, so a callback swapped during the draw is not seen half-way.
        AdPageVideoBitmapCallback callback = mAdPageVideoBitmapCallback;
        // The result of drawVideoBitmap is ignored.
        if (callback != null && callback.isNeedDrawVideoBitmap(mPageIndex)) {
            callback.drawVideoBitmap(canvas, mPageIndex);
        }
    }
}
