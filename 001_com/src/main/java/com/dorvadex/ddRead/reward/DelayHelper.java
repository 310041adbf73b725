package com.dorvadex.ddRead.reward;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alimm.tanx.ui.ad.express.table.screen.TableScreenPortraitActivity;

/**
 * Shows the small close icon of a table-screen ad page a while after the page started, so a
 * viewer can always leave it.
 */
public class DelayHelper {

    /** How long after start the close icon appears. */
    public static final long CLOSE_ICON_DELAY_MS = 5000L;

    private final TableScreenPortraitActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable showCloseIcon = new Runnable() {
        @Override
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            ImageView close = TableScreenPortraitActivity.getForceCloseImage(activity);
            if (close != null) {
                close.setVisibility(View.VISIBLE);
            }
        }
    };

    public DelayHelper(TableScreenPortraitActivity activity) {
        this.activity = activity;
    }

    /** Starts once; later calls do nothing until {@link #cancel}. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(showCloseIcon, CLOSE_ICON_DELAY_MS);
    }

    public void cancel() {
        started = false;
        handler.removeCallbacks(showCloseIcon);
    }
}
