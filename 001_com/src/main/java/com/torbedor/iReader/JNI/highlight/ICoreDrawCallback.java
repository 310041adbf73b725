package com.torbedor.iReader.JNI.highlight;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Called by the engine while it draws a page, so the Java side can paint what the engine does not
 * know how to paint: highlight marks, the bookmark sign and idea counts.
 */
public interface ICoreDrawCallback {

    /** Paints a highlight of the given style over the rectangles of a page. */
    void onDrawHighlight(Canvas canvas, long id, int style, RectF[] rects);

    /** Paints the page's decorations (bookmark sign, idea counts) after the text. */
    void onDrawPageFinish(Canvas canvas, int pageIndex, String pageStart, String pageEnd);
}
