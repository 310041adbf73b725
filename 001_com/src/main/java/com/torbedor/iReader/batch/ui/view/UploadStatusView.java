package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The status mark of an entry of the Wi-Fi transfer list: 1 transferring, 4 failed, 5 done, other
 * values waiting. It draws like the downloading status (running, failed, waiting); a finished
 * transfer shows no mark.
 */
public class UploadStatusView extends DownloadingStatusView {

    public UploadStatusView(Context context) {
        this(context, null);
    }

    public UploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setStatus(int uploadStatus) {
        // INVISIBLE rather than GONE, so a finished entry keeps its space in the row.
        setVisibility(uploadStatus == 5 ? INVISIBLE : VISIBLE);
        switch (uploadStatus) {
            case 1:
                super.setStatus(STYLE_RUNNING);
                break;
            case 4:
                super.setStatus(STYLE_ERROR);
                break;
            // Every other value, 5 included, maps to waiting; the paused style is never used here.
            default:
                super.setStatus(STYLE_WAITING);
                break;
        }
    }
}
