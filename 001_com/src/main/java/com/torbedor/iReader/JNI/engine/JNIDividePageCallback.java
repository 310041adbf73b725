package com.torbedor.iReader.JNI.engine;

/**
 * Progress of the engine's page division of the whole book.
 */
public interface JNIDividePageCallback {
    void onStart();

    /**
     * totalPage is the page count the engine reports at that call.
     */
    void onChange(int totalPage);

    void onEnd();
}
