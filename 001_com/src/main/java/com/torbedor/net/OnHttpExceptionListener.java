package com.torbedor.net;

/**
 * Told of a failed request before the error event is sent.
 */
public interface OnHttpExceptionListener {
    /**
     * @return true when the listener handles the failure itself; the error event is then not sent
     */
    boolean onHttpException(AbsHttpChannel channel, Throwable cause);
}
