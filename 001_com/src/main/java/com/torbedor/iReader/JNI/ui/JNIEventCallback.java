package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;

/**
 * Questions and notices of the layout engine to the reader screen: the ads and fee pages to place,
 * page changes, the idea counts for the info bar and the highlight's rectangle.
 */
public interface JNIEventCallback {

    /** Page events the engine reports through {@link #onPageEventChange}. */
    enum EventType {
        /**
         * value matches the ordinal; onPageEventChange takes eventType as a plain int, so compare
         * it with value.
         */
        EventTypeShow(0),
        EventTypeHide(1);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }


    /** An ad to place on a page; null for none. */
    JNIAdItem onLoadPageAdItem(int adCategory, int pageType, int fromPos, int totalLine, RectF textRect,
                               RectF reservedRect, int adType, boolean isCount);

    /** The patch pages (ads) to put after a page; null for none. */
    JNIAdItem[] onLoadPagePatchAdItem(int position, int chapterIndex, int pageIndex, int pageCount,
                                      boolean isPatchPage, boolean isPreload, boolean isChapterEnd);

    /** The fee page of a chapter that is not paid; null for none. */
    JNIHtmlItem onLoadFeeHtml(int chapIndex);

    /** The idea count text of the info bar for the page range. */
    String onLoadInformationIdeaCountEvent(int chapId, float startPageLocationY, int endPageIndex, float endPageLocationY);

    /** The engine draws a page that carries an ad; the view of the ad goes into the page view. */
    void onDrawPageAdItem(PageView pageView, JNIAdItem adItem);

    /**
     * eventType holds an EventType value: 0 when the page is shown, 1 when it is hidden. The other
     * arguments place that page in its chapter.
     */
    void onPageEventChange(int eventType, int chapterIndex, int catalogIndex, int pageIndex, int pageCount);

    void setHighlightRect(RectF rect);

    /** HTML for an ad area of a page (top / bottom rectangles); null for none. */
    JNIHtmlItem onLoadPageAdHtml(int offsetX, int width, RectF topRect, RectF bottomRect, int pageCounts, boolean plugin);

    /** HTML for a patch page after a chapter; null for none. */
    JNIHtmlItem onLoadPagePatchHtml(int top, int rightBottom, boolean textOrEpubChapterId, boolean cartoon);
}
