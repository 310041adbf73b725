/*
 * Wraps a Runnable together with a name and an owning BookDownloadHandler, which the getters
 * return unchanged. Running the task calls the wrapped action if it is present. A null action does
 * nothing, and any Throwable the action throws is caught so it never reaches the caller.
 */
package app.core.common.concurrent.task;

public class NamedTask implements NamedRunnable {
    public final String name;
    public final BookDownloadHandler owner;
    public final Runnable action;

    /**
     * No argument is checked here, so a null name, owner or action is stored as given, and the
     * fields are never reassigned after construction.
     */
    public NamedTask(String name, BookDownloadHandler downloadHandler, Runnable runnable) {
        this.name = name;
        this.owner = downloadHandler;
        this.action = runnable;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public BookDownloadHandler getOwner() {
        return this.owner;
    }

    @Override
    public void run() {
        try {
            if (this.action != null) {
                this.action.run();
                Object config = TaskMonitor.config;
                TaskMonitor monitor = TaskMonitor.Holder.INSTANCE;
            }
        } catch (Throwable ignored) {
            // failures of the wrapped action are swallowed
            Object config = TaskMonitor.config;
            TaskMonitor monitor = TaskMonitor.Holder.INSTANCE;
        }
    }
}
