package com.torbedor.iReader.read.ui.bean;

/** Why converting an online book to EPUB failed: a short reason and a detail message. */
public class EpubConvertError {
    public String reason;
    public String detail;

    /**
     * Leaves both fields null; toString then prints "EpubConvertError{null: null}".
     */
    public EpubConvertError() {
    }

    public EpubConvertError(String reason, String detail) {
        this.reason = reason;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "EpubConvertError{" + reason + ": " + detail + "}";
    }
}
