/*
 * Keeps downloaded audio albums on disk through the paths of a DownloadPathProvider: chapter audio
 * files (.abk), per-chapter token and online URL files, and album and chapter-list JSON under the
 * info folder. migrate walks the files folder, reads the older book and chapter info for each
 * album folder, and rewrites both in the newer format with a downloaded-chapter count and byte
 * total. getAsset and saveAsset keep an AlbumAssetBean as a token file plus a URL file, each
 * passed through Util.encrypt. The other methods check for or delete those files, and
 * updateAlbumInfoAsync stamps the album info file with the current time on a new thread before it
 * calls back.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.torbedor.iReader.voice.entity.MediaDataResult;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.FileCleaner;

import app.voice.ChapterParser;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class AlbumDownloadCache implements AlbumCache {
    public static final String TAG = "k";
    /**
     * MAX_SIZE and MAX_COUNT are the limits given to every FileCleaner run after an info file is
     * written.
     */
    private static final int MAX_SIZE = 1000;
    private static final int MAX_COUNT = 10;
    private static Object LOCK = new Object();
    /**
     * 媒体作品数据
     */
    protected MediaDataResult mediaData;
    /**
     * Every path this class reads, writes or deletes comes from this provider, so the on-disk
     * layout is set there.
     */
    private BatchPathProvider pathProvider = new DownloadPathProvider();

    public AlbumDownloadCache() {

    }

    /**
     * 转化book对象为AlbumInfo对象集合
     */
    private List<VoiceAlbumInfo> convertToAlbumInfos(List<MediaBookItem> list) {
        // Builds one info per book in list order; the picture URL fills both mPicUrl and
        // mCoverPic, and the chapter count becomes a string, so mChapterCount 12 gives "12". count
        // and storageSpace are only meaningful after listDownloadedBooks has set them.
        List<VoiceAlbumInfo> infos = new ArrayList<>();
        for (MediaBookItem item : list) {
            VoiceAlbumInfo info = new VoiceAlbumInfo();
            info.mVoiceAlbumId = item.mBookId;
            info.mAlbumName = item.mBookName;
            info.mTotalPrograms = String.valueOf(item.mChapterCount);
            info.mAuthor = item.mAuthor;
            info.mPicUrl = item.mPicUrl;
            info.mPlayer = item.mPlayer;
            info.mCoverPic = item.mPicUrl;
            info.count = item.count;
            info.storageSpace = item.storageSpace;
            info.mAlbumType = String.valueOf(26);
            infos.add(info);
        }
        return infos;
    }

    /**
     * 迁移章节目录文件
     */
    private void migrateChapters(int bookId, String bookName, List<MediaChapterItem> chapters) {
        // Copies each chapter into a ChapterBean, with mIsFree true stored as 1 and false as 0,
        // and mSize turned into a string.
        List<ChapterBean> beans = new ArrayList<>();
        for (MediaChapterItem item : chapters) {
            ChapterBean bean = new ChapterBean();
            bean.mBookId = bookId;
            bean.mChapterId = item.mChapterId;
            bean.mChapterName = item.mChapterName;
            bean.mBookName = bookName;
            bean.mType = 26;
            bean.mDuration = item.getDuration();
            bean.isFree = item.mIsFree ? 1 : 0;
            bean.mSize = String.valueOf(item.mSize);
            beans.add(bean);
        }
        // Wraps the beans in a code 0 response envelope under body.programList. The old chapters
        // info file is deleted and this JSON is written to the chapter list path.
        String json = "{\"code\":0,\"msg\":\"success\",\"body\":{\"pageInfo\":{},\"programList\":" + JSON.toJSONString(beans) + "}}";
        saveJsonFile(pathProvider.getChaptersInfoPath(bookId), pathProvider.getChapterListPath(String.valueOf(bookId)), json);
        LOG.D(AlbumDownloadCache.TAG, "迁移节目信息 " + JSON.toJSONString(beans));
    }

    /**
     * 读取旧的专辑信息
     */
    @Deprecated
    private MediaBookItem readBookItem(String path) {
        // Returns null when the file is missing, empty or fails to parse; a parse error is printed
        // and not rethrown.
        MediaBookItem item = null;
        File file = new File(path);
        if (file.exists()) {
            String json = FILE.read(path);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                item = PluginRely.jsonToObject(json, MediaBookItem.class);
            } catch (JSONCodeException | JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * 读取旧的章节信息
     */
    @Deprecated
    private List<MediaChapterItem> readChapterList(String path, int freeChapterNum) throws JSONCodeException, JSONException {
        // A missing file gives null. Any read or parse failure is caught here, deletes the file
        // and also gives null, so the declared exceptions do not escape from this body.
        if (!FILE.isExist(path)) {
            return null;
        }
        List<MediaChapterItem> chapters;
        try {
            String chapterJson = FILE.read(path);
            chapters = ChapterParser.parseChapters(chapterJson, freeChapterNum);
        } catch (Exception e) {
            e.printStackTrace();
            FILE.delete(path);
            chapters = null;
        }
        return chapters;
    }

    /**
     * 遍历下载目录，转换成MediaBookItem
     */
    @Deprecated
    private List<MediaBookItem> listDownloadedBooks() throws Exception {
        // Runs in two passes: first it maps each album folder name to the chapter ids of its .abk
        // files, then it reads old info for each album. LinkedHashMap keeps the folder listing
        // order. A folder or .abk name that is not an integer throws NumberFormatException, which
        // ends the whole migration in migrate.
        List<MediaBookItem> items = new ArrayList<>();
        String folderPath = pathProvider.getFilesDir();
        if (!FILE.isDirExist(folderPath)) {
            return items;
        }
        File folder = new File(folderPath);
        Map<Integer, List<Integer>> albumIds = new LinkedHashMap<>();
        // listFiles() returns null when the folder cannot be read. That throws here, and
        // migrate catches it and aborts the whole migration.
        for (File file : folder.listFiles()) {
            if (!FILE.isDirExist(file.getAbsolutePath())) {//排除掉非目录文件
                continue;
            }
            List<Integer> chapterIds = new ArrayList<>();
            for (File f : file.listFiles()) {//遍历专辑下的章节
                if (!FILE.isExist(f.getAbsolutePath())) {//保证文件存在
                    continue;
                }
                if (!StringUtil.isEmpty(f.getName()) && f.getName().endsWith(".abk")) {
                    // The id is the name before the last dot, so "123.abk" gives 123.
                    chapterIds.add(Integer.parseInt(f.getName().substring(0, f.getName().lastIndexOf("."))));
                }
            }
            if (!StringUtil.isEmpty(file.getName())) {
                albumIds.put(Integer.parseInt(file.getName()), chapterIds);
            }
        }
        if (albumIds.isEmpty()) {
            return items;
        }
        // Albums without readable old book info or an old chapter list are skipped and get no new
        // album info.
        for (Map.Entry<Integer, List<Integer>> entry : albumIds.entrySet()) {
            MediaBookItem item = readBookItem(pathProvider.getBookInfoPath(String.valueOf(entry.getKey())));
            if (null == item) {
                continue;
            }
            List<MediaChapterItem> chapters = readChapterList(pathProvider.getChaptersInfoPath(item.mBookId), item.mFreeChapterNum);
            if (chapters == null) {
                continue;
            }
            // The chapter list is migrated here, before migrate writes the album info, so it is
            // already rewritten if a later step fails.
            migrateChapters(item.mBookId, item.mBookName, chapters);

            // storageSpace is the sum of File.length over the counted .abk files; a file that
            // disappeared in between adds 0.
            long totalSize = 0;
            for (int chapterId : entry.getValue()) {
                String filePath = pathProvider.getChapterFilePath(String.valueOf(item.mBookId), chapterId);
                File file = new File(filePath);
                totalSize += file.length();
            }

            item.count = entry.getValue().size();
            item.storageSpace = totalSize;
            items.add(item);
        }
        return items;
    }

    /**
     * 保存Json信息工具方法
     */
    @Deprecated
    private static void saveJsonFile(String oldPath, String newPath, String json) {
        // Deletes the old-format file before writing the new one, so the old data remains only in
        // the new file. FileCleaner then runs on the new file's folder with the ".a" suffix that
        // the new info names (_bk.a, _cp.a) end with.
        FILE.deleteFileSafe(oldPath);// 把以前的老文件删除。
        File album = FILE.createDirWithFile(newPath);
        FILE.writeFile(json.getBytes(), newPath);
        new FileCleaner(album, ".a", MAX_SIZE, MAX_COUNT).clean();
    }

    @Override
    public void migrate() {
        try {
            // Any exception from the scan or the writes is caught below and logged; albums already
            // written stay migrated.
            List<MediaBookItem> items = listDownloadedBooks();
            if (items.isEmpty()) {
                return;
            }
            for (VoiceAlbumInfo info : convertToAlbumInfos(items)) {
                saveJsonFile(pathProvider.getBookInfoPath(String.valueOf(info.mVoiceAlbumId)), pathProvider.getAlbumInfoPath(String.valueOf(info.mVoiceAlbumId)), JSON.toJSONString(info));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    @Override
    public AlbumAssetBean getAsset(int albumId, int audioId) {
        AlbumAssetBean assetBean = null;
        String tokenPath = null;
        String onlinePath = null;
        try {
            //获取assetBean
            tokenPath = pathProvider.getTokenFilePath(String.valueOf(albumId), audioId);
            onlinePath = pathProvider.getOnlinePath(String.valueOf(albumId), audioId);
            // The token file content goes through Util.encrypt and is parsed as an AlbumAssetBean;
            // a bean whose album or audio id differs from the request is rejected with null.
            assetBean = JsonUtil.fromJson(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            //校验
            if (assetBean == null || assetBean.mAlbumId != albumId || assetBean.mAudioId != audioId) {
                return null;
            }
            //获取url
            String url = Util.encrypt(FILE.read(onlinePath));
            assetBean.mUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback runs only when the token file exists. It keeps the raw token file text
            // as mToken with token type "3" and uses the raw online file text as the URL, skipping
            // Util.encrypt. If this fallback throws too, the bean built so far is returned.
            if (!TextUtils.isEmpty(tokenPath) && FILE.isExist(tokenPath)) {
                try {
                    assetBean = new AlbumAssetBean();
                    assetBean.mToken = FILE.read(tokenPath);
                    assetBean.mAlbumId = albumId;
                    assetBean.mAudioId = audioId;
                    assetBean.mTokenType = "3";
                    //校验
                    if (assetBean == null || assetBean.mAlbumId != albumId || assetBean.mAudioId != audioId) {
                        return null;
                    }
                    if (!TextUtils.isEmpty(onlinePath) && FILE.isExist(onlinePath)) {
                        String url = FILE.read(onlinePath);
                        assetBean.mUrl = url;
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
        }
        return assetBean;
    }

    @Override
    public void saveAsset(AlbumAssetBean assetBean) {
        // A null bean is ignored.
        if (assetBean == null) {
            return;
        }
        String onlinePath = pathProvider.getOnlinePath(String.valueOf(assetBean.mAlbumId), assetBean.mAudioId);
        String tokenPath = pathProvider.getTokenFilePath(String.valueOf(assetBean.mAlbumId), assetBean.mAudioId);
        FILE.createDir(onlinePath);
        FILE.createDir(tokenPath);
        // The whole bean is stored as JSON in the token file, including mUrl, and the URL also
        // goes into the online file.
        FILE.writeFile(Util.encrypt(JsonUtil.toJson(assetBean)).getBytes(), tokenPath);
        // With an empty URL, no online file is written, so one from an earlier save stays in
        // place.
        if (!StringUtil.isNullOrEmpty(assetBean.mUrl)) {
            String url = assetBean.mUrl;
            FILE.writeFile(Util.encrypt(url).getBytes(), onlinePath);
        }
    }

    /**
     * 删除章节相关文件
     */
    @Override
    public void deleteAssetFiles(String albumId, int chapterId) {
        // Removes the audio file, its token and its .tmp partial download; the online URL file is
        // not deleted here.
        String filePath = pathProvider.getChapterFilePath(albumId, chapterId);
        String tokenPath = pathProvider.getTokenFilePath(albumId, chapterId);
        String cachePath = filePath + ".tmp";
        FILE.delete(filePath);
        FILE.delete(tokenPath);
        FILE.delete(cachePath);
    }

    @Override
    public List<Integer> listDownloaded(int albumId, List<Integer> chapterIds) {
        // Keeps the order and any duplicates of chapterIds, leaving out chapters whose .abk file
        // is missing.
        List<Integer> results = new ArrayList<>();
        for (int chapterId : chapterIds) {
            String chapterFilePath = pathProvider.getChapterFilePath(String.valueOf(albumId), chapterId);
            if (FILE.isExist(chapterFilePath)) {
                results.add(chapterId);
            }
        }
        return results;
    }

    @Override
    public void deleteByKey(String albumId) {
        // Removes the album folder and its progress file, and then notifies the player only for a
        // non-empty id. A non-numeric id throws NumberFormatException after the files are gone.
        String albumFolder = pathProvider.getBasePath() + "files/" + albumId;
        FILE.deleteDirectorySafe(new File(albumFolder));
        FILE.delete(pathProvider.getProgressPath(albumId));
        if (!StringUtil.isEmpty(albumId)) {
            VoicePlayer.getInstance().onAlbumDeleted(26, Integer.parseInt(albumId));
        }
    }

    @Override
    public boolean isDownloaded(int albumId, int chapterId) throws Exception {
        // Only the finished .abk file counts; a .tmp partial download does not.
        String audioPath = pathProvider.getChapterFilePath(String.valueOf(albumId), chapterId);
        return FILE.isExist(audioPath);
    }

    @Override
    public void updateAlbumInfoAsync(String objectId, final BatchDownloaderManager.CompletionCallback callback) {
        // The paths are computed on the calling thread, and the callback is invoked on the new
        // background thread.
        final String infoPath = pathProvider.getAlbumInfoPath(objectId);
        final File infoFile = new File(infoPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or empty info file still ends in onSuccess; a bad one ends in onComplete.
                if (infoFile.exists()) {
                    String json = FILE.read(infoPath);
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            VoiceAlbumInfo item = PluginRely.jsonToObject(json, VoiceAlbumInfo.class);
                            // Only the timestamp changes; the rest of the info is parsed and
                            // written back as it was.
                            item.timeStamp = System.currentTimeMillis();
                            String newJson = JSON.toJSONString(item);
                            File dir = FILE.createDirWithFile(infoPath);
                            FILE.writeFile(newJson.getBytes(), infoPath);
                            new FileCleaner(dir, ".a", MAX_SIZE, MAX_COUNT).clean();
                        } catch (JSONCodeException | JSONException e) {
                            e.printStackTrace();
                            callback.onComplete();
                            return;
                        }
                    }
                }

                callback.onSuccess();
            }
        }).start();
    }

}
