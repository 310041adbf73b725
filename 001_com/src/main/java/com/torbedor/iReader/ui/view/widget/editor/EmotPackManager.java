/*
 * Keeps the emoticon pack list in a shared static cache and syncs it with a server. On the main
 * thread, refreshPacks loads the cache from the local database if it is empty, sends the newest
 * updated_time as the request timestamp, and asks the server for packs. A successful reply deletes
 * local icon files whose URL changed, writes the packs to the database, reloads the cache and
 * downloads the zip of each pack the cache does not already contain. pendingCount tracks those
 * downloads, so the listener held in listenerRef gets an update call once the count falls back to
 * zero. requesting blocks overlapping server requests until notifyUpdate clears it.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.StringUtil;
import editor.emoticon.db.EmotInfoDao;
import editor.emoticon.db.EmotPackDao;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmotPackManager {
    private static final String TMP_SUFFIX = ".tmp";
    public interface PackListener {
        void update(final boolean hasUpdate);
        void onPacksLoaded(List<EmotPackInfo> packs);
        void onPackOwned(final int packId);
    }
    /**
     * Soft reference to the listener; every callback checks both the reference and its referent
     * for null, so a collected listener just misses events.
     */
    public static SoftReference<PackListener> listenerRef;
    /**
     * Cleared at the start of checkAssetUpdateFinish and set true there only when no cached pack
     * has is_free 0; notifyPacksLoaded also sets it for a non-null list.
     */
    public static volatile boolean ready = false;
    /**
     * Rebuilt from the database after each save or ownership change; null until the first load,
     * and also null when the pack table is empty.
     */
    public static volatile List<EmotPackInfo> emotPacks;
    public static boolean requesting = false;
    /**
     * Downloads still outstanding for the current reply: reset to 0 before downloadPacks,
     * incremented for each started download, and decremented on events 7 and 0.
     */
    private static int pendingCount = 0;
    private static boolean callbackPending = false;


    /**
     * description 主动请求服务器数据，如果有更新，更新本地数据，回调给上级
     */
    public static void refreshPacks() {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (emotPacks == null) {
                    emotPacks = loadLocalPacks();
                }
                // The newest update time becomes the request's ts. For example, packs with
                // updated_time 100 and 250 give ts=250, and an empty or missing cache sends ts=0.
                long timeStamp = 0;
                if (emotPacks != null && emotPacks.size() > 0) {
                    for (EmotPackInfo pack : emotPacks) {
                        if (pack.updated_time > timeStamp) {
                            timeStamp = pack.updated_time;
                        }
                    }
                }
                requestServerPacks(timeStamp);
                // Posted right after the request starts without waiting for the reply, so it
                // checks the cache as loaded from the database.
                checkAssetUpdateFinish();
            }
        });
    }

    /**
     * description 请求服务器数据
     * param timeStamp 时间戳
     */
    private static void requestServerPacks(final long timeStamp) {
        // requesting is set here and cleared only inside notifyUpdate, so a second refresh is
        // dropped until the first one reports.
        if (requesting) return;
        requesting = true;
        String url = URL.URL_EDITOR_EMOT + "&ts=" + timeStamp;
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object objParam) {
                switch (event) {
                    // Event 5 carries the response text, which JsonUtil decodes before the list
                    // array is parsed into pack beans. A missing list or bad JSON throws and is
                    // reported as no update.
                    case 5:
                        try {
                            String normalStr = JsonUtil.decode((String) objParam);
                            JSONObject obj = new JSONObject(normalStr);
                            final List<EmotPackInfo> packs = JSON.parseArray(obj.optJSONArray("list").toString(), EmotPackInfo.class);
                            // Runs on the HTTP callback thread and compares against the cache
                            // before savePacks replaces it, while the old URLs are still
                            // available.
                            deleteChangedFiles(packs);
                            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        savePacks((ArrayList<EmotPackInfo>) packs);
                                    } catch (Exception e) {
                                    }
                                    // The count is reset before any download starts. If no
                                    // download was started, the count stays 0 and the listener is
                                    // told at once, with true only when the reply had packs.
                                    pendingCount = 0;
                                    downloadPacks(packs);
                                    if (pendingCount <= 0) {
                                        notifyUpdate(packs != null && packs.size() > 0);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            notifyUpdate(false);
                        }
                        break;
                    case 0:
                        notifyUpdate(false);
                        break;
                }
            }
        });
        ch.getUrlString(URL.appendURLParam(url));
    }

    /**
     * description 比较服务器数据和本地数据，删除图标地址已变更的本地文件
     * param packs 最新数据
     */
    private static void deleteChangedFiles(List<EmotPackInfo> packs) {
        // Returns early when either list is empty. Packs and stickers are matched by id, and only
        // ids found in both lists are checked; the local file is deleted when its icon or sticker
        // URL differs.
        if (packs == null || packs.size() <= 0 || emotPacks == null || emotPacks.size() <= 0) {
            return;
        }
        List<EmotPackInfo> oldEmotPacks = emotPacks;
        for (EmotPackInfo originPack : packs) {
            for (EmotPackInfo pack : oldEmotPacks) {
                if (pack.id == originPack.id) {
                    if (!pack.icon.equals(originPack.icon)) {
                        FILE.deleteFileSafe(ZyEditorHelper.getPackIconPath(pack.id));
                    }
                    if (originPack.sticker_info != null && originPack.sticker_info.size() > 0 && pack.sticker_info != null && pack.sticker_info.size() > 0) {
                        for (EmotInfo originEmot : originPack.sticker_info) {
                            for (EmotInfo emot : pack.sticker_info) {
                                if (originEmot.id == emot.id) {
                                    if (!emot.sticker_url.equals(originEmot.sticker_url)) {
                                        FILE.deleteFileSafe(ZyEditorHelper.getEmotIconPath(emot.id));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * description 根据服务器最新数据获取下载打包文件
     * param packs 包类
     */
    private static void downloadPacks(List<EmotPackInfo> packs) {
        if (packs == null || packs.size() <= 0) return;
        for (EmotPackInfo pack : packs) {
            downloadPack(pack);
        }
    }

    /**
     * description 根据服务器最新数据获取打包文件
     * param pack 包类
     */
    private static void downloadPack(final EmotPackInfo pack) {
        if (pack == null || StringUtil.isEmpty(pack.pack_url)) return;
        // Skips packs the cache already contains, as decided by the list's equals check. Otherwise
        // it counts the download before starting it, so the counter includes it before any
        // callback arrives.
        if (emotPacks != null && emotPacks.contains(pack)) return;
        pendingCount++;
        HttpChannel ch = new HttpChannel();
        // Downloads to a .tmp path and renames it only when the download finishes, so the real zip
        // path exists only for a completed file.
        final String tmpPath = ZyEditorHelper.getPackIconZipPath(pack.id) + TMP_SUFFIX;
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object objParam) {
                switch (event) {
                    // Event 7 decrements first, then renames, unzips into the emoticon directory
                    // and deletes the zip. Only the download that brings the count below 1
                    // notifies, with true on success or false if it threw. For example, with three
                    // downloads the counts go 2, 1, 0, and only the third's outcome is reported.
                    case 7:
                        pendingCount--;
                        try {
                            String zipPath = ZyEditorHelper.getPackIconZipPath(pack.id);
                            FILE.rename(tmpPath, zipPath);
                            ApkUtil apkUtil = new ApkUtil();
                            apkUtil.unzip(zipPath, PATH.getEmotDir(), true);
                            FILE.delete(zipPath);
                            if (pendingCount < 1) {
                                notifyUpdate(true);
                            }
                        } catch (Exception e) {
                            if (pendingCount < 1) {
                                notifyUpdate(false);
                            }
                        }
                        break;
                    // Event 0 is handled as a failed download: it still decrements, so the last
                    // outstanding download can report false.
                    case 0:
                        pendingCount--;
                        if (pendingCount < 1) {
                            notifyUpdate(false);
                        }
                        break;
                }
            }
        });
        ch.getUrlFile(URL.appendURLParam(pack.pack_url), tmpPath);
    }

    /**
     * description 获取本地的打包数据
     */
    private static ArrayList<EmotPackInfo> loadLocalPacks() {
        // Attaches stickers to packs by pack_id, then removes packs that have no stickers. Walking
        // backwards keeps removal from shifting indices not yet visited. An empty pack table
        // returns null, but packs that all lack stickers return an empty list.
        ArrayList<EmotPackInfo> emotPacks = null;
        EmotPackDao emotPackDao = EmotPackDao.getInstance();
        if ((emotPacks = emotPackDao.queryAll()) != null && emotPacks.size() > 0) {
            EmotInfoDao emotInfoDao = EmotInfoDao.getInstance();
            ArrayList<EmotInfo> emotInfos = emotInfoDao.queryAll();
            if (emotInfos != null && emotInfos.size() > 0) {
                for (EmotInfo emotInfo : emotInfos) {
                    for (EmotPackInfo emotPackInfo : emotPacks) {
                        if (emotInfo.pack_id == emotPackInfo.id) {
                            if (emotPackInfo.sticker_info == null) {
                                emotPackInfo.sticker_info = new ArrayList<EmotInfo>();
                            }
                            emotPackInfo.sticker_info.add(emotInfo);
                        }
                    }
                }
            }
            for (int i = emotPacks.size() - 1; i >= 0; i--) {
                if (emotPacks.get(i).sticker_info == null || emotPacks.get(i).sticker_info.size() == 0) {
                    emotPacks.remove(i);
                }
            }
            return emotPacks;
        }
        return null;
    }

    /**
     * description 将最新数据保存到本地
     * param packs 服务器最新数据
     */
    private static void savePacks(ArrayList<EmotPackInfo> packs) {
        if (packs == null || packs.size() <= 0) return;
        // The database is the source for the cache: the packs are written first, then the cache is
        // rebuilt from them.
        savePacksToDb(packs);
        emotPacks = loadLocalPacks();
    }

    /**
     * description 将最新数据保存到本地
     * param packs 服务器最新数据
     */
    private static void savePacksToDb(ArrayList<EmotPackInfo> packs) {
        if (packs == null || packs.size() <= 0) return;
        EmotPackDao emotPackDao = EmotPackDao.getInstance();
        emotPackDao.insert(packs);
        ArrayList<EmotInfo> emotInfos = new ArrayList<EmotInfo>();
        for (EmotPackInfo pack : packs) {
            if (pack.sticker_info != null && pack.sticker_info.size() > 0) {
                for (EmotInfo emotInfo : pack.sticker_info) {
                    // Each sticker is stamped with its pack id before insertion, so loadLocalPacks
                    // can regroup stickers under their packs.
                    emotInfo.pack_id = pack.id;
                }
                emotInfos.addAll(pack.sticker_info);
            }
        }
        EmotInfoDao dao = EmotInfoDao.getInstance();
        dao.insert(emotInfos);
    }

    /**
     * description 更新完本地数据后通知
     * param hasUpdate true本地有更新
     */
    private static void notifyUpdate(final boolean hasUpdate) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Clears requesting on the main thread even when no listener is attached, which
                // allows the next refreshPacks request.
                requesting = false;
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().update(hasUpdate);
                }
            }
        });
    }

    /**
     * description 本地打包信息加载完成后会调该方法
     */
    protected static void checkAssetUpdateFinish() {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ready = false;
                List<EmotPackInfo> freePacks = null;
                if (emotPacks != null && emotPacks.size() > 0) {
                    for (EmotPackInfo packInfo : emotPacks) {
                        // If any cached pack has is_free 0, ready stays false and
                        // updateAssetFinish is not called here.
                        if (packInfo.is_free == 0) {
                            if (freePacks == null) {
                                freePacks = new ArrayList<EmotPackInfo>();
                            }
                            freePacks.add(packInfo);
                        }
                    }
                }
                if (freePacks == null) {
                    ZyEditorHelper.updateAssetFinish();
                    ready = true;
                }
            }
        });
    }

    /**
     * description 购买了表情包后更新表情包拥有状态
     * param packId 表情包id
     */
    public static void setPackOwned(final int packId) {
        // Negative ids and an unloaded cache are ignored, and this runs on the caller's thread.
        // For each match, the owned flag is saved, the cache is reloaded from the database and the
        // listener is told. The loop keeps walking the list it started with after emotPacks is
        // replaced.
        if (packId <= -1) return;
        if (emotPacks == null) return;
        for (EmotPackInfo pack : emotPacks) {
            if (packId == pack.id) {
                pack.own = 1;
                EmotPackDao.getInstance().update(pack);
                emotPacks = loadLocalPacks();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPackOwned(packId);
                }
            }
        }
    }

    /**
     * description 表情包数据加载完成后回调给上级
     */
    private static void notifyPacksLoaded(final List<EmotPackInfo> packs) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // callbackPending is cleared either way, but ready becomes true only for a
                // non-null list.
                callbackPending = false;
                if (packs != null) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onPacksLoaded(packs);
                    }
                    ready = true;
                }
            }
        });
    }

}
