package com.torbedor.iReader.tools;

/**
 * Rebuilds a new apk from the old one and a downloaded diff (bsdiff format), through the native
 * patcher "bspatch". Without that library the patch fails: no new file is written, and the callers,
 * which check that the new file exists, fall back to the full download.
 */
public final class PatchUtil {

    private static final String TAG = "PatchUtil";
    private static final String LIB_NAME = "bspatch";

    /**
     * Null until the first attempt. Either outcome is kept, so a failed load is not retried.
     */
    private static Boolean sLoaded;

    private PatchUtil() {
    }

    /**
     * Synchronized so two threads do not both attempt the load.
     */
    private static synchronized boolean loadLibrary() {
        if (sLoaded == null) {
            try {
                System.loadLibrary(LIB_NAME);
                sLoaded = Boolean.TRUE;
            } catch (Throwable e) {
                LOG.E(TAG, "load " + LIB_NAME + " failed", e);
                sLoaded = Boolean.FALSE;
            }
        }
        return sLoaded;
    }

    /**
     * Writes newPath from oldPath and patchPath.
     *
     * @return 0 on success, -1 when a file is missing or the patcher is not there
     */
    public static int patch(String oldPath, String newPath, String patchPath) {
        if (!FILE.isExist(oldPath) || !FILE.isExist(patchPath) || newPath == null) {
            return -1;
        }
        if (!loadLibrary()) {
            return -1;
        }
        try {
            return bspatch(oldPath, newPath, patchPath);
        } catch (Throwable e) {
            LOG.E(TAG, "patch failed", e);
            // A half-written output is deleted, so callers that check for the new file fall back
            // to the full download.
            FILE.deleteFileSafe(new java.io.File(newPath));
            return -1;
        }
    }

    private static native int bspatch(String oldPath, String newPath, String patchPath);
}
