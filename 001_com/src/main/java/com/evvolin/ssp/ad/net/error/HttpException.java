/*
 * Exception that carries an HTTP status code along with either a message or a wrapped cause.
 */
package com.evvolin.ssp.ad.net.error;

public class HttpException extends Exception {
    private int httpCode;

    public HttpException(String message, int httpCode) {
        super(message);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public HttpException(Throwable cause, int httpCode) {
        super(cause);
        this.httpCode = httpCode;
    }

}
