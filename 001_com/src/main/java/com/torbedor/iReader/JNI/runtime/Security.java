package com.torbedor.iReader.JNI.runtime;

/**
 * The engine library's signing of request parameters.
 */
public class Security {

    static {
        // The library loads once, when the class is first used, before either hash can run. If it
        // cannot be loaded, both calls fail.
        System.loadLibrary("UiControl");
    }

    /** The signature of a request's sorted parameter string. */
    public static native String hash(String data);

    /** The signature for H5 pages. */
    public static native String hash2H5(String data);
}
