package com.torbedor.iReader.read.Font;

/**
 * A font file could not be read: an I/O error, a TTC file without its tag, or a version that is
 * not supported. The value is the detail of the error (e.g. the version found).
 */
public class FontException extends Exception {
    public static final int ERR_UNKNOWN = 0;
    public static final int ERR_IO_EXCEPTION = 1;
    public static final int ERR_TTC_TAG_EXCEPTION = 2;
    public static final int ERR_VERSION_NOT_SUPPORT = 3;

    private final int errCode;
    private final long value;

    public FontException() {
        // An unknown error, with value 0.
        this("font error", ERR_UNKNOWN, 0);
    }

    public FontException(int errCode, long value) {
        // The message holds only the code, e.g. code 3 gives "font error 3".
        this("font error " + errCode, errCode, value);
    }

    public FontException(String message, int errCode, long value) {
        super(message);
        this.errCode = errCode;
        this.value = value;
    }

    public int getErrCode() {
        return errCode;
    }

    public long getValue() {
        return value;
    }
}
