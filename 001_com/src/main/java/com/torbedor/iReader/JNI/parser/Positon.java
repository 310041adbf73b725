package com.torbedor.iReader.JNI.parser;

/**
 * A reading position parsed from the engine's position string.
 */
public class Positon {
    /** The position string it was parsed from. */
    public String mPosition;

    /**
     * The string is kept as given, null included, with no check.
     */
    public Positon(String position) {
        mPosition = position;
    }
}
