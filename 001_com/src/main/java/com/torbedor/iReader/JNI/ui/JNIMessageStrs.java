package com.torbedor.iReader.JNI.ui;

/**
 * String payload of an engine message (msg.obj): a link, a menu text, a position.
 */
public class JNIMessageStrs {
    /**
     * Which field holds what depends on the message.
     */
    public String str1;
    public String str2;
}
