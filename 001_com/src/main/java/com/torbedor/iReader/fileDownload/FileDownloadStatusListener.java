/*
 * Callback through which download code reports a FileDownloadInfor together with one of these
 * action codes.
 */
package com.torbedor.iReader.fileDownload;

public interface FileDownloadStatusListener {
    public final int ACTION_FAILED = 0x01;
    public final int ACTION_STARTED = 0x03;
    public final int ACTION_SUCCESS = 0x04;
    public final int ACTION_CANCELLED = 0x05;

    void onDownloadStatusChanged(FileDownloadInfor info, int status);
}
