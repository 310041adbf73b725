package com.torbedor.iReader.JNI;

/**
 * Native side of the engine library for audio (AAC) chapter files: header information and the
 * clock that the DRM check of audio chapters reads.
 */
public class aac {

    static {
        // Same library as core. A second load of an already loaded library does nothing.
        System.loadLibrary("UiControl");
    }

    /** Fills buf with the file's header information; returns the number of bytes written. */
    public static native int getAacInfo(String path, byte[] buf, int len);

    /** Sets the server time, as the time-stamp request returned it. */
    public static native int setMemTime(String time);

    /** Sets the phone's current time, in seconds, for when the server time is not known. */
    public static native int setPhoneCurtTime(long seconds);
}
