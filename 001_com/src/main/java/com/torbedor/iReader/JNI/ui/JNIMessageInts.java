package com.torbedor.iReader.JNI.ui;

/**
 * Integer payload of an engine message (msg.obj), such as a touch point or a chapter index in x.
 */
public class JNIMessageInts {
    /**
     * What x and y mean depends on the message; a chapter index travels in x alone.
     */
    public int x;
    public int y;
}
