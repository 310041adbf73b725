package cn.jy.ad.code;

public final class SuccessDispatcher implements Runnable {
    public final AdConfigManager manager;
    public final LoadCallback callback;

    public SuccessDispatcher(AdConfigManager manager, LoadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs success on whatever thread runs this Runnable. The callback must not be null.
        callback.success();
    }
}
