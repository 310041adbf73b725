package com.torbedor.iReader.fileDownload;

import org.json.JSONObject;

/**
 * Told by DownloadReceiver when a book download changes state; the JSON holds "bookId" and, when
 * the action has one, "status".
 */
public interface BookDownloadListener {

    /**
     * "status" is read with opt, because not every change carries one.
     */
    void onStatusChanged(JSONObject json);
}
