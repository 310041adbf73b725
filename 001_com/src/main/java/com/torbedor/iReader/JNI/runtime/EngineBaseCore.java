package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;

/**
 * The engine core without a page view, as TTS uses it: it opens the book, walks the catalog and
 * reads text for speech. Its events go to the handler it is built with.
 */
public class EngineBaseCore extends core {

    public EngineBaseCore(JNIHandler handler) {
        super(handler);
    }

    /**
     * The engine's error code as the Java side handles it (e.g. 90009 waiting for a download,
     * 510 no next chapter, -1 unknown).
     */
    public static native int mapCodeInJava(int engineCode);

    /** Adds a downloaded chapter file to the open book. */
    public native boolean appendChap(String path, ZLError error);
}
