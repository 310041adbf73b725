package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

/**
 * The downloaded files of one download type: chapter assets (token and url), album info, and the
 * migration of legacy files. VoiceDownloadManager hands out one per type through getFileManager.
 */
public interface AlbumCache {
    /** Moves legacy download files to the current layout. */
    void migrate();

    /** The saved token and url of a chapter, or null when none is saved. */
    AlbumAssetBean getAsset(int albumId, int chapterId);

    /**
     * Stores the chapter's token and url so that getAsset can return them later.
     */
    void saveAsset(AlbumAssetBean bean);

    /** Deletes a chapter's media, token and temporary files. */
    void deleteAssetFiles(String albumId, int chapterId);

    /** The ids among chapterIds whose chapter file is downloaded. */
    List<Integer> listDownloaded(int albumId, List<Integer> chapterIds);

    /** Deletes every file of an album. */
    void deleteByKey(String albumId);

    /**
     * May throw. A failed check must be handled apart from a false answer.
     */
    boolean isDownloaded(int albumId, int chapterId) throws Exception;

    /** Fetches the album info again and saves it, then tells callback. */
    void updateAlbumInfoAsync(String albumId, BatchDownloaderManager.CompletionCallback callback);
}
