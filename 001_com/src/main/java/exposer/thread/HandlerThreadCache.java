/*
 * Keeps one started HandlerThread per name in a static map, so callers share a background looper.
 * A thread whose looper is gone is replaced on the next request, and getLooper2 always asks for
 * the same fixed name.
 */
package exposer.thread;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

public final class HandlerThreadCache {
    private static final HashMap<String, HandlerThread> threadMap = new HashMap();

    private static HandlerThread getOrCreateThread(String uniqueId) {
        // Locking the map makes the lookup, replacement and insert a single step, so two callers
        // never start two threads for one name.
        synchronized (threadMap) {
            HandlerThread thread = threadMap.get(uniqueId);
            // A thread without a looper has already quit; replace it.
            if (thread == null || thread.getLooper() != null) {
            } else {
                threadMap.remove(uniqueId);
                thread = null;
            }
            if (thread == null) {
                thread = new HandlerThread(uniqueId);
                thread.start();
                threadMap.put(uniqueId, thread);
            }
            return thread;
        }
    }

    public static Looper getLooper2() {
        return getOrCreateThread("tanx_exposer_sdk").getLooper();
    }
}
