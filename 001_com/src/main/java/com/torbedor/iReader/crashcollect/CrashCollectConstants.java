package com.torbedor.iReader.crashcollect;

/**
 * Names of the crash records and of the server switch that asks for them.
 */
public class CrashCollectConstants {

    /** typeCode of the remote setting that asks for the crash logs to be sent. */
    public static final String KEY_UPLOAD_CRASHLOG = "uploadCrashLog";

    /** The ending of the record files that LogFileCollector sends. */
    public static final String FILE_SUFFIX = ".crash";

    /**
     * The type is the first part of a record's file name and its "type=" line: crash for uncaught
     * exceptions.
     */
    public static final String TYPE_CRASH = "crash";
    /**
     * Exceptions reported through throwCustomCrash or CrashReporter.reportCustom.
     */
    public static final String TYPE_CUSTOM = "custom";
    public static final String TYPE_ERROR = "error";
}
