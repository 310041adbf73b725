/*
 * Replays entries that LogReporter.report parked in its LogBuffer before the flag
 * ApmDelegate.g_2.a.e was set. It copies and clears the buffer under a lock on its entries list,
 * then passes each entry back to report as a non-exception, so the entry takes the normal batching
 * path.
 */
package app.core.monitor.log.report.exception;

import com.bytedance.apm.internal.ApmDelegate;

import java.util.LinkedList;

public class FlushTask implements Runnable {
    public final LogBuffer buffer;

    public FlushTask(LogBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void run() {
        try {
            // While the flag is still false the buffer stays intact, and onTimeEvent posts another
            // FlushTask on its next tick.
            if (!ApmDelegate.g_2.a.e) {
                return;
            }
            LinkedList<LogEntry> tmp = new LinkedList<>();
            synchronized (buffer.entries) {
                tmp.addAll(buffer.entries);
                buffer.entries.clear();
            }
            while (!tmp.isEmpty()) {
                LogEntry it = tmp.poll();
                if (it != null) {
                    LogReporter.getInstance().report(it.tag, it.message, null, false);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
