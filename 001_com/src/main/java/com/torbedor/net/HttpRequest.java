package com.torbedor.net;

import java.util.Map;

/**
 * A simple request over {@link HttpChannel}: GET, form POST or file download, answered through an
 * {@link HttpEventListener} and/or an {@link HttpCallback} with the events of the channel
 * (0 error, 5 string, 7 file written, 10 headers, ...).
 */
public class HttpRequest implements HttpEvent {

    /**
     * Each HttpRequest owns one channel, and every call and cancel goes to it.
     */
    private final HttpChannel mChannel = new HttpChannel();
    /**
     * volatile so that a listener or callback set on one thread is seen where the channel reports
     * events.
     */
    private volatile HttpEventListener mListener;
    private volatile HttpCallback mCallback;

    public HttpRequest() {
        // The listener is told before the callback, and either may be absent.
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object msgObj) {
                // Read into a local once, so a setListener(null) on another thread cannot cause a
                // call on null.
                HttpEventListener listener = mListener;
                if (listener != null) {
                    listener.onHttpEvent(msgType, msgObj);
                }
                HttpCallback callback = mCallback;
                if (callback != null) {
                    callback.onHttpEvent(HttpRequest.this, msgType, msgObj);
                }
            }
        });
    }

    /**
     * this() runs first, so forwarding is in place before the listener is set.
     */
    public HttpRequest(HttpEventListener listener) {
        this();
        mListener = listener;
    }

    /** Cancels what runs. */
    public void init() {
        mChannel.cancel();
    }

    public void setListener(HttpEventListener listener) {
        mListener = listener;
    }

    public void setCallback(HttpCallback callback) {
        mCallback = callback;
    }

    public void setHeader(String name, String value) {
        mChannel.setRequestProperty(name, value);
    }

    public HttpChannel getChannel() {
        return mChannel;
    }

    /** GET; the body arrives as a String (event 5). */
    public void get(String url) {
        mChannel.getUrlString(url);
    }

    /** Same as {@link #get(String)}. */
    public void request(String url) {
        get(url);
    }

    /** POST of the form fields; the body arrives as a String (event 5). */
    public void post(String url, Map<String, String> params) {
        mChannel.getUrlString(url, params);
    }

    /** POST of the bytes; the body arrives as a String (event 5). */
    public void post(String url, byte[] data) {
        mChannel.getUrlString(url, data);
    }

    /** Same as {@link #post(String, Map)}. */
    public void send(String url, Map<String, String> params) {
        post(url, params);
    }

    /** Downloads into the file; event 7 carries the path when it is written. */
    public void download(String url, String filePath) {
        mChannel.getUrlFile(url, filePath);
    }

    @Override
    public void cancel() {
        mChannel.cancel();
    }
}
