package com.dorbetor.store;

/**
 * Runs one kind of server request ({@link #createTask()}) on the task thread and takes its answer:
 * a response in {@link #onDataReceived}, a failure in {@link #onErrorReceived}.
 */
public abstract class MaterialProcessor implements MediaListener {

    public abstract BaseTask createTask();

    public abstract ProcessType getType();

    public abstract void onDataReceived(HttpResponse response) throws Exception;

    public abstract void onErrorReceived(RequestError errorInfo);

    /** Sends the request in the background. */
    public void start() {
        BaseTask task = createTask();
        task.setListener(this);
        TaskExecutor.getInstance().post(task);
    }

    @Override
    public final void onError(HttpResponse response) throws Exception {
        onDataReceived(response);
    }

    @Override
    public final void onEvent(RequestError result) {
        onErrorReceived(result);
    }
}
