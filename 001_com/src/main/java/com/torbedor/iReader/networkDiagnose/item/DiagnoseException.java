package com.torbedor.iReader.networkDiagnose.item;

/**
 * A failed diagnose step, with the time it took before failing (ms).
 */
public class DiagnoseException extends Exception {

    private final long time;

    public DiagnoseException(String message, long time) {
        super(message);
        this.time = time;
    }

    /**
     * Wraps any other failure; DiagnoseTask and the tasks use this for exceptions they catch.
     */
    public DiagnoseException(Throwable cause, long time) {
        super(cause);
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
