/*
 * Process-wide singleton that holds one file manager, one path provider and one BookDownloader for
 * each of the types 26, 27 and 28, and hands them out by type. It throws for any other type. The
 * rest of the class migrates legacy downloads. parseDownloadXml reads a type's download-list XML
 * and rebuilds a DownloadTask for each entry. It uses the newer album-info and chapter-list files
 * when both exist, or otherwise legacy files that it rewrites into the newer layout.
 * migrateDownloadTasks merges those tasks into DownloadTaskDao and deletes the XML lists. Parsed
 * album info and chapter lists are memoized in maps keyed by file path.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.ClubAlbumItem;
import com.torbedor.iReader.batch.model.ClubAudioItem;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.cartoon.download.CartoonStorage;
import com.torbedor.iReader.cartoon.download.PopupTimeConfig;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.torbedor.iReader.voice.util.FileCleaner;

import app.voice.ChapterParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VoiceDownloadManager {
    public static final String TAG = "d";
    private static final int MAX_FILE_SIZE = 1000;
    private static final int MAX_FILE_COUNT = 10;
    /**
     * Volatile is needed for the double-checked locking in getInstance. Without it another thread
     * could see the reference before construction has finished.
     */
    private static volatile VoiceDownloadManager instance;
    /**
     * Keyed by file path, not book id. Legacy recovery stores entries under old paths, while
     * loadCachedTask looks them up under new ones.
     */
    private Map<String, VoiceAlbumInfo> albumInfoCache = new LinkedHashMap<>();
    /**
     * Same path keying as albumInfoCache. Nothing is ever removed, so entries live as long as the
     * singleton.
     */
    private Map<String, List<ChapterBean>> chapterCache = new LinkedHashMap<>();
    private AlbumCache audioFileManager;
    private BatchPathProvider audioPathManager;
    private AlbumCache bookFileManager;
    private BatchPathProvider bookPathManager;
    private AlbumCache cartoonFileManager;
    private BatchPathProvider cartoonPathManager;
    private BookDownloader bookDownloader;
    private BookDownloader audioDownloader;
    private BookDownloader cartoonDownloader;

    /**
     * Each type gets its own manager, provider and downloader. 26 uses the book fields, 27 the
     * audio fields and 28 the cartoon fields, and each BookDownloader is constructed with its
     * type.
     */
    private VoiceDownloadManager() {
        this.audioFileManager = new DataMigrator();
        this.audioPathManager = new BookPathManager();
        this.bookFileManager = new AlbumDownloadCache();
        this.bookPathManager = new DownloadPathProvider();
        this.cartoonFileManager = new PopupTimeConfig();
        this.cartoonPathManager = new CartoonStorage();
        this.bookDownloader = new BookDownloader(26);
        this.audioDownloader = new BookDownloader(27);
        this.cartoonDownloader = new BookDownloader(28);
    }

    @Deprecated
    private VoiceAlbumInfo convertClubAlbum(ClubAlbumItem clubAlbumItem) {
        if (clubAlbumItem == null) {
            return null;
        }
        VoiceAlbumInfo voiceAlbumInfo = new VoiceAlbumInfo();
        voiceAlbumInfo.mVoiceAlbumId = clubAlbumItem.mAlbumId;
        voiceAlbumInfo.mAlbumName = clubAlbumItem.mAlbumName;
        voiceAlbumInfo.mTotalPrograms = String.valueOf(clubAlbumItem.mAudioMaxCount);
        voiceAlbumInfo.mAuthor = "";
        voiceAlbumInfo.mPicUrl = clubAlbumItem.mPicUrl;
        voiceAlbumInfo.mPlayer = clubAlbumItem.mPlayer;
        voiceAlbumInfo.mCoverPic = clubAlbumItem.mCoverPic;
        voiceAlbumInfo.count = clubAlbumItem.count;
        voiceAlbumInfo.storageSpace = clubAlbumItem.storageSpace;
        voiceAlbumInfo.mAlbumType = String.valueOf(27);
        return voiceAlbumInfo;
    }

    @Deprecated
    private List<ChapterBean> migrateAudioChapters(int bookId, String bookName, List<ClubAudioItem> audioItems, String tokenPath, String chapterPath) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        Iterator<ClubAudioItem> it = audioItems.iterator();
        while (it.hasNext()) {
            ClubAudioItem audioItem = it.next();
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = bookId;
            chapterBean.mChapterId = audioItem.mAudioId;
            chapterBean.mChapterName = audioItem.mAudioName;
            chapterBean.mBookName = bookName;
            chapterBean.mType = 26;
            chapterBean.mDuration = audioItem.mDuration;
            chapterBean.isFree = audioItem.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(audioItem.mSize);
            chapterBeans.add(chapterBean);
        }
        writeFileAndTrim(tokenPath, chapterPath, JSON.toJSONString(chapterBeans));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(chapterBeans));
        return chapterBeans;
    }

    @Deprecated
    private DownloadTask createTaskFromFiles(int bookId, int chapterId, int type) throws Exception {
        String infoPath = getPathManager(type).getAlbumInfoPath(String.valueOf(bookId));
        String chaptersPath = getPathManager(type).getChapterListPath(String.valueOf(bookId));
        if (FILE.isExist(infoPath) && FILE.isExist(chaptersPath)) {
            return loadCachedTask(bookId, chapterId, infoPath, chaptersPath);
        }
        if (FILE.isExist(infoPath) || FILE.isExist(chaptersPath) || FILE.isExist(infoPath) || FILE.isExist(chaptersPath)) {
            return null;
        }
        // Neither new file exists, fall back to the legacy files
        String oldInfoPath = getPathManager(type).getBookInfoPath(String.valueOf(bookId));
        // Unlike the other path calls here, this one takes the book id as an int.
        String oldChaptersPath = getPathManager(type).getChaptersInfoPath(bookId);
        if (FILE.isExist(oldInfoPath) || FILE.isExist(oldChaptersPath)) {
            return recoverTask(bookId, chapterId, type, oldInfoPath, oldChaptersPath);
        }
        return null;
    }

    @Deprecated
    private VoiceAlbumInfo convertMediaBook(MediaBookItem mediaBookItem) {
        VoiceAlbumInfo voiceAlbumInfo = new VoiceAlbumInfo();
        voiceAlbumInfo.mVoiceAlbumId = mediaBookItem.mBookId;
        voiceAlbumInfo.mAlbumName = mediaBookItem.mBookName;
        voiceAlbumInfo.mTotalPrograms = String.valueOf(mediaBookItem.mChapterCount);
        voiceAlbumInfo.mAuthor = mediaBookItem.mAuthor;
        voiceAlbumInfo.mPicUrl = mediaBookItem.mPicUrl;
        voiceAlbumInfo.mPlayer = mediaBookItem.mPlayer;
        voiceAlbumInfo.mCoverPic = voiceAlbumInfo.mPicUrl;
        voiceAlbumInfo.count = mediaBookItem.count;
        voiceAlbumInfo.storageSpace = mediaBookItem.storageSpace;
        voiceAlbumInfo.mAlbumType = String.valueOf(26);
        return voiceAlbumInfo;
    }

    @Deprecated
    private List<ChapterBean> migrateBookChapters(int bookId, String bookName, List<MediaChapterItem> chapterItems, String tokenPath, String chapterPath) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        Iterator<MediaChapterItem> it = chapterItems.iterator();
        while (it.hasNext()) {
            MediaChapterItem chapterItem = it.next();
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = bookId;
            chapterBean.mChapterId = chapterItem.mChapterId;
            chapterBean.mChapterName = chapterItem.mChapterName;
            chapterBean.mBookName = bookName;
            chapterBean.mType = 26;
            chapterBean.mDuration = chapterItem.getDuration();
            chapterBean.isFree = chapterItem.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(chapterItem.mSize);
            chapterBeans.add(chapterBean);
        }
        writeFileAndTrim(tokenPath, chapterPath, JSON.toJSONString(chapterBeans));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(chapterBeans));
        return chapterBeans;
    }

    /**
     * Returns null for a missing file, empty content or a JSON error. Errors are printed, not
     * thrown.
     */
    private VoiceAlbumInfo readAlbumInfo(String infoPath) {
        if (FILE.isExist(infoPath)) {
            String readFile = FILE.read(infoPath);
            if (!TextUtils.isEmpty(readFile)) {
                try {
                    return PluginRely.jsonToObject(readFile, VoiceAlbumInfo.class);
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Accepts two layouts. One is a wrapper object whose body.programList holds the chapters. The
     * other is a bare array: new JSONObject throws JSONException on it, and the catch reparses the
     * whole text as a ChapterBean array.
     */
    private List<ChapterBean> readChapters(String chapterPath) throws Exception {
        if (FILE.isExist(chapterPath)) {
            String read = FILE.read(chapterPath);
            if (!TextUtils.isEmpty(read)) {
                try {
                    JSONObject wrapper = new JSONObject(read);
                    return JSON.parseArray(wrapper.optJSONObject("body").optJSONArray("programList").toString(), ChapterBean.class);
                } catch (JSONException e) {
                    return JSON.parseArray(read, ChapterBean.class);
                }
            }
        }
        return null;
    }

    @Deprecated
    private VoiceAlbumInfo readAlbumInfoByType(int type, String tokenPath) {
        if (FILE.isExist(tokenPath)) {
            String readFile = FILE.read(tokenPath);
            if (!TextUtils.isEmpty(readFile)) {
                try {
                    if (27 == type) {
                        return convertClubAlbum(PluginRely.jsonToObject(readFile, ClubAlbumItem.class));
                    }
                    if (26 == type) {
                        return convertMediaBook(PluginRely.jsonToObject(readFile, MediaBookItem.class));
                    }
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Deprecated
    private List<ChapterBean> readChaptersByType(int bookId, String bookName, int type, String tokenPath) throws Exception {
        if (FILE.isExist(tokenPath)) {
            String readFile = FILE.read(tokenPath);
            if (!TextUtils.isEmpty(readFile)) {
                try {
                    String chapterPath = getPathManager(type).getChapterListPath(String.valueOf(bookId));
                    if (27 == type) {
                        return migrateAudioChapters(bookId, bookName, PluginRely.jsonToArray(readFile, ClubAudioItem.class), tokenPath, chapterPath);
                    }
                    if (26 == type) {
                        return migrateBookChapters(bookId, bookName, ChapterParser.parseChapters(readFile, 0), tokenPath, chapterPath);
                    }
                } catch (JSONException e) {
                    return JSON.parseArray(readFile, ChapterBean.class);
                }
            }
        }
        return null;
    }

    @Deprecated
    private DownloadTask recoverTask(int bookId, int chapterId, int type, String oldInfoPath, String oldChaptersPath) throws Exception {
        VoiceAlbumInfo voiceAlbumInfo;
        List<ChapterBean> list;
        VoiceAlbumInfo readAlbumInfoByType = readAlbumInfoByType(type, oldInfoPath);
        if (readAlbumInfoByType != null) {
            albumInfoCache.put(oldInfoPath, readAlbumInfoByType);
            voiceAlbumInfo = readAlbumInfoByType;
            // Writes the album info as JSON to the new album-info path, then runs the cleaner over
            // that directory.
            writeFileAndTrim(getPathManager(type).getBookInfoPath(String.valueOf(bookId)), getPathManager(type).getAlbumInfoPath(String.valueOf(bookId)), JSON.toJSONString(voiceAlbumInfo));
            list = readChaptersByType(bookId, voiceAlbumInfo.mAlbumName, type, oldChaptersPath);
            if (list != null) {
                chapterCache.put(oldChaptersPath, list);
            }
        } else {
            voiceAlbumInfo = readAlbumInfoByType;
            list = null;
        }
        // A task needs album info with a non-empty album type and a chapter list. Any missing
        // piece gives null, and the entry is skipped.
        if (voiceAlbumInfo == null || StringUtil.isEmpty(voiceAlbumInfo.mAlbumType) || list == null) {
            return null;
        }
        ChapterBean chapterBean = null;
        // Linear search that stops at the first bean whose chapter id matches. For example, with
        // ids [3, 7, 7] and chapterId 7, the second bean is used.
        for (ChapterBean chapterBean2 : list) {
            if (chapterBean2.mChapterId == chapterId) {
                chapterBean = chapterBean2;
                break;
            }
        }
        if (chapterBean == null) {
            return null;
        }
        // The album type string is parsed as the task type. A non-numeric value throws, and that
        // propagates out of parseDownloadXml.
        DownloadTask downloadTask = new DownloadTask(bookId, voiceAlbumInfo.mAlbumName, chapterId, chapterBean.mChapterName, Integer.parseInt(voiceAlbumInfo.mAlbumType));
        // Recovered tasks start stopped with download status 0, so migration never restarts a
        // download by itself.
        downloadTask.mDownloadInfo.downloadStatus = 0;
        downloadTask.mStatus = DownloadStatus.STOP;
        return downloadTask;
    }

    /**
     * Reads album info and chapters through the path-keyed caches. A file is read only on a cache
     * miss, and only non-null results are stored, so a failed read is retried for the next entry
     * of the same book.
     */
    private DownloadTask loadCachedTask(int bookId, int chapterId, String infoPath, String chaptersPath) throws Exception {
        VoiceAlbumInfo voiceAlbumInfo = this.albumInfoCache.get(infoPath);
        List<ChapterBean> list = this.chapterCache.get(chaptersPath);
        if (voiceAlbumInfo == null && (voiceAlbumInfo = readAlbumInfo(infoPath)) != null) {
            this.albumInfoCache.put(infoPath, voiceAlbumInfo);
        }
        if (list == null && (list = readChapters(chaptersPath)) != null) {
            this.chapterCache.put(chaptersPath, list);
        }
        if (voiceAlbumInfo == null || StringUtil.isEmpty(voiceAlbumInfo.mAlbumType) || list == null) {
            return null;
        }
        ChapterBean chapterBean = null;
        for (ChapterBean chapterBean2 : list) {
            if (chapterBean2.mChapterId == chapterId) {
                chapterBean = chapterBean2;
                break;
            }
        }
        // Same stopped, status-0 state as recoverTask. A chapter id missing from the list gives
        // null.
        if (chapterBean != null) {
            DownloadTask downloadTask = new DownloadTask(bookId, voiceAlbumInfo.mAlbumName, chapterId, chapterBean.mChapterName, Integer.parseInt(voiceAlbumInfo.mAlbumType));
            downloadTask.mStatus = DownloadStatus.STOP;
            downloadTask.mDownloadInfo.downloadStatus = 0;
            return downloadTask;
        }
        return null;
    }

    /**
     * Double-checked locking. The unsynchronized first check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads from both constructing it.
     */
    public static VoiceDownloadManager getInstance() {
        if (instance == null) {
            synchronized (VoiceDownloadManager.class) {
                if (instance == null) {
                    instance = new VoiceDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The XML lists are deleted before inserting. parseDownloadXml returns an empty map when the
     * file is missing, so this makes the migration run only once. The whole list is inserted,
     * including tasks read back from the DAO.
     */
    private void saveTasks(String bookListPath, String audioListPath, List<DownloadTask> tasks) {
        FILE.deleteFileSafe(bookListPath);
        FILE.deleteFileSafe(audioListPath);
        DownloadTaskDao.getInstance().insert((ArrayList) tasks);
    }

    @Deprecated
    private static void writeFileAndTrim(String filePath, String tempPath, String content) {
        FILE.deleteFileSafe(filePath);
        File createDirWithFile = FILE.createDirWithFile(tempPath);
        FILE.writeFile(content.getBytes(), tempPath);
        new FileCleaner(createDirWithFile, ".a", 1000, 10).clean();
    }

    /**
     * Any type other than 26, 27 or 28 throws. Callers such as VoiceDownloadLogic therefore need a
     * valid stored type.
     */
    public AlbumCache getFileManager(int type) {
        switch (type) {
            case 26:
                return bookFileManager;
            case 28:
                return cartoonFileManager;
            case 27:
                return audioFileManager;
            default:
                throw new RuntimeException("createFileManager类型不对");
        }
    }

    public BookDownloader getDownloader(int type) {
        switch (type) {
            case 26:
                return bookDownloader;
            case 28:
                return cartoonDownloader;
            case 27:
                return audioDownloader;
            default:
                throw new RuntimeException("getDownloader: wrong type " + type);
        }
    }

    /**
     * Same type mapping as getFileManager. For an unknown type it first builds a trace of the
     * current stack as class.method lines, writes it to voice.txt under the storage root, and then
     * throws.
     */
    public BatchPathProvider getPathManager(int type) {
        switch (type) {
            case 26:
                return bookPathManager;
            case 28:
                return cartoonPathManager;
            case 27:
                return audioPathManager;
            default:
                StringBuilder builder = new StringBuilder();
                builder.append("createPath--" + type);
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                if (stackTrace != null) {
                    for (StackTraceElement stackTraceElement : stackTrace) {
                        builder.append("\n");
                        builder.append(stackTraceElement.getClassName());
                        builder.append(".");
                        builder.append(stackTraceElement.getMethodName());
                    }
                }
                Util.writeStringFile(StorageUtil.getRootPath() + "voice.txt", builder.toString(), true);
                throw new RuntimeException("createPath类型不对:" + type);
        }
    }

    @Deprecated
    public Map<String, DownloadTask> parseDownloadXml(int type) throws Exception {
        Map<String, DownloadTask> hashMap = new LinkedHashMap<>();
        String xmlPath = getPathManager(type).getDownloadListPath();
        if (!FILE.isExist(xmlPath)) {
            return hashMap;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // DOCTYPE declarations are refused where the parser supports this feature. If it does
            // not, the exception is ignored and entity expansion is still turned off below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        NodeList elementsByTagName = factory.newDocumentBuilder().parse(new File(xmlPath)).getDocumentElement().getElementsByTagName("DownTasker");
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            Element element = (Element) elementsByTagName.item(i);
            int parseInt = Integer.parseInt(element.getAttribute("book_id"));
            int parseInt2 = Integer.parseInt(element.getAttribute("chapter_id"));
            long parseLong = Long.parseLong(element.getAttribute("file_size"));
            DownloadTask downloadTask = createTaskFromFiles(parseInt, parseInt2, type);
            if (downloadTask != null) {
                downloadTask.mFileSize = parseLong;
                // Keyed by the task's media file path, so a later entry with the same path
                // replaces an earlier one.
                hashMap.put(downloadTask.mMediaFilePath, downloadTask);
            }
        }
        return hashMap;
    }

    @Deprecated
    void migrateDownloadTasks() {
        try {
            Map<String, DownloadTask> parseDownloadXml = parseDownloadXml(26);
            Map<String, DownloadTask> parseDownloadXml2 = parseDownloadXml(27);
            parseDownloadXml2.putAll(parseDownloadXml);
            if (parseDownloadXml2.isEmpty()) {
                return;
            }
            List<DownloadTask> arrayList = new ArrayList<>(parseDownloadXml2.values());
            List<DownloadTask> savedTasks = DownloadTaskDao.getInstance().queryAll();
            for (DownloadTask downloadTask : arrayList) {
                boolean exists = false;
                for (DownloadTask savedTask : savedTasks) {
                    if (savedTask.mBookId == downloadTask.mBookId && savedTask.mChapterId == downloadTask.mChapterId) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    savedTasks.add(downloadTask);
                }
            }
            // The delete paths come from the type-26 and type-27 providers, matching the two lists
            // parsed above.
            saveTasks(bookPathManager.getDownloadListPath(), audioPathManager.getDownloadListPath(), savedTasks);
        } catch (Exception e) {
            LOG.E(TAG, "migrateDownloadTaskSilently出错 " + e.getMessage());
        }
    }
}
