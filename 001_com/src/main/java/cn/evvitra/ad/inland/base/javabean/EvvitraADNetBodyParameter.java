package cn.evvitra.ad.inland.base.javabean;

/**
 * The net event of one request, uploaded after the answer: the url, the status (the HTTP or the
 * server's code) and how long the request took.
 */
public class EvvitraADNetBodyParameter {
    private final String url;
    private final long startTime;
    private long costTime;
    private int status;

    public EvvitraADNetBodyParameter(String url) {
        this.url = url;
        // The clock starts when this object is created, so create it just before the request;
        // costTime stays 0 until finish() runs.
        this.startTime = System.currentTimeMillis();
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCostTime() {
        return costTime;
    }

    /** Records the time from the start of the request until now. */
    public void finish() {
        // A later call measures again from the same start, so the last call wins.
        costTime = System.currentTimeMillis() - startTime;
    }

    @Override
    public String toString() {
        return "EvvitraADNetBodyParameter{url=" + url + ", status=" + status + ", costTime=" + costTime + "}";
    }
}
