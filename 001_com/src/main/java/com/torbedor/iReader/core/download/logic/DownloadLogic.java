/*
 * Base class for per-book download logic. Each instance is bound to one book type and id at
 * construction. Subclasses supply chapter downloads, book info and chapter loading, chapter
 * parsing, file and path managers, and asset lookup. The handler created here lets subclasses
 * deliver callbacks on the main thread.
 */
package com.torbedor.iReader.core.download.logic;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

import callback.ActionCallback;
import audio.fee.AudioDownloadInfo;

public abstract class DownloadLogic {

    protected int bookType;
    protected int bookId;

    /**
     * Built on the main looper, so any runnable posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    protected Handler handler;

    public DownloadLogic(int type, int bookId) {
        this.bookType = type;
        this.bookId = bookId;
        handler = new Handler(Looper.getMainLooper());
    }

    public abstract void downloadChapter(boolean z, int i, String str, int i2, ActionCallback<AudioDownloadInfo> callback);

    public abstract void downloadChapters(boolean z, ArrayList<Integer> chapterIds, String bookName, int downType, ActionCallback<AudioDownloadInfo> callback);

    @NonNull
    public abstract AlbumCache getFileManager();

    @NonNull
    public abstract BatchPathProvider getPathManager();

    public abstract void insertBook(int bookId, String bookName, int type, String player);

    public abstract void loadBookInfo(int i, PluginRely.OnLoadBookInfoListener onLoadBookInfoListener);

    public abstract void loadChapters(int i, PluginRely.OnChapterLoadListener onChapterLoadListener);

    public abstract void parseChapters(int type, int sortIndex, String chaptersJson, PluginRely.OnChapterLoadListener onChapterLoadListener);

    /**
     * Empty by default, so a subclass overrides it only if it has something to reset.
     */
    public void reset() {

    }

    public abstract void loadAssets(ActionCallback<List<Integer>> callback);

    public abstract boolean hasBook(int bookId, int chapterId);

    /**
     * Empty by default. A subclass overrides it only if it restores saved state.
     */
    public void restore() {

    }

}
