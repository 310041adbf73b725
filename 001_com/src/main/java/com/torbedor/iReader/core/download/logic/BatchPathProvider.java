package com.torbedor.iReader.core.download.logic;

import java.util.List;

/**
 * Where one download type (book, audio, cartoon) keeps its files. VoiceDownloadManager hands out
 * one per type through getPathManager.
 */
public interface BatchPathProvider {
    /** Path of a downloaded chapter file. */
    String getChapterFilePath(String bookId, int chapterId);

    /** Path of the current chapter list file. */
    String getChapterListPath(String bookId);

    /** Path of the legacy chapter list file, which migration reads and then deletes. */
    String getChaptersInfoPath(int bookId);

    /** Path of the book info file. */
    String getBookInfoPath(String bookId);

    /** Path of the current album info file. */
    String getAlbumInfoPath(String bookId);

    /** Path of the legacy play task file. */
    String getOldPlayTaskPath(int bookId);

    /** Path of the play progress file of a book. */
    String getProgressPath(String bookId);

    /** Path of a chapter's file while it is still downloading. */
    String getCachePath(String bookId, int chapterId);

    /** Path of a chapter's token file. */
    String getTokenFilePath(String bookId, int chapterId);

    /** Path of a chapter's url file. */
    String getOnlinePath(String bookId, int chapterId);

    /** Folder that holds one sub-folder of chapter files per book. */
    String getFilesDir();

    /** Root folder of this type's downloads. */
    String getBasePath();

    /** Path of the legacy download list. */
    String getDownloadListPath();

    /** Ids of the chapters downloaded for a book. */
    List<Integer> listChapterIndexes(String bookId);
}
