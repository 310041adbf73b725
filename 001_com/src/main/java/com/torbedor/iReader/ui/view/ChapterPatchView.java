package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view of a patch at a chapter's end (the comment or ad block the reader lays out after the
 * text). It holds the block's content view; the chapter-end provider caches one per patch index.
 */
public class ChapterPatchView extends FrameLayout {

    /**
     * Content is added by whoever builds the patch. Nothing is inflated here.
     */
    public ChapterPatchView(Context context) {
        super(context);
    }

    public ChapterPatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
