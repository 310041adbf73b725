package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.vellelor.iReaderFree.R;

/**
 * The round-cornered status button of a font row: the download state with its percentage, and for
 * a downloaded font that is in use, "in use" instead of "downloaded".
 */
public class UIDownloadRoundCornerTextView extends UIDownloadStatusTextView {

    public UIDownloadRoundCornerTextView(Context context) {
        super(context);
    }

    public UIDownloadRoundCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDownloadRoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** {@code percent} is the done part from 0 to 100. */
    public void setDownloadStatus(int status, int percent, boolean inUse) {
        // The done label is set on every call so it follows the current inUse.
        setStatusText(STATUS_DONE, inUse ? getResources().getString(R.string.download_text_in_use)
                : getResources().getString(R.string.download_text_downloaded));
        // Scaled to 0..1 for setStatus, which turns it back into a percent: 45 becomes 0.45, then
        // 45 again.
        setStatus(status, percent / 100.0, false);
    }
}
