package readtask;

import com.torbedor.iReader.read.task.ReadTaskManager;

/**
 * Keeps the shelf's reading task (the thirty-day reading gold task) current while the shelf shows:
 * each refresh asks ReadTaskManager again, and after a pause the cached task is dropped so the
 * next refresh reads it anew. Once released it asks no more.
 */
public class ReadTaskHelper {
    private boolean reload = true;
    private boolean released;

    public void refreshTask() {
        if (released) {
            return;
        }
        // Only the first refresh after creation or after a pause passes true. Later ones reuse the
        // cached task.
        ReadTaskManager.getInstance().requestThirtyTask(reload, null);
        reload = false;
    }

    public void onPause() {
        reload = true;
    }

    public void release() {
        // Nothing clears this, so refreshTask stays a no-op for this instance.
        released = true;
    }
}
