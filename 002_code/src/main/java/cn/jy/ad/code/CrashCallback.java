package cn.jy.ad.code;

/** Gets the crash report as JSON text, or null when the report was filtered out. */
public interface CrashCallback {
    /**
     * report may be null, so check it before parsing.
     */
    void onCrash(String report);
}
