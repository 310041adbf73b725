package com.telrono.advlib.__remote__.ui.elements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The button of a download bar: starts, pauses or installs the ad's app, and shows how far its
 * download got.
 */
public class DownloadTrigger extends TextView implements IProgressIndicator {
    /** Whether a click during the download pauses it. */
    public boolean canPause;
    /** Whether a click first shows the download dialog. */
    private boolean showDialog = true;
    private ProgressIndicatorState state = ProgressIndicatorState.Ready;
    private float progress;

    public DownloadTrigger(Context context) {
        this(context, null);
    }

    public DownloadTrigger(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Starts in Ready at 0 so the button has its start label before any download.
        setProgressAndState(ProgressIndicatorState.Ready, 0);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public ProgressIndicatorState getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void setProgress(float progress) {
        // Keeps the current state; outside Downloading only the stored value changes, not the
        // text.
        setProgressAndState(state, progress);
    }

    @Override
    public void setProgressAndState(ProgressIndicatorState state, float progress) {
        // A null state falls back to Ready, so getState never returns null.
        this.state = state == null ? ProgressIndicatorState.Ready : state;
        // Clamped to 0..100: 150 shows "100%", -5 counts as 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
        switch (this.state) {
            case Downloading:
                // Truncated, not rounded: 42.9 shows "42%".
                setText((int) this.progress + "%");
                break;
            case Pause:
                setText("继续下载");
                break;
            case Failed:
                setText("重新下载");
                break;
            case Finished:
                setText("立即安装");
                break;
            case Installed:
                setText("立即打开");
                break;
            // Ready, and any state without its own case, shows the start label.
            default:
                setText("立即下载");
                break;
        }
    }
}
