package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that does not ask its parents for a new layout on every progress update, so the
 * per-second progress of the listen player does not re-layout the whole page.
 */
public class NoRequestLayoutSeekBar extends SeekBar {

    private boolean mBlockLayout;

    public NoRequestLayoutSeekBar(Context context) {
        super(context);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Set only for this call; finally clears it even if super throws, so other layout requests
        // are never blocked.
        mBlockLayout = true;
        try {
            super.setProgress(progress);
        } finally {
            mBlockLayout = false;
        }
    }

    @Override
    public void requestLayout() {
        // Before the first layout (width 0) the request still goes through so the bar gets
        // measured. During progress updates it only redraws.
        if (mBlockLayout && getWidth() > 0) {
            invalidate();
            return;
        }
        super.requestLayout();
    }
}
