package com.torbedor.iReader.JNI.util;

/**
 * The engine's native directory scanner, used to find local book files and to keep the chapter
 * cache small.
 */
public class ScanTool {

    static {
        // Loaded in a static block so the native methods are bound before any ScanTool call,
        // static ones included.
        System.loadLibrary("UiControl");
    }

    private final JNIScanDirCallback mCallback;
    private final int mCpuCoreNum;
    private final int mThreadNum;

    public ScanTool(JNIScanDirCallback callback, int cpuCoreNum, int threadNum) {
        mCallback = callback;
        mCpuCoreNum = cpuCoreNum;
        mThreadNum = threadNum;
    }

    /** Scans the paths for files with the suffixes (types[i] is the book type of suffixes[i]). */
    public void scanPath(String[] paths, String[] suffixes, int[] types, int flags) {
        // Passes the stored callback and thread settings. suffixes and types are paired by index,
        // so they must be the same length.
        scanPath(mCallback, mCpuCoreNum, mThreadNum, paths, suffixes, types, flags);
    }

    private static native void scanPath(JNIScanDirCallback callback, int cpuCoreNum, int threadNum,
                                        String[] paths, String[] suffixes, int[] types, int flags);

    public static native int getFileCountInDir(String dir);

    public static native void delFilesInDir(String dir);
}
