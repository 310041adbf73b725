/*
 * Local cache and bookshelf helpers for voice albums. Album info and chapter lists are kept as
 * JSON files at paths from VoiceDownloadManager's per-type path manager. loadAlbumInfo and
 * loadChapterList may serve a fresh or offline cache before requesting the network, and
 * AlbumInfoCallback, CachedChapterReader and NetChapterListener do the parsing and listener calls.
 * Cache writes run on new threads, take a single shared lock and each finish with a FileCleaner
 * pass; the class also counts chapters from cached files and inserts or reorders albums in the
 * bookshelf database.
 */
package app.voice.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.message.data.MsgResponse;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.FileCleaner;
import com.torbedor.iReader.voice.util.TimeUtils;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCache {

    /**
     * A cache file whose last-modified time is more than 12 hours old counts as expired.
     */
    private static final long CACHE_EXPIRE_MS = TimeUtils.hour2Millisecond(12);

    /**
     * MAX_SIZE and MAX_COUNT are the limits passed to FileCleaner, with the ".a" suffix, after
     * each cache write.
     */
    private static final int MAX_SIZE = 1000;

    private static final int MAX_COUNT = 10;

    /**
     * Shared by writeCacheAsync and updateAlbumInfoAsync so their writes and cleanups run one at a
     * time.
     */
    private static Object LOCK = new Object();
    /**
     * Uses the cached chapter-list file first and returns the parsed list's length if parsing
     * works. Otherwise type 26 falls back to the chapter count in the cached book info and type 27
     * to the array length of the chapter-list file; any other type, or a failure in those paths,
     * gives 0.
     */
    public static int getChapterCount(int type, int bookId) {
        int size = 0;
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterListPath(String.valueOf(bookId));
        if (new File(path).exists()) {
            final String json = FILE.read(path);
            if (!TextUtils.isEmpty(json)) {
                try {
                    ArrayList<ChapterBean> list = parseChapterList(json);
                    if (list != null) {
                        size = list.size();
                        return size;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (type == 26) {
            size = getBookChapterCount(bookId);
        } else if (type == 27) {
            size = getListCount(bookId);
        }
        return size;
    }

    /**
     * Reads the type-27 chapter-list file as a top-level JSON array and returns its length, or 0
     * when the file is missing or is not an array.
     */
    private static int getListCount(int bookId) {
        int size = 0;
        String path = VoiceDownloadManager.getInstance().getPathManager(27).getChapterListPath(String.valueOf(bookId));
        if (new File(path).exists()) {
            try {
                String json = FILE.read(path);
                JSONArray jsonArray = new JSONArray(json);
                size = jsonArray.length();
                return size;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Parses the type-26 book-info file as a MediaBookItem and returns its mChapterCount; a
     * missing file or any exception, including a null item, gives 0.
     */
    private static int getBookChapterCount(int bookId) {
        int size = 0;
        String path = VoiceDownloadManager.getInstance().getPathManager(26).getBookInfoPath(String.valueOf(bookId));
        if (new File(path).exists()) {
            try {
                String json = FILE.read(path);
                MsgResponse<MediaBookItem> msgResponse = new MsgResponse();
                msgResponse.data = JsonUtil.parseObject(json, MediaBookItem.class);
                MediaBookItem mediaBookItem = msgResponse.data;
                size = mediaBookItem.mChapterCount;
                return size;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * True when the file was modified more than expireMs ago; a missing file has lastModified 0
     * and so counts as expired.
     */
    private static boolean isExpired(File file,long expireMs) {
        return System.currentTimeMillis() - file.lastModified() > expireMs;
    }

    /**
     * Adds an album to the bookshelf from request params, or, if an entry with this id and type
     * already exists, only moves it to the front when the shelf is time-sorted. albumId must be
     * present and numeric, or parseInt throws out of this method.
     */
    public static void insertBookFromParams(int mType, HashMap<String, String> params) {
        int bookId = Integer.parseInt(params.get("albumId"));
        // 书架中已存在该书
        BookItem item = DBAdapter.getInstance().queryBookID(bookId, mType);
        if (item != null) {
            if (BookSHUtil.isTimeSort()) {
                DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            }
        } else {
            BookItem insertBookItem = new BookItem();
            insertBookItem.mBookID = Integer.parseInt(params.get("albumId"));
            insertBookItem.mAuthor = params.get("player");
            insertBookItem.mName = params.get("albumName");
            insertBookItem.mType = mType;
            insertBookItem.mPicUrl = params.get("pic");
            insertBookItem.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(insertBookItem.mPicUrl);
            insertBookItem.mFile = FileDownloadManager.getFilePath(mType, String.valueOf(insertBookItem.mBookID));
            insertBookItem.mReadTime = System.currentTimeMillis();
            String totalChap = params.get("totalChap");
            String programId = params.get("programId");
            try {
                // A bad totalChap or programId ends the rest of this try, so a non-numeric
                // totalChap also leaves mCurChapIndex and mHasRead unset; the book is still
                // inserted.
                if (!TextUtils.isEmpty(totalChap)) {
                    insertBookItem.mTotalChapCount = Integer.parseInt(totalChap);
                }
                if (!TextUtils.isEmpty(programId)) {
                    insertBookItem.mCurChapIndex = Integer.parseInt(programId);
                }
                // Any saved chapter index above 0 marks the book as already read.
                if (insertBookItem.mCurChapIndex > 0) {
                    insertBookItem.mHasRead = 1;
                }
                LOG.I("听书章节", "插入数据:bookItem.mTotalChapCount=" + insertBookItem.mTotalChapCount + ", bookItem.mCurChapIndex=" + insertBookItem.mCurChapIndex);
            }catch (Exception e){
                e.printStackTrace();
            }

            // An unparsable bookSrc is ignored, and the field keeps its default value.
            if (params.containsKey("bookSrc")) {
                try {
                    insertBookItem.mBookSrc = Integer.parseInt(params.get("bookSrc"));
                } catch (Exception e) {

                }
            }
            //有阅读位置
            ChapterBean currentChapter = VoicePlayer.getInstance().currentChapter;
            // The player's position is copied only when it is on this same album id and type.
            if (currentChapter != null && currentChapter.mBookId == insertBookItem.mBookID && currentChapter.mType == mType) {
                insertBookItem.mReadPosition = currentChapter.getReadPosition();
            }
            long id = DBAdapter.getInstance().insertBook(insertBookItem);
            // In time-sort mode the row id returned by insertBook is moved to the front, matching
            // the branch for an existing book.
            if(BookSHUtil.isTimeSort()){
                DBAdapter.getInstance().pushBookToFirstOrder(id);
            }
        }
    }


    /**
     * Posts cached album info first when the file exists and is under 12 hours old or the device
     * is offline. It then always sends a network request whose AlbumInfoCallback refreshes the
     * file and calls the listener again, so the listener may get onFinish twice, or cached data
     * followed by onError.
     */
    public static void loadAlbumInfo(final int type, final int bookId, int chapterId, final PluginRely.OnLoadBookInfoListener listener) {
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getBookInfoPath(String.valueOf(bookId));
        File cache = new File(path);
        //存在缓存且未过期或者离线状态下都先读缓存
        if (cache.exists() && (!isExpired(cache,CACHE_EXPIRE_MS) || PluginRely.getNetType() == -1)) {
            final String content = FILE.read(path);
            if (!TextUtils.isEmpty(content)) {
                 IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onFinish(type, bookId, content);
                        }
                    }
                });
            }
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new AlbumInfoCallback(type,path,listener,bookId));
        StringBuilder albumUrlStr = new StringBuilder("");
        // The query adds the bookstore plugin version as an integer, the request type, the book id
        // and the chapter id.
        albumUrlStr.append(URL.appendURLParamNoSign(URL.URL_VOICE_ALBUM_INFO)).append("&plug=").append((int) PluginManager.getPluginVersion("pluginwebdiff_djbookstore"))
                .append("&reqType=").append(type).append("&bookId=").append(bookId).append("&chapterId=").append(chapterId);
        channel.getUrlString(albumUrlStr.toString());
    }


    /**
     * Reads the cache only in CACHE_ELSE_NET or CACHE_ONLE mode, and only when the file exists and
     * is either fresh or read while offline; in CACHE_ONLE mode the age check is skipped. The
     * cached file is parsed on a new thread by CachedChapterReader.
     */
    public static void loadChapterList(int type,int bookId,int pageSize,int index,PluginRely.OnChapterLoadListener listener,int cacheMode){
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterListPath(String.valueOf(bookId));
        File cache = new File(path);
        boolean readCache = cacheMode == HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType() ||  cacheMode == HttpChannel.CacheMode.CACHE_ONLE.getRequstType();
        //存在缓存且未过期或者离线状态下都先读缓存
        if (cache.exists() && readCache && (!isExpired(cache,CACHE_EXPIRE_MS) || PluginRely.getNetType() == -1 || cacheMode == HttpChannel.CacheMode.CACHE_ONLE.getRequstType())) {
            new Thread(new CachedChapterReader(path, cacheMode, pageSize, bookId, type, listener)).start();
            // When cacheMode equals CACHE_THEN_NET's ordinal, the network request follows the
            // cache read; any other mode stops here.
            if (cacheMode != HttpChannel.CacheMode.CACHE_THEN_NET.ordinal()) {
                return;
            }
        }
        HttpChannel channel = new HttpChannel();
        OnHttpEventListener callback = new NetChapterListener(bookId,type,path,listener);
        channel.setOnHttpEventListener(callback);
        String urlBase = URL.appendURLParamNoSign(URL.URL_VOICE_CHAPTER_LIST);
        // A pageSize of -1 sets isAll=1, while pageSize 50 gives pageSize=50&isAll=0; page is
        // fixed at 1 and orderBy at 0.
        String url = URL.appendURLParamNoSign(urlBase + "&plug=" + (int) PluginManager.getPluginVersion("pluginwebdiff_djbookstore")
                + "&bookId=" + bookId + "&pageSize=" + pageSize + "&isAll=" + (pageSize == -1 ? 1 : 0) + "&page=1" + "&orderBy=" + 0);
        channel.getUrlString(url);
    }


    /**
     * Expects an object holding body.programList and maps that array to ChapterBeans with
     * fastjson. Any failure, such as a missing body or programList, is caught and returns null, so
     * callers must check for null.
     */
    public static ArrayList<ChapterBean> parseChapterList(String json) {
        ArrayList<ChapterBean> chapterList = null;
        try{
            JSONObject jsonObject = new JSONObject(json);
            JSONObject body = jsonObject.optJSONObject("body");
            String ja = body.optJSONArray("programList").toString();
            chapterList = (ArrayList<ChapterBean>) JSON.parseArray(ja, ChapterBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return chapterList;
    }

    /**
     * 是否有此书籍
     * @param bookId bookId
     * @param type 类型
     * @return 是否
     */
    public static boolean hasBook(int bookId, int type){
        return DBAdapter.getInstance().queryBookID(bookId, type) != null;
    }

    /**
     * Writes content to path on a new thread while holding LOCK, creating the parent directory
     * first. It then passes the File from createDirWithFile to FileCleaner with the ".a" suffix
     * and the size and count limits.
     */
    static void writeCacheAsync(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    File cache = FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                    FileCleaner cleaner = new FileCleaner(cache, ".a", MAX_SIZE, MAX_COUNT);
                    cleaner.clean();
                }
            }
        }).start();

    }

    /**
     * Replaces the cached album info with json but keeps the timeStamp from the file already on
     * disk. If the old file fails to parse as a VoiceAlbumInfo with a JSONCodeException or
     * JSONException, json is written unchanged, keeping its new timeStamp; the same FileCleaner
     * pass follows.
     */
    static void updateAlbumInfoAsync(final String path, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    File cache = FILE.createDirWithFile(path);
                    String oldInfoJson = FILE.read(path);
                    try {
                        VoiceAlbumInfo albumInfo = PluginRely.jsonToObject(oldInfoJson, VoiceAlbumInfo.class);
                        long localTime = albumInfo.timeStamp;
                        VoiceAlbumInfo newInfo = PluginRely.jsonToObject(json, VoiceAlbumInfo.class);
                        newInfo.timeStamp = localTime;
                        String infoStr = JSON.toJSONString(newInfo);
                        FILE.writeFile(infoStr.getBytes(), path);
                    } catch (JSONCodeException e) {
                        FILE.writeFile(json.getBytes(), path);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        FILE.writeFile(json.getBytes(), path);
                        e.printStackTrace();
                    }

                    FileCleaner cleaner = new FileCleaner(cache, ".a", MAX_SIZE, MAX_COUNT);
                    cleaner.clean();
                }
            }
        }).start();

    }
}
