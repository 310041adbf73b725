/*
 * Runs a task after a delay on the shared looper thread that HandlerThreadCache provides.
 */
package exposer.thread;

import android.os.Handler;

public class DelayedTaskRunner {
    public static void postDelayed2(final Runnable task, long delayMs) {
        new Handler(HandlerThreadCache.getLooper2()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught and printed, so one failing task cannot end the shared
                // looper thread.
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delayMs);
    }
}
