package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.logic.AlbumCache;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded files of comics (download type 28), kept by CartoonStorage as one ".epub" per
 * chapter in the comic's folder. Comic chapters carry no token or url files and no album info
 * file, so there is nothing of that kind to read, write or migrate.
 */
public class PopupTimeConfig implements AlbumCache {

    private final CartoonStorage storage = new CartoonStorage();

    @Override
    public void migrate() {
        // comics never had a legacy layout
    }

    /** Comic chapters keep no token: there is never a saved asset. */
    @Override
    public AlbumAssetBean getAsset(int albumId, int chapterId) {
        // Callers always get null here and have to handle it.
        return null;
    }

    /** Comic chapters keep no token, so nothing is written. */
    @Override
    public void saveAsset(AlbumAssetBean bean) {
    }

    /**
     * The chapter file and its ".tmp" both go, so a half-downloaded chapter leaves nothing behind.
     * The record entry goes too, so a restart does not queue it again.
     */
    @Override
    public void deleteAssetFiles(String albumId, int chapterId) {
        String filePath = storage.getChapterFilePath(albumId, chapterId);
        FILE.delete(filePath);
        FILE.delete(filePath + ".tmp");
        CartoonDownloadHelper.getInstance().removePage(albumId, chapterId);
    }

    @Override
    public List<Integer> listDownloaded(int albumId, List<Integer> chapterIds) {
        List<Integer> results = new ArrayList<>();
        if (chapterIds == null) {
            // A null list gives an empty result.
            return results;
        }
        for (int chapterId : chapterIds) {
            // The int id is turned into a string to match the comic's folder name.
            if (FILE.isExist(storage.getChapterFilePath(String.valueOf(albumId), chapterId))) {
                results.add(chapterId);
            }
        }
        return results;
    }

    /** Deletes the comic's folder and its download record. */
    @Override
    public void deleteByKey(String albumId) {
        // The folder goes with the record file in it. deleteCartoonData also drops the record from
        // memory, so it is not written back.
        FILE.deleteDirectorySafe(new File(storage.getCartoonDir() + albumId));
        CartoonDownloadHelper.getInstance().deleteCartoonData(albumId);
    }

    @Override
    public boolean isDownloaded(int albumId, int chapterId) throws Exception {
        return FILE.isExist(storage.getChapterFilePath(String.valueOf(albumId), chapterId));
    }

    /** A comic has no album info file to refresh; the callback hears of success at once. */
    @Override
    public void updateAlbumInfoAsync(String albumId, BatchDownloaderManager.CompletionCallback callback) {
        if (callback != null) {
            // Called at once, on the caller's thread.
            callback.onSuccess();
        }
    }
}
