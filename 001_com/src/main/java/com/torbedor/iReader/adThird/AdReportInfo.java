package com.torbedor.iReader.adThird;

/**
 * Where the reader is, for the ad reports: when the reader was last resumed, the book's path and
 * name and the chapter being read.
 */
public final class AdReportInfo {

    /**
     * Each field is volatile on its own, so the four are not updated together as one.
     */
    public static volatile long resumeTime;
    public static volatile String bookPath = "";
    public static volatile String bookName = "";
    public static volatile int readPosition;

    private AdReportInfo() {
    }
}
