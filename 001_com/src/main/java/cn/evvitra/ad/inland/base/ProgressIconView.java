package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The spinners over an ad video: the loading one until the first frame shows, and the buffering
 * one while the video stalls.
 */
public class ProgressIconView extends FrameLayout {
    private final ProgressBar loadingView;
    private final ProgressBar progressView;

    public ProgressIconView(Context context) {
        super(context);
        loadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Both spinners are centered on top of each other. A new view shows loading, with
        // buffering hidden.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressView.setVisibility(View.GONE);
    }

    /** Shows or hides the buffering spinner. */
    public void setProgressShown(boolean shown) {
        progressView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the loading spinner. */
    public void setLoadingShown(boolean shown) {
        // Independent of the buffering spinner: showing one does not hide the other.
        loadingView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
