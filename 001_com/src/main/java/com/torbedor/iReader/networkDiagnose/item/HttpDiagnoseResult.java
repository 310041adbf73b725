package com.torbedor.iReader.networkDiagnose.item;

/**
 * An HTTP fetch: status code, the body (cut to a few KB) and how long it took (ms).
 */
public class HttpDiagnoseResult {

    /**
     * Always 2xx, because any other status fails the task.
     */
    private final int code;
    /**
     * At most 8 KB of the body (8192 bytes), decoded as UTF-8.
     */
    private final String response;
    private final long time;

    public HttpDiagnoseResult(int code, String response, long time) {
        this.code = code;
        this.response = response;
        this.time = time;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public long getTime() {
        return time;
    }
}
