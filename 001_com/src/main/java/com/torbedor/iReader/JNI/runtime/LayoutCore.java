package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;

/**
 * The reader's core: the engine with its page view, layout settings, catalog, highlights,
 * search and the patch pages (ads, fee pages) between chapters. The reader screen builds one per
 * open book; its events go to the handler and to the event callback set here.
 */
public class LayoutCore extends UICore {

    public LayoutCore(JNIHandler handler) {
        super(handler);
    }

    /** Reads the properties of a book file without opening it; null when the file is not a book. */
    public static native Book_Property getFileBookProperty(String path);

    /**
     * Each native method is bound to the library by its class, name and parameter types. Renaming,
     * moving or retyping one makes its calls fail with UnsatisfiedLinkError.
     */
    public native Book_Property getBookProperty();

    public native void setEventCallback(JNIEventCallback callback);

    public native void setAdItemCallback(JNIAdItemCallback callback);

    /** Turns on the simplified/traditional conversion of the text. */
    public native void enableDeJian();

    public native int getLanguageMode();

    public native void setIsMainTextUseSystemFont(boolean useSystemFont);

    public native void setNetMaxChapterIndex(int chapterCount);

    public native String[] getUnSupportFonts();

    public native void setGalleryIndex(int galleryIndex, int pageIndex);

    // ---- catalog ---------------------------------------------------------------------------

    public native void clearCatalogList();

    public native void addCatalogStart(int bookPageIndex, int pageCount);

    /**
     * The parameters are an EBK3ChapterItem's data one by one: mName, mWordCount, getChapIndex(),
     * getEditVersion() and isDeleted().
     */
    public native void addCatalogItem(String name, int wordCount, int chapterIndex, int editVersion, boolean deleted);

    /**
     * files, words and sizes hold a SerialEpubChapterItem's ";"-separated entries, one element per
     * file, in the same order. With files "a;b" and words "120;80", files has 2 elements and words
     * is {120, 80}.
     */
    public native void addCatalogData(int chapterIndex, int level, String[] files, int[] words, int[] sizes);

    public native void addCatalogOver();

    public native boolean isTempChapterCur();

    public native int getNextChapterIndex(int chapterIndex, boolean skipMissing);

    public native String getChapterNameByPageIndex(int pageIndex);

    public native String getChapterNameByPercent(float percent);

    // ---- pages -----------------------------------------------------------------------------

    public native int getBookPageCount();

    public native int getPageIndexCur();

    public native boolean hasPrevPage();

    public native boolean isDividePageFinished();

    public native boolean isChapTailPageCur();

    public native boolean isChapterLastPageCur(boolean countPatchPage);

    public native int getcurrentEffectMode();

    public native void setForceFullscreenBgContainLayout(boolean contain);

    // ---- paragraphs, highlights and search ---------------------------------------------------

    public native boolean highlightParagraph(int paragraphId);

    public native String getParagraphPosition(int paragraphId, boolean start);

    public native String getParagraphContent(int paragraphId);

    public native String getHighlightContentContainLineBreak(int maxLength, int flags);

    public native boolean isHighlightOverlap(int type);

    public native void setEnableHighlight(boolean enable);

    public native void enterSearchHighlight(String keywords);

    public native void exitSearchHighlight();

    /** Start positions of the keywords in the book, at most max of them. */
    public native String[] searchKeyword(String keywords, int max);

    /** The part of the fee/ad page's HTML that fits above renderHeight. */
    public native String extractHtmlContentAbove(JNIHtmlItem item, int renderHeight);

    public native String extractHtmlContentAboveNew(JNIHtmlItem item, int renderHeight);

    // ---- configuration -----------------------------------------------------------------------

    public native void setConfigEffectMode(int mode);

    public native void setConfigEnableFlag(int flags);

    public native void setConfigEnableKeyTouchEvent(boolean enable);

    public native void setConfigFontColor(int color);

    public native void setConfigFontFamily(String family);

    public native void setConfigFontEnFamily(String family);

    public native void setConfigDefFontSize(int size);

    public native void setConfigFontSize(int size);

    public native void setConfigInfobarFontSize(int size);

    /**
     * The header's height comes first, then the footer's.
     */
    public native void setConfigInfobarH(int headerHeight, int footerHeight);

    public native void setConfigLineSpacePer(float percent);

    public native void setConfigLineSpaceInnerPer(float percent);

    public native void setConfigSectSpacePer(float percent);

    public native void setConfigSectSpaceInnerPer(float percent);

    public native void setConfigLanguage(int language);

    public native void setConfigIsVerticalLayout(boolean vertical);

    public native void setConfigActiveImageBorder(float border);

    /**
     * The order is left, top, right, bottom.
     */
    public native void setConfigMargin(int left, int top, int right, int bottom);

    /**
     * The same order as setConfigMargin.
     */
    public native void setConfigPadding(int left, int top, int right, int bottom);

    public native void setConfigMiddleRidge(int width);

    public native void setConfigLowMemory(boolean lowMemory);

    public native void setConfigScrollMode(int mode);

    public native void setConfigPageTurnCoverShadowParams(int startColor, int endColor, float width);

    public native void setConfigPageTurn3DShadowParams(int startColor, int endColor, int width, float alpha);

    public native void setTitleHAlign(int align);

    public native void setTitleTopMargin(int unit, float margin);

    public native void setTitleBottomMargin(int unit, float margin);

    public native void setTouchMinMoveDistance(int distance);

    public native void setEnableAdMode(boolean enable);

    public native void setEnableAdInTTSMode(boolean enable);

    public native void setEnableTTSPatchPageShow(boolean enable);

    public native void setEnableDrawAnotherTriggerRect(boolean enable);

    public native void setEnableSerialFullProgress(boolean enable);
}
