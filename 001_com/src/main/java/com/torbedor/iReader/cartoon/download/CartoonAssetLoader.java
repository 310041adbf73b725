/*
 * Fetches, for one cartoon book, the list of chapter ids the server offers for batch download
 * within a chapter range, as the cartoon variant of DownloadLogic. setRange must store a nonzero
 * start and end before loadAssets runs. loadAssets builds the asset request, parses the JSON reply
 * with parseAssetChapters and posts success or failure to the caller through the inherited
 * handler. File and path management are delegated to the VoiceDownloadManager singleton for this
 * book type.
 */
package com.torbedor.iReader.cartoon.download;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.AlbumCache;
import com.torbedor.iReader.core.download.logic.BatchPathProvider;
import com.torbedor.iReader.core.download.logic.DownloadLogic;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import audio.fee.AudioDownloadInfo;
import callback.ActionCallback;

public class CartoonAssetLoader extends DownloadLogic {

    public static final String TAG = "j";
    /**
     * Book id kept as text because it is appended directly to the request's bookIds parameter.
     */
    private String bookIds;
    private int endChapterId;
    private int startChapterId;

    public CartoonAssetLoader(int bookType, int bookId) {
        super(bookType, bookId);
        bookIds = String.valueOf(bookId);
    }

    /*
     * 解析时一个AssetItem,包含一本书所在章节的信息，但并不是所有章节都已缓存
     * 需要根据AssetItem下的asset字段判断：
     * 当asset为true时，表示整本书都已缓存
     * 当asset为false时，则按照其下的ChapterAssetList，选取下载列表
     */

    private List<Integer> parseAssetChapters(String data) {
        // Returns null for empty input, a missing "res" object, an empty bookAssetList or
        // chapterAssetList, or malformed JSON, and loadAssets reports any null as failure. Only
        // the first entry of bookAssetList is read.
        if (StringUtil.isEmptyNull(data)) return null;

        try {
            JSONObject rootObject = new JSONObject(data);
            JSONObject jsonObject = rootObject.optJSONObject("res");
            if (jsonObject == null) return null;

            JSONArray jsonArray = jsonObject.optJSONArray("bookAssetList");
            if (jsonArray == null || jsonArray.length() == 0) return null;

            JSONObject assetItem = (JSONObject) jsonArray.get(0);
            if (assetItem == null) return null;
            // When this book-level flag is true every listed chapter is taken; otherwise each
            // chapter's own flag decides. Example: book asset false with chapters {cId 3, asset
            // true} and {cId 4, asset false} yields [3].
            boolean asset = assetItem.optBoolean("asset");

            JSONArray chapterList = assetItem.optJSONArray("chapterAssetList");
            if (chapterList == null || chapterList.length() == 0) return null;

            List<Integer> chapterIds = new ArrayList<>();
            for (int i = 0; i < chapterList.length(); i++) {
                JSONObject chaptItem = (JSONObject) chapterList.get(i);
                if (chaptItem == null) continue;
                if (!asset) {
                    boolean chapterAsset = chaptItem.optBoolean("asset");
                    // A chapter entry without cId contributes 0.
                    int chapterId = chaptItem.optInt("cId");
                    if (chapterAsset) {
                        chapterIds.add(chapterId);
                    }
                } else {
                    chapterIds.add(chaptItem.optInt("cId"));
                }
            }

            // The list may be empty but non-null when no chapter is flagged, which the caller
            // receives as a success with no chapters.
            return chapterIds;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    @NonNull
    public AlbumCache getFileManager() {

        // Both managers come from the shared VoiceDownloadManager keyed by bookType, so this
        // loader holds no storage state of its own.
        return VoiceDownloadManager.getInstance().getFileManager(bookType);
    }

    @Override
    @NonNull
    public BatchPathProvider getPathManager() {
        return VoiceDownloadManager.getInstance().getPathManager(bookType);
    }

    @Override
    public boolean hasBook(int bookId, int chapterId) {
        return false;
    }

    /**
     * 获取一本书可批量下载的章节列表
     */
    @Override
    public void loadAssets(final ActionCallback<List<Integer>> callback) {

        // Both bounds are required: without setRange, or with 0 for either, nothing is requested
        // and the callback is never called.
        if (startChapterId == 0 || endChapterId == 0) return;

        String assetUrl = URL.URL_CARTOON_ASSET + "bookIds=" + bookIds;

        // Example: book 12 with range 1 to 20 gives the asset URL followed by
        // bookIds=12&sid=1&eid=20, to which appendURLParam then adds its parameters.
        String url = URL.appendURLParam(assetUrl + "&sid=" + startChapterId + "&eid=" + endChapterId);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {

                switch (event) {
                    // response string received
                    case 5:

                        try {
                            // Parsing runs on the listener's thread; only the callback call is
                            // moved onto the handler.
                            String response = (String) obj;
                            final List<Integer> chapterIds = parseAssetChapters(response);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (chapterIds != null) {
                                        callback.onActionSuccess(chapterIds);
                                    } else {
                                        callback.onActionFailed(null);
                                    }

                                }
                            });

                        } catch (final Exception e) {
                            // Any exception while casting or parsing, including a
                            // ClassCastException from a non-object element in parseAssetChapters,
                            // still reaches the callback as a failure.
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                        }

                        break;
                    // error
                    case 0:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                        break;
                }
            }
        });

        // The reply is taken from the network only; events other than the two handled cases
        // produce no callback.
        channel.getUrlString(url, HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
    }

    @Override
    public void parseChapters(int bookId, int chapterId, String chapterFileSuffix, PluginRely.OnChapterLoadListener callback) {

    }

    @Override
    public void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener callback) {

    }

    @Override
    public void loadChapters(int bookId, PluginRely.OnChapterLoadListener listener) {

    }

    @Override
    public void downloadChapter(boolean recordListen, int bookId, String chapterId, int priority, ActionCallback<AudioDownloadInfo> callback) {

    }

    @Override
    public void downloadChapters(boolean recordListen, ArrayList<Integer> chapterIds, String event1, int priority, ActionCallback<AudioDownloadInfo> callback) {

    }

    @Override
    public void insertBook(int id, String name, int type, String author) {

    }

    /*
     * 保存章节范围
     */
    public void setRange(int sid, int eid) {
        // Leaving either bound at 0 makes loadAssets return without a request.
        startChapterId = sid;
        endChapterId = eid;
    }

}
