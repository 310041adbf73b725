package com.torbedor.iReader.JNI.engine;

/**
 * A piece of book text the engine hands out for speech, with its start and end positions.
 */
public class JNIPositionContent {
    /**
     * Positions are engine strings, ordered by core.comparePosition.
     */
    public String posStart;
    public String posEnd;
    public String content;
}
