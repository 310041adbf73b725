package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * Status button of a download row: shows the label of the download state (1 downloading, 2
 * paused, 3 waiting, 4 done, or a label set with {@link #setStatusText}) and, while downloading,
 * the percentage with the done part filled behind the text.
 */
public class UIDownloadStatusTextView extends TextView {

    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_DONE = 4;

    private final SparseArray<String> statusTexts = new SparseArray<>();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 matches no status, so no label is shown before the first setStatus.
     */
    private int status = -1;
    /** Done part in percent, 0 to 100. */
    private int progress;

    public UIDownloadStatusTextView(Context context) {
        super(context);
        init();
    }

    public UIDownloadStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIDownloadStatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressPaint.setColor(getResources().getColor(R.color.color_common_text_accent));
        // Must follow setColor, which replaces the alpha too. 0x33 is 51 of 255, a light fill.
        progressPaint.setAlpha(0x33);
    }

    /** The label shown for {@code status}, replacing the default one. */
    public void setStatusText(int status, String text) {
        statusTexts.put(status, text);
        // Otherwise the label is used the next time that status is set.
        if (this.status == status) {
            refreshText();
        }
    }

    /**
     * Shows {@code status}; {@code progress} is the done part from 0 to 1. {@code animate} is
     * accepted for the callers and not used: the fill follows the value at once.
     */
    public void setStatus(int status, double progress, boolean animate) {
        this.status = status;
        // Clamped, then rounded: 0.456 gives 46, 1.2 gives 100, and -0.1 gives 0.
        this.progress = (int) Math.round(Math.max(0, Math.min(1, progress)) * 100);
        refreshText();
        invalidate();
    }

    /** Same as {@link #setStatus}. */
    public void updateStatus(int status, double progress, boolean animate) {
        setStatus(status, progress, animate);
    }

    /** Sets the filled part in percent (0 to 100) without changing the label. */
    public void setProgress(int percent) {
        // Only the fill changes. A downloading label keeps its old percent until the next
        // setStatus.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    private void refreshText() {
        // A set label wins over the default, even over the percent while downloading.
        String text = statusTexts.get(status);
        if (text != null) {
            setText(text);
            return;
        }
        switch (status) {
            case STATUS_DOWNLOADING:
                setText(progress + "%");
                break;
            case STATUS_PAUSED:
                setText(R.string.download_state_pause);
                break;
            case STATUS_WAITING:
                setText(R.string.download_state_quenueing);
                break;
            case STATUS_DONE:
                setText(R.string.download_text_downloaded);
                break;
            // An unknown status leaves the current text as it is.
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No fill at 0 or 100. Drawn before super so the text lies on top; e.g. width 200 at 30
        // fills 60 px.
        if (progress > 0 && progress < 100) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
