/*
 * Moves album and audio data from an older on-disk cache into the current layout. It also
 * implements AlbumCache's per-track asset, download-check and delete operations on files located
 * by a BookPathManager. migrate calls loadLegacyAlbums, which scans the files directory for album
 * folders, reads each album's old info and audio list, rewrites its chapter list through
 * migrateChapters and sums its downloaded file sizes; toAlbumInfos then turns the results into
 * VoiceAlbumInfo records. JSON written during migration and timestamp updates goes to a target
 * path and then has its folder pruned with FileCleaner. Per-track token and URL files are written
 * by saveAsset and read back by getAsset through the same Util.encrypt transform.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.ClubAlbumItem;
import com.torbedor.iReader.batch.model.ClubAudioItem;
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
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.FileCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class DataMigrator implements AlbumCache{

    public static final String TAG = "b";
    /**
     * Limits handed to every FileCleaner built here, in writeJsonFile and updateAlbumInfoAsync.
     */
    private static final int MAX_FILE_COUNT   = 1000;
    private static final int MAX_BACKUP_COUNT = 10;

    /**
     * Source of every file path this class touches; the constructor fixes it to a BookPathManager.
     */
    private BatchPathProvider pathProvider;

    public DataMigrator() {
        pathProvider = new BookPathManager();
    }

    /**
     * Copies each legacy album into a new VoiceAlbumInfo, keeping list order; author is left empty
     * and album type is fixed to "27", while count and storageSpace carry the values computed in
     * loadLegacyAlbums.
     */
    private List<VoiceAlbumInfo> toAlbumInfos(List<ClubAlbumItem> items) {
        List<VoiceAlbumInfo> result = new ArrayList<>();
        for (ClubAlbumItem item : items) {
            VoiceAlbumInfo albumInfo = new VoiceAlbumInfo();
            albumInfo.mVoiceAlbumId = item.mAlbumId;
            albumInfo.mAlbumName = item.mAlbumName;
            // Stored as text, so an mAudioMaxCount of 40 becomes "40".
            albumInfo.mTotalPrograms = String.valueOf(item.mAudioMaxCount);
            albumInfo.mAuthor = "";
            albumInfo.mPicUrl = item.mPicUrl;
            albumInfo.mPlayer = item.mPlayer;
            albumInfo.mCoverPic = item.mCoverPic;
            albumInfo.count = item.count;
            albumInfo.storageSpace = item.storageSpace;
            albumInfo.mAlbumType = String.valueOf(27);
            result.add(albumInfo);
        }
        return result;
    }

    private void migrateChapters(int albumId, String albumName, List<ClubAudioItem> items) {
        //旧的音频数据迁移到ChapterBean
        List<ChapterBean> chapters = new ArrayList<>();
        // Each old audio entry becomes a type-26 ChapterBean tied to the album id and name; the
        // list is then wrapped in a response-shaped envelope with code 0 and an empty pageInfo,
        // and written to the chapter list path after the old chapters info file is deleted.
        for (ClubAudioItem item : items) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = albumId;
            chapterBean.mChapterId = item.mAudioId;
            chapterBean.mChapterName = item.mAudioName;
            chapterBean.mBookName = albumName;
            chapterBean.mType = 26;
            chapterBean.mDuration = item.mDuration;
            // isFree becomes 1 for free tracks and 0 otherwise.
            chapterBean.isFree = item.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(item.mSize);
            chapters.add(chapterBean);
        }
        String jsonBodyChapters = JSON.toJSONString(chapters);
        String resultJsonString = "{\"code\":0,\"msg\":\"success\",\"body\":"
                + "{\"pageInfo\":{},\"programList\":" + jsonBodyChapters + "}" + "}";
        writeJsonFile(pathProvider.getChaptersInfoPath(albumId), pathProvider.getChapterListPath(String.valueOf(albumId)), resultJsonString);
        LOG.D(TAG, "迁移节目信息 " + jsonBodyChapters);
    }

    @Deprecated
    private List<ClubAudioItem> readAudioItems(String cachePath) throws JSONCodeException, JSONException {
        // An empty or unreadable file gives null so the caller skips the album; parse exceptions
        // propagate through loadLegacyAlbums, so one bad audio list ends the whole migrate run.
        String jsonString = FILE.read(cachePath);
        if (!TextUtils.isEmpty(jsonString)) return PluginRely.jsonToArray(jsonString, ClubAudioItem.class);
        return null;
    }

    /**
     * 旧的专辑信息
     */
    @Deprecated
    private ClubAlbumItem readAlbumItem(String cachePath) {
        // Unlike readAudioItems, parse failures are caught here and yield null, so a bad album
        // info file only skips that album.
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            String jsonString = FILE.read(cachePath);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    return PluginRely.jsonToObject(jsonString, ClubAlbumItem.class);
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 加载历史专辑数据，同时迁移其章节信息
     *
     * @return 历史专辑列表
     */
    @Deprecated
    private List<ClubAlbumItem> loadLegacyAlbums() throws Exception {
        // Each folder inside the files directory is named by a numeric album id and holds
        // downloaded tracks named "<audioId>.abk"; a folder "12" holding "5.abk" and "7.abk" maps
        // 12 to [5, 7]. With no files directory an empty list is returned.
        List<ClubAlbumItem> list = new ArrayList<>();
        String dirPath = pathProvider.getFilesDir();
        if (!FILE.isDirExist(dirPath)) {
            return list;
        }
        File dir = new File(dirPath);
        //收集历史专辑内容信息
        Map<Integer, List<Integer>> albumMap = new LinkedHashMap<>();
        File[] classifies = dir.listFiles();
        for (File classifiesDir : classifies) {
            if (FILE.isDirExist(classifiesDir.getAbsolutePath())) {
                List<Integer> albumList = new ArrayList<>();
                for (File albumDir : classifiesDir.listFiles()) {
                    // A folder or file name that is not numeric makes Integer.parseInt throw,
                    // which ends the scan and is caught in migrate.
                    if (FILE.isExist(albumDir.getAbsolutePath()) && !StringUtil.isEmpty(albumDir.getName())
                            && albumDir.getName().endsWith(".abk")) {
                        // The id is the name up to its last dot, so "5.abk" yields 5.
                        albumList.add(Integer.parseInt(albumDir.getName().substring(0, albumDir.getName().lastIndexOf("."))));
                    }
                }
                // A folder with no .abk files is still added with an empty list, giving a count of
                // 0 later.
                if (!StringUtil.isEmpty(classifiesDir.getName())) {
                    albumMap.put(Integer.parseInt(classifiesDir.getName()), albumList);
                }
            }
        }
        if (albumMap.isEmpty()) {
            return list; //历史上没有收藏专辑
        }
        // LinkedHashMap keeps albums in the order the directory listing returned them.
        for (Map.Entry<Integer,List<Integer>> item: albumMap.entrySet()) {
            ClubAlbumItem legacyItem = readAlbumItem(pathProvider.getBookInfoPath(String.valueOf(item.getKey())));
            // Albums whose info or audio list cannot be read are left out of the result and are
            // not migrated.
            if (legacyItem == null) continue;
            //解析音频缓存
            List<ClubAudioItem> audioList = readAudioItems(pathProvider.getChaptersInfoPath(legacyItem.mAlbumId));
            if (audioList == null) continue;
            //旧的音频数据迁移到ChapterBean
            migrateChapters(legacyItem.mAlbumId, legacyItem.mAlbumName, audioList);
            //处理专辑的字节大小
            long storageSpace = 0;
            for (int audioId : item.getValue()) {
                storageSpace += new File(pathProvider.getChapterFilePath(String.valueOf(legacyItem.mAlbumId), audioId)).length();
            }
            legacyItem.count = item.getValue().size();
            legacyItem.storageSpace = storageSpace;
            list.add(legacyItem);
        }
        return list;
    }

    @Deprecated
    private static void writeJsonFile(String deletePath, String targetPath, String jsonString) {
        // Deletes deletePath first, makes sure targetPath's folder exists, writes the JSON bytes,
        // then prunes that folder with suffix ".a" and the class limits.
        FILE.deleteFileSafe(deletePath);
        File existDir = FILE.createDirWithFile(targetPath);
        FILE.writeFile(jsonString.getBytes(), targetPath);
        FileCleaner cleaner = new FileCleaner(existDir, ".a",
                MAX_FILE_COUNT, MAX_BACKUP_COUNT);
        cleaner.clean();
    }

    /**
     * 数据迁移
     */
    @Override
    public void migrate() {
        // Returns quietly when nothing legacy exists; any exception from scanning, parsing or
        // writing is logged and stops the remaining albums.
        try {
            List<ClubAlbumItem> list = loadLegacyAlbums();
            if (list.isEmpty()) return;
            List<VoiceAlbumInfo> albumInfoList = toAlbumInfos(list);
            for (VoiceAlbumInfo albumInfo : albumInfoList) {
                // The legacy info file at getBookInfoPath, which readAlbumItem read, is deleted
                // and the new record goes to getAlbumInfoPath.
                writeJsonFile(pathProvider.getBookInfoPath(String.valueOf(albumInfo.mVoiceAlbumId)),
                        pathProvider.getAlbumInfoPath(String.valueOf(albumInfo.mVoiceAlbumId)),
                        JSON.toJSONString(albumInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    @Override
    public AlbumAssetBean getAsset(int albumId, int audioId) {
        // Reads the token file, passes its text through Util.encrypt and parses an AlbumAssetBean,
        // rejecting it unless its album and audio ids match the request; the URL file goes through
        // the same transform. If anything throws, the token file is treated as raw text instead: a
        // new bean gets the raw token, the requested ids, token type "3" and the raw URL when that
        // file exists.
        AlbumAssetBean bean = null;
        String tokenPath = null;
        String urlPath = null;
        try {
            tokenPath = pathProvider.getTokenFilePath(String.valueOf(albumId), audioId);
            urlPath = pathProvider.getOnlinePath(String.valueOf(albumId), audioId);
            //token + albumId + audioId
            bean = JsonUtil.fromJson(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            if (bean == null || !(bean.mAlbumId == albumId && bean.mAudioId == audioId)) {
                return null;
            }
            //url
            bean.mUrl = Util.encrypt(FILE.read(urlPath));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            //检测是否是旧的token刷新
            try {
                // Without an existing token file, the fallback returns whatever bean the first
                // attempt had parsed, or null.
                if (!(!TextUtils.isEmpty(tokenPath) && FILE.isExist(tokenPath))) {
                    return bean;
                }
                bean = new AlbumAssetBean();
                bean.mToken = FILE.read(tokenPath);
                bean.mAlbumId = albumId;
                bean.mAudioId = audioId;
                bean.mTokenType = "3";
                if (!(bean.mAlbumId == albumId && bean.mAudioId == audioId)) {
                    return null;
                }
                if (!TextUtils.isEmpty(urlPath) && FILE.isExist(urlPath)) {
                    bean.mUrl = FILE.read(urlPath);
                }
            } catch (Exception e0) {
                e.printStackTrace();
                return bean;
            }
            return bean;
        }
    }

    @Override
    public void saveAsset(AlbumAssetBean bean) {
        // The whole bean goes as JSON to the token file and only the URL to the URL file, both
        // through Util.encrypt, matching what getAsset reads back. A null bean is ignored, and a
        // blank URL leaves any existing URL file untouched.
        if (bean == null) return;
        String urlPath = pathProvider.getOnlinePath(String.valueOf(bean.mAlbumId), bean.mAudioId);
        String tokenPath = pathProvider.getTokenFilePath(String.valueOf(bean.mAlbumId), bean.mAudioId);
        FILE.createDir(urlPath);
        FILE.createDir(tokenPath);
        FILE.writeFile(Util.encrypt(JsonUtil.toJson(bean)).getBytes(), tokenPath);
        if (StringUtil.isBlank(bean.mUrl)) return;
        FILE.writeFile(Util.encrypt(bean.mUrl).getBytes(), urlPath);
    }

    @Override
    public void deleteAssetFiles(String albumId, int audioId) {
        // Removes the downloaded track, its token file and the partial file at path + ".tmp"; the
        // URL file from getOnlinePath is kept.
        String path = pathProvider.getChapterFilePath(albumId, audioId);
        String token = pathProvider.getTokenFilePath(albumId, audioId);
        String tmp = path + ".tmp";
        FILE.delete(path);
        FILE.delete(token);
        FILE.delete(tmp);
    }

    @Override
    public List<Integer> listDownloaded(int albumId, List<Integer> pendingDownloadAudioIds) {
        // Keeps only the ids whose track file exists, in input order; [3, 4, 5] with only 4 on
        // disk gives [4].
        List<Integer> downloaded = new ArrayList<>();
        for (Integer audioId : pendingDownloadAudioIds) {
            if (FILE.isExist(pathProvider.getChapterFilePath(String.valueOf(albumId), audioId))) {
                downloaded.add(audioId);
            }
        }
        return downloaded;
    }

    @Override
    public void deleteByKey(String albumId) {
        // Deletes the album's files folder under the base path and its progress file, then has
        // VoicePlayer clear its type-26 chapters; a non-numeric albumId makes parseInt throw after
        // the files are already gone.
        String infoPath = pathProvider.getBasePath() + "info/" + albumId;
        String cachePath = pathProvider.getBasePath() + "files/" + albumId;
        FILE.deleteDirectorySafe(new File(cachePath));
        FILE.delete(pathProvider.getProgressPath(albumId));
        if (!StringUtil.isEmpty(albumId)) {
            VoicePlayer.getInstance().clearChapters(26, Integer.parseInt(albumId));
        }
    }

    @Override
    public boolean isDownloaded(int albumId, int audioId) throws Exception {
        return FILE.isExist(pathProvider.getChapterFilePath(String.valueOf(albumId), audioId));
    }

    @Override
    public void updateAlbumInfoAsync(final String albumId, final BatchDownloaderManager.CompletionCallback callback) {
        // On a new thread, rewrites the album info with timeStamp set to now and prunes its folder
        // as writeJsonFile does. The callback gets onComplete only when parsing fails; a missing
        // or empty file still reports onSuccess, and the callback runs on that background thread.
        final String albumPath = pathProvider.getAlbumInfoPath(albumId);
        final File file = new File(albumPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //更新专辑信息中的时间戳
                if (file.exists()) {
                    String albumInfoJsonString = FILE.read(albumPath);
                    if (!TextUtils.isEmpty(albumInfoJsonString)) {
                        try {
                            VoiceAlbumInfo info =
                                    PluginRely.jsonToObject(albumInfoJsonString, VoiceAlbumInfo.class);
                            info.timeStamp = System.currentTimeMillis();
                            String jsonString = JSON.toJSONString(info);
                            File existDir = FILE.createDirWithFile(albumPath);
                            FILE.writeFile(jsonString.getBytes(), albumPath);
                            FileCleaner cleaner = new FileCleaner(existDir, ".a",
                                    MAX_FILE_COUNT, MAX_BACKUP_COUNT);
                            cleaner.clean();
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
