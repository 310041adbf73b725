/*
 * Wraps another OkHttp EventListener.Factory so each call gets a BookDownloadHandler around the
 * listener the delegate creates.
 */
package net.ixredor;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 网络请求监控
 */
public class MetricsEventListenerFactory implements EventListener.Factory {
    public EventListener.Factory delegate;

    public MetricsEventListenerFactory(EventListener.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public EventListener create(Call call) {
        // Without a delegate, the wrapper receives null.
        EventListener original = delegate != null ? delegate.create(call) : null;
        return new BookDownloadHandler(original);
    }
}
