package com.telrono.advlib.__remote__.utils;

/** Base of the library's own checked exceptions. */
public class ADBaseException extends Exception {
    public ADBaseException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so its stack trace stays with this exception.
     */
    public ADBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
