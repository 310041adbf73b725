package cn.jy.ad.code;

/**
 * A Runnable so onError can run on the listener's thread; code and message pass unchanged.
 */
public final class ErrorDispatcher implements Runnable {
    private final ApiCallTask task;
    private final int code;
    private final String message;

    public ErrorDispatcher(ApiCallTask task, int code, String message) {
        this.task = task;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        task.listener.onError(code, message);
    }
}
