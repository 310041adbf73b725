package cn.jy.ad.code;

/** One event for {@link ReportHandler}. */
public final class ReportEvent {
    public final int code;
    public final String eventType;
    public final String payload;

    /**
     * Fields are final and set only here, so an event never changes.
     */
    public ReportEvent(int code, String eventType, String payload) {
        this.code = code;
        this.eventType = eventType;
        this.payload = payload;
    }
}
