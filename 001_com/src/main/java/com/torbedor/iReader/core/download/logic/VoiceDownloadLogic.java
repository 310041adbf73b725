/*
 * Voice implementation of DownloadLogic that delegates to shared singletons. Downloads are queued
 * through ClubFeeHelper. File and path managers come from VoiceDownloadManager, keyed by the
 * stored book type. Album, book and chapter data go through VoiceCache. Chapter JSON from the
 * caller is parsed on a new thread by ChapterParseTask. The asset list is fetched over HTTP, and
 * its result is posted back through the inherited main-thread handler.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.AssetsAudio;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import callback.ActionCallback;
import app.voice.cache.VoiceCache;
import audio.fee.AudioDownloadInfo;
import audio.fee.ClubFeeHelper;

public class VoiceDownloadLogic extends DownloadLogic {

    public VoiceDownloadLogic(int type, int bookId) {
        super(type, bookId);
    }

    @Override
    public void downloadChapter(boolean z, int chapterId, String downLoadAlbumName, int type, ActionCallback<AudioDownloadInfo> callback) {
        // A single chapter becomes a one-element list, so single and batch downloads share one
        // enqueue path.
        ArrayList<Integer> chapterIds = new ArrayList<>(1);
        chapterIds.add(chapterId);
        downloadChapters(z, chapterIds, downLoadAlbumName, type, callback);
    }

    @Override
    public void downloadChapters(boolean download, ArrayList<Integer> chapterIds, String bookName, int downType, ActionCallback<AudioDownloadInfo> callback) {
        // The stored book type and id, not any caller values, identify the book for the queued
        // tasks.
        ClubFeeHelper.getInstance().enqueueTaskList(bookType, bookId, chapterIds, bookName, downType, download, 0, callback);
    }

    @Override
    public AlbumCache getFileManager() {
        return VoiceDownloadManager.getInstance().getFileManager(bookType);
    }

    @Override
    public BatchPathProvider getPathManager() {
        return VoiceDownloadManager.getInstance().getPathManager(bookType);
    }

    @Override
    public void insertBook(int bookId, String bookName, int type, String player) {
        // VoiceCache receives the book as string parameters, so the numeric id is converted with
        // String.valueOf.
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("albumId", String.valueOf(bookId));
        stringMap.put("albumName", bookName);
        stringMap.put("player", player);
        VoiceCache.insertBookFromParams(type, stringMap);
    }

    @Override
    public void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener listener) {
        // Both the stored book id and the argument are passed to VoiceCache. Only the argument
        // varies per call.
        VoiceCache.loadAlbumInfo(bookType, this.bookId, bookId, listener);
    }

    @Override
    public void loadChapters(int type, PluginRely.OnChapterLoadListener loadChaptersListener) {
        // The caller's type argument is passed as the last parameter. Here the position is -1,
        // whereas ChapterParseTask passes its sort index.
        VoiceCache.loadChapterList(bookType, bookId, -1, 0, loadChaptersListener, type);
    }

    @Override
    public void parseChapters(int type, int sortIndex, String chaptersJson, PluginRely.OnChapterLoadListener loadChaptersListener) {
        // Null or empty JSON fails at once on the calling thread. No parse thread is started, and
        // the error carries no exception.
        if (StringUtil.isEmpty(chaptersJson)) {
            loadChaptersListener.onError(null);
        } else {
            // Each call starts its own unpooled thread. The listener still gets its callback on
            // the main thread via the posts in ChapterParseTask.
            new Thread(new ChapterParseTask(this, chaptersJson, loadChaptersListener, sortIndex)).start();
        }
    }

    @Override
    public void reset() {
        ClubFeeHelper.getInstance().reset();
    }

    @Override
    public void loadAssets(ActionCallback<List<Integer>> callback) {
        // The query appends the stored type as reqType and the stored book id as id to the asset
        // URL after URL.appendURLParam has processed it.
        StringBuilder append = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_ASSET)).append("&reqType=").append(bookType).append("&id=").append(bookId);
        HttpChannel channel = new HttpChannel();
        // The one-element array gives the anonymous listener a final holder it can write the
        // parsed result into.
        final AssetsAudio[] assets = {null};
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                // Only events 0 and 5 produce a callback. Event 0 ends in failure, event 5 carries
                // the response text, and all other events are ignored.
                switch (event) {
                    case 0:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                        return;
                    case 5:
                        try {
                            // The response is cast to String and parsed here. A failure in either
                            // step falls into the catch below, which also reports failure.
                            assets[0] = JsonUtil.fromJson((String) data, AssetsAudio.class);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null parse result is reported as failure, so the callback
                                    // never receives a null-wrapper success.
                                    if (assets[0] != null) {
                                        callback.onActionSuccess(assets[0].assetList);
                                    } else {
                                        callback.onActionFailed(null);
                                    }
                                }
                            });
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        // NET_ONLY is passed by ordinal, so this request does not read from the HTTP cache.
        channel.getUrlString(append.toString(), HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
    }

    @Override
    public boolean hasBook(int bookId, int chapterId) {
        return VoiceCache.hasBook(bookId, chapterId);
    }

    @Override
    public void restore() {
        // Restores with -1 as the chapter argument and false as the final flag, for the stored
        // book.
        ClubFeeHelper.getInstance().restoreFromBundle(bookId, -1, bookType, false);
    }

}
