package com.torbedor.net;

/** Log output of a channel. */
public interface ILog {
    /**
     * Only error and info levels. The implementation decides where the lines go.
     */
    void E(String tag, String message);

    void I(String tag, String message);
}
