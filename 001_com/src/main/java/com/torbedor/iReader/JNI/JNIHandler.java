package com.torbedor.iReader.JNI;

import android.os.Handler;

/**
 * Gives the native engine the handler its events are posted to. The reader and the TTS engine
 * manager each pass one when they build their core.
 */
public interface JNIHandler {
    /**
     * The engine posts its events to this handler, so they run on that handler's looper thread.
     */
    Handler getHandler();
}
