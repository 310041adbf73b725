package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.util.AttributeSet;

import com.telrono.advlib.__remote__.ui.elements.DownloadBarView;

/**
 * The download bar that JSON styles place (type "downloadbar").
 */
public class DownloadBar2 extends DownloadBarView {
    /**
     * JsonViewInflater builds it with this constructor; the AttributeSet one is for XML inflation.
     */
    public DownloadBar2(Context context) {
        super(context);
    }

    public DownloadBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
