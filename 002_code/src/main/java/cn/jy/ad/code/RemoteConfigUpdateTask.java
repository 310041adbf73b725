package cn.jy.ad.code;

/** Applies a response's remote config off the main thread; text that doesn't parse is dropped. */
public final class RemoteConfigUpdateTask implements Runnable {
    private final RemoteConfigStore store;
    private final String data;

    public RemoteConfigUpdateTask(RemoteConfigStore store, String data) {
        this.store = store;
        // The text is parsed only when the task runs, not here.
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // On a parse failure the earlier config stays, and nothing is reported.
            store.update(data);
        } catch (Exception ignored) {
        }
    }
}
