/*
 * Fetches and caches the remote reporting configuration and exposes per-item thresholds read from
 * it. report and reportNow both end in reportDeviceInfo, which posts device and app fields to the
 * configured URL and hands the reply to handleConfig. report first asks shouldReport, which reads
 * the stored config JSON and next-update time from PrefsUtil. handleConfig writes those same prefs
 * back, so each successful fetch pushes the next check one to two days ahead. getThresholds reads
 * the stored config once into a static concurrent map and falls back to fixed defaults when
 * nothing usable is stored.
 */
package com.xiaomi.onetrack.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.crypto.DigestUtils;
import com.xiaomi.onetrack.network.HttpUtil;
import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.util.ConfigCenter;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.PrefsUtil;
import com.xiaomi.onetrack.util.StringUtils;
import com.xiaomi.onetrack.async.TaskExecutor;
import com.xiaomi.onetrack.util.oaid.OaidManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportConfig {
    /**
     * 2 × 86,400,000 = 172,800,000 ms; shouldReport treats a next-update time further ahead than
     * this as stale.
     */
    private static final long CACHE_EXPIRE_MS = 2 * 86400000; // 2 days
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    public static final String KEY_CONFIG_ID =
            StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_THRESHOLD =
            StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_ITEMS =
            StringDecoder.decode(new byte[]{}, "");
    private static final String DEFAULT_VALUE =
            StringDecoder.decode(new byte[]{}, "");

    /**
     * Filled lazily by getThresholds from the stored config; once non-empty it is returned as-is
     * on every later call without rereading prefs.
     */
    private static ConcurrentHashMap<Integer, Integer> thresholdCache = new ConcurrentHashMap<>();

    /**
     * The fetch runs as a task on TaskExecutor rather than on the caller's thread.
     */
    public static void init() {
        TaskExecutor.post(new ConfigFetchTask());
    }

    public static void report() {
        if (shouldReport()) {
            reportDeviceInfo();
        } else {
            OneTrackLogger.debug(TAG,
                    StringDecoder.decode(new byte[]{}, ""));
        }
    }

    // 获取所有上报开关项的阈值配置
    public static Map<Integer, Integer> getThresholds() {
        try {
            // 优先取缓存
            if (!thresholdCache.isEmpty()) {
                return thresholdCache;
            }

            String cfgStr = PrefsUtil.getConfigJson();
            if (!TextUtils.isEmpty(cfgStr)) {
                JSONObject cfgObj = new JSONObject(cfgStr);
                // If the stored config has no item array, items is null and items.length() throws
                // inside the try, so the catch logs it and the defaults are returned.
                JSONArray items = cfgObj.optJSONArray(KEY_ITEMS);

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    int id = item.optInt(KEY_CONFIG_ID);
                    int threshold = item.optInt(KEY_THRESHOLD);

                    // Entries with a missing or non-positive id or threshold (optInt gives 0 for
                    // missing) are left out.
                    if (id > 0 && threshold > 0)
                        thresholdCache.put(id, threshold);
                }
            }
        } catch (Exception ex) {
            String msg = StringDecoder.decode(new byte[]{}, "") + ex.toString();
            OneTrackLogger.debug(TAG, msg);
        }

        // If parsing stopped partway, the entries already added stay in the cache and are returned
        // instead of the defaults.
        return thresholdCache.isEmpty() ? defaultThresholds() : thresholdCache;
    }

    /**
     * Skips the network and freshness checks that report applies.
     */
    public static void reportNow() {
        reportDeviceInfo();
    }

    // 是否需要上报新的配置
    private static boolean shouldReport() {
        // Without a connection nothing is sent, even when no config has been stored yet.
        if (!NetworkUtils.isNetworkConnected()) {
            OneTrackLogger.warn(TAG,
                    StringDecoder.decode(new byte[]{}, ""));
            return false;
        }

        String cfgStr = PrefsUtil.getConfigJson();
        if (TextUtils.isEmpty(cfgStr)) {
            // No stored config at all means a fetch is wanted.
            return true;
        }

        // Example: a stored time 3 days ahead gives 3 days > 2 days, so a refetch happens;
        // handleConfig itself only sets times 1 to 2 days ahead, which stay inside the window
        // until they pass.
        long cfgExpiredAt = PrefsUtil.getNextUpdateTime();
        // 已过期，或剩余有效时间超过2天
        return cfgExpiredAt < System.currentTimeMillis() ||
                cfgExpiredAt - System.currentTimeMillis() > CACHE_EXPIRE_MS;
    }

    // 上报设备信息给服务器
    private static void reportDeviceInfo() {
        String tag = TAG;
        // When StringUtils.shouldSkip accepts the tag, nothing is built or sent.
        if (StringUtils.shouldSkip(tag))
            return;
        Map<String, String> params = new HashMap<>();
        try {
            Context ctx = AppContext.getContext();
            String oaid = OaidManager.getInstance().getOaid(ctx);
            // A non-empty OAID is sent only as its hex digest; an empty or null value goes into
            // the map unchanged.
            if (StringUtils.isNotEmpty(oaid)) {
                oaid = DigestUtils.digestStringHex(oaid);
            }
            params.put(StringDecoder.decode(new byte[]{}, ""), oaid);
            params.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getModel());
            params.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getDevice());
            boolean serverMode = StringUtils.isInternational();
            // StringUtils.isInternational picks one of two server-type values for the same
            // parameter.
            String serverType = serverMode ?
                    StringDecoder.decode(new byte[]{}, "") :
                    StringDecoder.decode(new byte[]{}, "");
            params.put(StringDecoder.decode(new byte[]{}, ""), serverType);
            params.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            params.put(StringDecoder.decode(new byte[]{}, ""), AppContext.getAppId());
            params.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getRegion());
            params.put(StringDecoder.decode(new byte[]{}, ""), DeviceUtil.getOsVersion());

            params.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getLanguage());
            params.put(StringDecoder.decode(new byte[]{}, ""), DEFAULT_VALUE);

            String url = ConfigCenter.getInstance().getConfigUrl();
            String res = HttpUtil.postForm(url, params, true);
            OneTrackLogger.debug(tag, StringDecoder.decode(new byte[]{}, "") + url +
                    StringDecoder.decode(new byte[]{}, "") + res);
            // The reply is passed on unchecked; handleConfig returns early on an empty one.
            handleConfig(res);
        } catch (IOException ex) {
            // Only IOException is caught here; other exceptions propagate to the caller.
            String msg = StringDecoder.decode(new byte[]{}, "") +
                    ex.toString();
            OneTrackLogger.debug(TAG, msg);
        }
    }

    /**
     * Used when no positive thresholds were read; a new map is built on each call and never stored
     * in thresholdCache, so later calls still retry the stored config.
     */
    private static HashMap<Integer, Integer> defaultThresholds() {
        HashMap<Integer, Integer> thrs = new HashMap<>();

        thrs.put(1, 1000);
        thrs.put(2, 15000);
        thrs.put(3, 900000);

        return thrs;
    }

    private static void handleConfig(String config) {
        if (TextUtils.isEmpty(config))
            return;
        try {
            JSONObject resObj = new JSONObject(config);
            // optInt returns 0 when the field is missing, so a reply without it takes the same
            // path as a zero code.
            if (resObj.optInt(StringDecoder.decode(new byte[]{}, "")) == 0) {
                String v = resObj.optString(StringDecoder.decode(new byte[]{}, ""));
                JSONObject cfgObj = resObj.optJSONObject(StringDecoder.decode(new byte[]{}, ""));

                // A zero-code reply without the config object keeps the previously stored config
                // and version but still moves the next update time.
                if (cfgObj != null) {
                    JSONObject innerObj = cfgObj.optJSONObject(StringDecoder.decode(new byte[]{}, ""));
                    if (innerObj != null) {
                        // Only the nested object goes to ConfigCenter, while the whole config
                        // object is what gets cached below.
                        ConfigCenter.getInstance().updateConfig(innerObj);
                    }
                    // 缓存配置
                    PrefsUtil.setConfigJson(cfgObj.toString());
                    PrefsUtil.setConfigVersion(v);
                }

                // 更新下次更新配置的时间
                PrefsUtil.setNextUpdateTime(System.currentTimeMillis() + 86400000L +
                        new Random().nextInt(86400000));
            }
        } catch (JSONException ex) {
            // A reply that is not valid JSON is only logged; the stored prefs stay as they were.
            String msg = StringDecoder.decode(new byte[]{}, "") + ex.toString();
            OneTrackLogger.debug(TAG, msg);
        }
    }
}
