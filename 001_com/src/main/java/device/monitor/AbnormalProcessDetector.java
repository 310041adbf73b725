package device.monitor;

import android.os.Debug;

/**
 * Tells whether this process runs in an environment whose measurements count (a sample): not
 * under a debugger, which makes the CPU look slow.
 */
public class AbnormalProcessDetector {

    public final MonitorListener monitor;

    public AbnormalProcessDetector(MonitorListener monitor) {
        this.monitor = monitor;
    }

    public boolean isSampleEnvironment() {
        // Also false while the app waits for a debugger to attach at start-up.
        return !Debug.isDebuggerConnected() && !Debug.waitingForDebugger();
    }
}
