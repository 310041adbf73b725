/*
 * Runnable that first asks the handler to launch a check and then, if restart is set, queues
 * messages 0, 1 and 2, each after the interval configured for its code. It skips any code that
 * already has a message pending. Exceptions from the scheduling are logged and swallowed, but
 * launchCheck runs outside the try.
 */
package com.xiaomi.onetrack.storage2;

import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.util.OneTrackLogger;

public class StartTask implements Runnable {
    public final RetryHandler handler;
    public final boolean restart;

    public StartTask(RetryHandler handler, boolean restart) {
        this.handler = handler;
        this.restart = restart;
    }

    @Override
    public void run() {
        this.handler.launchCheck();
        StringBuilder stringBuilder;
        try {
            if (this.restart) {
                int[] mayRetryWhat = new int[]{0, 1, 2};
                int length = mayRetryWhat.length;
                for (int i = 0; i < length; i++) {
                    int what = mayRetryWhat[i];
                    int delay = Checks.getIntervalMillis(what);
                    // Unlike scheduleMessage, this does not look for a pending code 1000 check, so
                    // these codes are queued even during backoff.
                    if (!this.handler.hasMessages(what)) {
                        this.handler.sendEmptyMessageDelayed(what, delay);
                    }
                }
            }
        } catch (Exception e) {
            stringBuilder = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            OneTrackLogger.info(mimo_1011.s.s.s_2.d(new byte[]{}, ""), stringBuilder.append(e).toString());
        }
    }
}
