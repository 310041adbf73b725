package com.torbedor.iReader.core.ebk3;

/**
 * Told by EBK3ChapDownloadKey after each pack of a chapter download: success is true once the
 * whole span is fetched, false while further packs follow.
 */
public interface ChapDownloadProgressListener {

    void onEventProgress(ChapDownloadProgress progress, boolean success);
}
