package com.torbedor.iReader.core.download;

/** Events of a MultipartUploader: the HttpChannel event (0 error, 5 finished with the reply text). */
public interface UploadListener {
    /**
     * type is an HttpChannel event; obj carries the reply text on finish.
     */
    void onUploadEvent(int type, Object obj);
}
