package com.torbedor.iReader.wifi.http;

import java.io.OutputStream;

/** How a multipart upload is received (see {@link HttpHelper#receiveFiles}). */
public interface UploadCallback {

    /** Bytes of the request body read so far, of its total (Content-Length), after items parts. */
    void onProgress(long total, long current, int items);

    /** Looks at the request headers before the body is read; true stops the upload. */
    boolean checkHeaders(FileItemHeaders headers);

    /** Where the part's bytes go; null drops them. */
    OutputStream createOutputStream(UploadPart fileItem) throws Exception;
}
