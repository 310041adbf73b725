package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.UICore;

/**
 * The view the engine renders the book into. It shows the current page's bitmap and holds the
 * page views (current, previous, next) that ads are added to.
 */
public class MainView extends FrameLayout {

    private UICore mCore;
    /**
     * Index 0 to 2, matching the UICore render page constants given to getPageView.
     */
    private final PageView[] mPageViews = new PageView[3];

    public MainView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, and onDraw is what draws the page bitmap.
        setWillNotDraw(false);
        for (int i = 0; i < mPageViews.length; i++) {
            mPageViews[i] = new PageView(context, i);
            // Full-size page views are drawn after onDraw, so their ad views sit above the page
            // bitmap.
            addView(mPageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Links the view to the core that renders into it. */
    public void setMainView(UICore core) {
        mCore = core;
        invalidate();
    }

    /** The page view of UICore.RENDER_PAGE_CURT, _PREV or _NEXT. */
    public PageView getPageView(int page) {
        // Any index outside 0 to 2 gives null.
        return page >= 0 && page < mPageViews.length ? mPageViews[page] : null;
    }

    /** Called by the engine when a page has been rendered. */
    public void requestRender() {
        // postInvalidate rather than invalidate, so the engine may call this from any thread.
        postInvalidate();
    }

    /** The core is closing: the view lets go of it and of the ad views. */
    public void onClose() {
        mCore = null;
        for (PageView pageView : mPageViews) {
            // The page views themselves stay. Only their ad views are dropped.
            pageView.removeAllViews();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The core is read once, so a close between the check and the draw cannot null it.
        UICore core = mCore;
        if (core == null) {
            return;
        }
        Bitmap page = core.getCurtPageBitmap();
        // Drawing a recycled bitmap throws, so such a page is skipped.
        if (page != null && !page.isRecycled()) {
            canvas.drawBitmap(page, 0, 0, null);
        }
    }
}
