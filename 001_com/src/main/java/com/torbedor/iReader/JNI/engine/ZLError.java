package com.torbedor.iReader.JNI.engine;

/**
 * Error out-parameter of the engine: the engine fills code (0 for no error) and message.
 */
public class ZLError {
    public int code;
    public String message;

    @Override
    public String toString() {
        // A null message is left out, giving just "code=" and the number.
        return "code=" + code + (message == null ? "" : ",msg=" + message);
    }
}
