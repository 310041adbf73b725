package com.torbedor.iReader.read.Core.Class;

/** Result of opening a book in the engine: error code (0 = fine) and message. */
public class ReadCoreClass {
    public int errorCode;
    public String errorMessage;

    public void reset() {
        // Back to success with no message, as for a fresh open.
        errorCode = 0;
        errorMessage = null;
    }
}
