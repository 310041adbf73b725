package com.vivo.mobilead.network;

import java.util.Map;

/**
 * @param <T> 网络返回的数据经过解析后得到的类型
 **/
public abstract class BaseRequest<T> extends BaseExecutor {

    protected Callback listener;

    private final int method;
    private final String url;
    /**
     * Both flags are volatile, so a cancel or finish set on one thread is visible to the thread
     * running the request.
     */
    private volatile boolean cancelled = false;

    private volatile boolean finished = false;

    public BaseRequest(int method, String url, Callback listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    protected void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    protected boolean getCancelled() {
        return cancelled;
    }

    protected boolean getFinished() {
        return finished;
    }

    /**
     * 获取请求Method
     */
    public int getMethod() {
        return method;
    }

    protected void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Parse the raw network response and return the data loaded.
     */
    public abstract T parseResponse(HttpResponse response) throws HttpException;

    /**
     * Returns a list of extra HTTP headers to go along with this request.
     */
    public abstract Map<String, String> getHeaders();

    /**
     * With a null listener the result is silently dropped. The callback runs on whichever thread
     * calls deliver.
     */
    public void deliver(T response) {
        if (listener != null) {
            listener.onResult(response);
        }
    }

    /**
     * Returns the charset
     */
    public String getEncoding() {
        // Every request reports UTF-8 unless a subclass overrides this.
        return "UTF-8";
    }

}
