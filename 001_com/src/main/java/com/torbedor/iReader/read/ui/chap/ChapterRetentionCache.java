/*
 * Caches per-chapter retention rates for one book, fetched from the server in blocks of CHUNK_SIZE
 * chapters. getRetention is the only public entry: on a miss it returns the default 1 and starts a
 * request for the whole block, keyed by the block's first chapter id. That first id doubles as a
 * status slot, holding -1 while the request runs and -2 or -3 after a failed reply, so later
 * misses in the same block send nothing. A successful reply fills all 100 ids of the block. Writes
 * from the caller and from the HTTP callback both go through the synchronized put and remove
 * helpers.
 */
package com.torbedor.iReader.read.ui.chap;

import android.util.SparseArray;

import app.push.UrlBuilder;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节留存请求缓存，一次缓存100章的数据
 */
public class ChapterRetentionCache {

    private static final String TAG = "ChapterRetention";
    private static final int CHUNK_SIZE = 100;
    private final SparseArray<Float> mRetention = new SparseArray<>();
    private final int mBookId;

    public ChapterRetentionCache(int bookId) {
        mBookId = bookId;
    }

    private void requestRetention(final int chapterId) {
        // An absent key reads as 0, which falls through and sends the request; only the negative
        // status markers stop it.
        Float cachedOrError = mRetention.get(chapterId, 0F);
        if (cachedOrError < 0) {
            // -1对应请求中，不发起请求
            // <-1表示请求失败，不再请求
            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "正在请求或请求失败，不发起请求，cid:" + chapterId + "，reason:" + mRetention.get(chapterId, 0F));
            }
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        param.put("bookId", String.valueOf(mBookId));
        PluginRely.addSignParam(param);
        // 从起始章节号开始，每批请求100章
        param.put("chapterId", String.valueOf(chapterId));
        param.put("size", String.valueOf(CHUNK_SIZE));

        String url = UrlBuilder.buildQuery(param, "usr");
        url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_CHAPTER_RETENTION + url));
        // 发起请求前向缓存中填入-1标记，表示请求中，不再对当前chapterId发起请求
        putRetention(chapterId, -1);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int iEventType, Object object, final Object... items) {
                switch (iEventType) {
                    case 0:
                        // Event type 0 drops the -1 marker so that a later getRetention call can
                        // request this block again.
                        removeRetention(chapterId);
                        break;
                    case 5: {
                        if (PluginRely.isDebuggable()) {
                            LOG.E(TAG, "章节留存请求结果：" + object);
                        }
                        try {
                            JSONObject obj = new JSONObject(String.valueOf(object));
                            int code = obj.optInt("code", -1);
                            if (code != 0) {
                                // -2标识请求失败，存在负值中，下次不发起请求，直接用了默认留存值
                                putRetention(chapterId, -2);
                                return;
                            }
                            JSONObject body = obj.optJSONObject("body");
                            if (body == null) {
                                // -3标识无body中无数据，存在负值中，下次不发起请求，直接用默认留存值
                                putRetention(chapterId, -3);
                                return;
                            }
                            // 填缓存，如1001对应的key为"1001"
                            for (int i = chapterId; i < chapterId + CHUNK_SIZE; i++) {
                                float retentionRate = (float) body.optDouble(String.valueOf(i), 1);
                                putRetention(i, retentionRate);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON clears the marker instead of storing
                            // a failure code, so the block will be requested again.
                            removeRetention(chapterId);
                        }

                    }
                    break;
                    default:
                        break;
                }
            }

        }, null);
    }

    private synchronized void putRetention(int i, float retentionRate) {
        mRetention.put(i, retentionRate);
    }

    private synchronized void removeRetention(int i) {
        mRetention.remove(i);
    }


    /**
     * 获取精确的章节留存数据，无/缓存为负值返回默认值1
     * @param chapterId 章节序号
     */
    public float getRetention(int chapterId) {
        // An unset book id of 0 or a chapter id below 1 never touches the cache or the network.
        if (mBookId == 0 || chapterId < 1) {
            // 非书籍或章节号不对直接返回默认值
            return 1f;
        }
        // Null means this id was neither requested as a block start nor filled by a reply.
        Float retention = mRetention.get(chapterId);
        if (retention == null) {
            // 未缓存时按块请求，块的起始章节号为1、101、201……
            requestRetention((chapterId - 1) / CHUNK_SIZE * CHUNK_SIZE + 1);
            return 1f;
        }
        if (retention < 0) {
            // 负值标识没缓存成功默认返回1
            retention = 1F;
        }
        return retention;
    }
}
