/*
 * Handler that runs batch uploads by message code and backs off while they are refused. Any code
 * other than 1000 calls processBatches with that code. Code 1000 is a backoff check that retries
 * processBatches(2) and reschedules itself with a growing delay until a batch is accepted. While a
 * check is pending, scheduleMessage queues nothing new. startTask and launchCheck pass tasks to
 * other executors, which call back into this handler.
 */
package com.xiaomi.onetrack.storage2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.async.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

public class RetryHandler extends Handler {
    private static final int FIVE_SECONDS_MS = 5000;
    private static final int FIFTEEN_SECONDS_MS = 15000;
    private static final int TWENTY_MINUTES_MS = 1200000;
    private final int MAX_DELAY;
    private static final String TAG = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    private final int base_delay = 10000;
    private final int check_what = 1000;
    /**
     * The current backoff delay in milliseconds, reset to 10000 on success and doubled on each
     * refused check.
     */
    private int delay = 10000;
    /**
     * A flag shared with tasks outside the class, which reach it through getRunning.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public RetryHandler(Looper looper) {
        super(looper);
        this.MAX_DELAY = 1200000;
    }

    public static AtomicBoolean getRunning(RetryHandler handler) {
        return handler.running;
    }

    /**
     * On refusal the delay doubles through 20000, 40000, 80000, 160000, 320000 and 640000; the
     * next value, 1280000, is clamped to 1200000, so from the seventh straight refusal each check
     * waits twenty minutes.
     */
    private void checkAndBackoff() {
        if (BatchUploader.getInstance().processBatches(2)) {
            this.delay = 10000;
            OneTrackLogger.info(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            return;
        }
        // Removing any pending check before sending a new one keeps at most one code 1000 message
        // queued.
        removeMessages(1000);
        this.delay *= 2;
        if (this.delay > 1200000) {
            this.delay = 1200000;
        }
        StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        sb.append(this.delay);
        OneTrackLogger.info(TAG, sb.toString());
        sendEmptyMessageDelayed(1000, this.delay);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Work runs only when tracking should happen, the network is up and Checks.isEnabled() is
        // false. Otherwise the three values are logged and the message is dropped without being
        // rescheduled.
        if (Checks.shouldTrack() && NetworkUtils.isNetworkConnected() && !Checks.isEnabled()) {
            StringBuilder sb;
            if (msg.what == 1000) {
                checkAndBackoff();
                return;
            }
            boolean allowed = BatchUploader.getInstance().processBatches(msg.what);
            sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            sb.append(allowed).append(mimo_1011.s.s.s_2.d(new byte[]{}, "")).append(msg.what);
            OneTrackLogger.info(TAG, sb.toString());
            if (!allowed) {
                OneTrackLogger.info(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                // A refused batch starts a check at the current delay unless one is already
                // pending, so repeated refusals do not stack checks.
                if (!hasMessages(1000)) {
                    sendEmptyMessageDelayed(1000, this.delay);
                    sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                    sb.append(this.delay);
                    OneTrackLogger.info(TAG, sb.toString());
                    return;
                }
                return;
            }
            return;
        }
        StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        sb.append(Checks.shouldTrack()).append(mimo_1011.s.s.s_2.d(new byte[]{}, "")).append(NetworkUtils.isNetworkConnected()).append(mimo_1011.s.s.s_2.d(new byte[]{}, "")).append(Checks.isEnabled());
        OneTrackLogger.info(TAG, sb.toString());
    }

    /**
     * With clear set, any pending message of the code is replaced and the new one is sent at once.
     * Without it, a pending one is kept, and otherwise the code waits its configured interval.
     */
    public void scheduleMessage(int what, boolean clear) {
        if (hasMessages(1000)) {
            StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            sb.append(what);
            OneTrackLogger.info(TAG, sb.toString());
            return;
        }
        if (clear) {
            removeMessages(what);
        }
        if (!hasMessages(what)) {
            long intervalMs;
            if (clear) {
                intervalMs = 0;
            } else {
                intervalMs = Checks.getIntervalMillis(what);
            }
            StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            sb.append(what).append(mimo_1011.s.s.s_2.d(new byte[]{}, "")).append(intervalMs);
            OneTrackLogger.info(TAG, sb.toString());
            sendDelayed(what, intervalMs);
        }
    }

    private void sendDelayed(int what, long delayMs) {
        // Removing first guarantees a single queued message per code even when called directly.
        removeMessages(what);
        StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        sb.append(what).append(mimo_1011.s.s.s_2.d(new byte[]{}, "")).append(delayMs);
        OneTrackLogger.info(TAG, sb.toString());
        sendEmptyMessageDelayed(what, delayMs);
    }

    public void startTask(boolean run) {
        AsyncRunner.post(new StartTask(this, run));
    }

    public void launchCheck() {
        TaskExecutor.post(new CheckTask(this));
    }
}
