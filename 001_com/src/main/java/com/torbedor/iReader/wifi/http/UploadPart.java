package com.torbedor.iReader.wifi.http;

import java.io.File;

/** One part of a multipart upload: a plain form field, or a file with its client-side name. */
public class UploadPart {

    /**
     * All the part's headers are kept, so others such as Content-Type can be looked up later.
     */
    private final String fieldName;
    private final String fileName;
    private final FileItemHeaders headers;

    /** Where the received file was written (set by the UploadCallback). */
    public File file;
    /** The file name's extension with its dot, set by the receiver. */
    public String extension = "";

    /**
     * fieldName and fileName are null when the Content-Disposition lacks them.
     */
    public UploadPart(String fieldName, String fileName, FileItemHeaders headers) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.headers = headers;
    }

    /** True for a plain form field (a part without a file name), false for an uploaded file. */
    public boolean isFile() {
        return fileName == null;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public FileItemHeaders getHeaders() {
        return headers;
    }
}
