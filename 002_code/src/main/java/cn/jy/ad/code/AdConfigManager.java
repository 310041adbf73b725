/*
 * Keeps the per-slot ad configuration fetched from the init endpoint, decides whether a slot is
 * held back by its frequency limits, and answers waiting LoadCallbacks. Callers enter through init
 * or resolveFor. A callback waits in pendingTasks while the SDK initializes or the cached
 * configuration is stale, and fetchConfigIfNeeded starts a request only when initInProgress is
 * clear. onResponse stores the raw config string in cacheStore, stamps lastInitTime, and then
 * either wakes the waiters through notifySuccess or fails them through onError. canServe reads
 * counters in cacheStore, some of which ApiCallTask and the mark methods write.
 */
package cn.jy.ad.code;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AdConfigManager extends ApiRequestBase {

    /**
     * Freshness window in seconds. onResponse replaces it with the first parsed config's
     * ttlSeconds, and falls back to 600 when that value is zero or negative.
     */
    public long cacheTtl = 600L;
    /**
     * notifySuccess and onError call each non-null entry and then clear the list.
     */
    public CopyOnWriteArrayList allCallbacks = new CopyOnWriteArrayList();
    /**
     * Maps slot id to AdConfig, filled by AdConfig.parse from a response or from the string stored
     * under "api_i_init". It stays null until one of those succeeds, and onResponse sets it back
     * to null when a response cannot be parsed.
     */
    public Map cacheConfigs;
    /**
     * Epoch seconds of the last init response, set in onResponse whether or not parsing worked. It
     * is 0 until then, so the cache counts as stale right after construction.
     */
    public long lastInitTime = 0L;

    /**
     * Set by fetchConfigIfNeeded before sending and cleared first in onResponse and onError, so no
     * new request is sent from this path while one is still open.
     */
    public AtomicBoolean initInProgress = new AtomicBoolean(false);
    public String appKey;

    public CacheStore cacheStore;

    // 命中限制的原因（0:未知, 1:RATE, 2:DAY, 3:HOUR, 4:MINUTE, 5:EVERY, 6:LT）
    public int hitReason = 0;

    /**
     * Number of stale-cache passes through resolveCallback a callback may wait before it is
     * failed. With 3, a callback seeded at 0 by init is queued up to three times.
     */
    public int maxRetryCount = 3;
    /**
     * Per-callback count of stale-cache passes. init resets it to 0, and resolveCallback removes
     * it once the callback is answered or failed.
     */
    public Map retryCounts = new ConcurrentHashMap();
    /**
     * Maps each callback to its PendingRequest wrapper, which is reused when the same callback
     * comes back, so each callback has one entry. notifySuccess and onError drain it.
     */
    public Map pendingTasks = new java.util.concurrent.ConcurrentHashMap();

    public static void resolveFor(AdConfigManager manager, String adSlotId, LoadCallback callback) {
        manager.resolveCallback(adSlotId, callback);
    }

    // 缓存的配置是否仍在有效期内
    public final boolean isCacheFresh() {
        // Example: with lastInitTime 1000 and cacheTtl 600, second 1599 is fresh (599 < 600) and
        // the cache is stale from second 1600.
        long currentTime = System.currentTimeMillis() / 1000L;
        return currentTime - this.lastInitTime < this.cacheTtl;
    }

    // 没有正在进行的请求时才去拉新的
    public final void fetchConfigIfNeeded() {
        // initInProgress is reset by onResponse and onError, so a later call can send again once
        // the current request has finished either way.
        if (!this.initInProgress.get()) {
            this.initInProgress.set(true);
            this.send();
        }

    }

    public void init(Context context, String appKey1, String adslotId, LoadCallback callback) {
        // Locks on the class object, the same lock notifySuccess holds while draining, so a
        // wrapper queued here is not lost to a drain running at the same moment.
        synchronized (AdConfigManager.class) {

            // Each init call restarts this callback's retry budget at 0, which lets
            // resolveCallback queue it up to maxRetryCount times.
            this.retryCounts.put(callback, 0);

            PendingRequest listenerWrapper;
            // Before the SDK reports ready, the callback only waits. SdkInitializer.start receives
            // an InitCallback and is skipped when isStarted already returns true, so repeated init
            // calls do not start it again.
            if (!SdkInitializer.instance.ready){
                boolean started = SdkInitializer.isStarted();
                if (this.pendingTasks.containsKey(callback)) {
                    listenerWrapper = (PendingRequest)this.pendingTasks.get(callback);
                } else {
                    listenerWrapper = new PendingRequest(this, adslotId, callback);
                }

                this.pendingTasks.put(callback, listenerWrapper);
                if (!started) {
                    InitCallback initCallbackWrapper = new InitCallback(this);
                    SdkInitializer.start(context, appKey1, false, initCallbackWrapper);
                }
            } else {
                this.resolveCallback(adslotId, callback);
            }
        }

    }

    public final void notifySuccess() {
        // Runs on both success paths: loadCachedConfig with a fresh cache, and onResponse after
        // parsing. Plain callbacks get success() and are cleared, and each PendingRequest gets
        // success() and is removed through the iterator, which ConcurrentHashMap allows
        // mid-iteration. A Throwable stops the loop and leaves the remaining entries in place.
        try {
            synchronized (AdConfigManager.class){
                Iterator callbackIterator = this.allCallbacks.iterator();

                while (callbackIterator.hasNext()) {
                    LoadCallback cb = (LoadCallback) callbackIterator.next();
                    if (cb != null) {
                        cb.success();
                    }
                }

                this.allCallbacks.clear();

                for (Iterator it = pendingTasks.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry)it.next();
                    PendingRequest l = (PendingRequest)entry.getValue();
                    l.success();
                    it.remove();
                }
            }

        } catch (Throwable e) {
            return;
        }
    }

    public final void loadCachedConfig(boolean forceUpdate) {
        String cachedData = this.cacheStore.getString("api_i_init");
        // A forced update, or nothing stored under "api_i_init", goes straight to a network fetch.
        if (!TextUtils.isEmpty(cachedData) && !forceUpdate) {
            try {
                this.cacheConfigs = AdConfig.parse(cachedData);
            } catch (Exception e) {
                // On a parse failure the stored string is erased, and cacheConfigs keeps whatever
                // it held before.
                this.cacheStore.putString("api_i_init", null);
            }

            // Only onResponse stamps lastInitTime, so a stored string read before any response in
            // this process is still treated as stale and refreshed. Meanwhile canServe can use the
            // parsed copy.
            if (!this.isCacheFresh()) {
                this.fetchConfigIfNeeded();
            } else {
                this.notifySuccess();
            }
        } else {
            this.fetchConfigIfNeeded();
        }

    }

    public void markDisplayed(String adSlotId) {
        // Per-day display counter keyed by "api_i_dsh" plus the slot id, in the bucket returned by
        // currentDay. markClicked uses the same layout with "api_i_dcl".
        this.cacheStore.increment(this.cacheStore.currentDay(), "api_i_dsh" + adSlotId);
    }

    public void markClicked(String adSlotId) {
        this.cacheStore.increment(this.cacheStore.currentDay(), "api_i_dcl" + adSlotId);
    }

    public final void resolveCallback(String adSlotId, LoadCallback callback) {
        // A null callback is ignored. With a stale cache the callback waits for a fetch, up to
        // maxRetryCount times. With a fresh cache it is answered at once according to canServe.
        if (callback != null) {
            if (!isCacheFresh()) {
                // A callback with no entry in retryCounts starts at maxRetryCount and so fails at
                // once, because only init seeds the 0 that allows waiting. Example with max 3:
                // counts 0, 1 and 2 become 1, 2 and 3 and the callback is queued each time, and
                // the next stale pass sees 3 and fails it.
                int retries = this.maxRetryCount;
                if (this.retryCounts.containsKey(callback)) {
                    retries = (Integer) this.retryCounts.get(callback);
                }

                if (retries >= this.maxRetryCount) {
                    callback.fail(-1, "ADX初始化接口，初始化配置获取失败");
                    if (this.retryCounts.containsKey(callback)) {
                        this.retryCounts.remove(callback);
                    }
                } else {
                    this.retryCounts.put(callback, retries + 1);
                    this.allCallbacks.size();
                    PendingRequest listenerWrapper;
                    // Reusing the existing wrapper keeps one PendingRequest per callback across
                    // retries.
                    if (this.pendingTasks.containsKey(callback)) {
                        listenerWrapper = (PendingRequest)this.pendingTasks.get(callback);
                    } else {
                        listenerWrapper = new PendingRequest(this, adSlotId, callback);
                    }

                    this.pendingTasks.put(callback, listenerWrapper);
                    this.fetchConfigIfNeeded();
                }
            } else {
                // A fresh cache ends the waiting state. The retry count and any queued wrapper are
                // dropped so that a later drain does not answer this callback a second time.
                if (this.retryCounts.containsKey(callback)) {
                    this.retryCounts.remove(callback);
                }

                if (this.pendingTasks.containsKey(callback)) {
                    this.pendingTasks.remove(callback);
                }

                this.allCallbacks.size();
                // When canServe returns true (the slot is limited or unknown), the callback goes
                // to SuccessDispatcher on the main handler. Otherwise the slot's rateWindow is
                // stored under the slot id, StatsReporter reports, and success() runs on the
                // calling thread.
                if (this.canServe(adSlotId)) {
                    SuccessDispatcher task = new SuccessDispatcher(this, callback);
                    AdHashUtil.mainHandler().post(task);
                } else {
                    if (this.cacheConfigs != null && cacheConfigs.containsKey(adSlotId)) {
                        AdConfig config = (AdConfig)this.cacheConfigs.get(adSlotId);
                        this.cacheStore.setLong(adSlotId, (long) config.rateWindow);
                    }
                    StatsReporter.instance.report();
                    callback.success();
                }
            }
        }
    }

    @Override
    public ApiRequest buildRequest() {
        // Builds the init body from a freshly collected RequestDeviceInfo: a request id, a key and
        // the app number at the top level, plus a device object and an ext app object.
        RequestDeviceInfo di = new RequestDeviceInfo(appKey);
        di.collect();
        ApiRequest req = new ApiRequest();
        req.path = AdStrings.INIT_PATH;
        req.method = 2;
        JSONObject json = new JSONObject();

        try {
            try {
                // requestId is sent as a number when it parses as a long, and as the original
                // string otherwise.
                AdHashUtil.putValue(json, AdParams.REQUEST_ID, Long.parseLong(di.requestId));
            } catch (Exception ex) {
                AdHashUtil.putValue(json, AdParams.REQUEST_ID, (Object) di.requestId);
            }

            AdHashUtil.putValue(json, ApiKeys.apiAE, (Object) di.sdkKey);
            AdHashUtil.putValue(json, AdParams.APP_ID, 20015);

            JSONObject deviceInfoJson = new JSONObject();
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiI, (Object) di.brand);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiJ, (Object) di.model);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiD, (Object) di.osVersion);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiE, (Object) di.ip);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiA, (Object) di.carrier);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiC, (Object) di.network);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiL, (Object) di.language);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiM, (Object) di.timezone);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiK, (Object) di.ua);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAP, di.screenDensity);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAQ, (Object) "ANDROID");
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAR, (Object) di.manufacturer);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAS, di.cpuCount);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAH, (Object) di.romVersion);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiV, (Object) di.buildId);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiO, (Object) di.kernelVersion);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiR, di.batteryLevel);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiS, di.memoryMb);

            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAT, di.diskRatio);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAU, di.storageType);
            AdHashUtil.putValue(deviceInfoJson, ApiKeys.apiAN, di.cpuArch);

            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_J, (Object) di.fieldJ);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_K, (Object) di.fieldK);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_L, (Object) di.fieldL);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_M, (Object) di.fieldM);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_P0, (Object) di.fieldP0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Q0, (Object) di.fieldQ0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_R0, (Object) di.fieldR0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_S0, (Object) di.fieldS0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_U0, (Object) di.fieldU0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_T0, (Object) di.fieldT0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_W0, (Object) di.fieldW0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_B, (Object) di.fieldB);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_X0, (Object) di.fieldX0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Q, di.fieldQ);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_V0, di.fieldV0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Y0, di.fieldY0);
            AdHashUtil.putValue(deviceInfoJson, AdParams.FIELD_Z0, di.fieldZ0);

            AdHashUtil.putValue(json, AdParams.DEVICE_INFO, deviceInfoJson);

            // 扩展应用信息
            JSONObject extAppJson = new JSONObject();
            AdHashUtil.putValue(extAppJson, AdParams.FIELD_G, (Object) di.fieldG);
            AdHashUtil.putValue(extAppJson, AdParams.FIELD_H, (Object) di.fieldH);
            AdHashUtil.putValue(extAppJson, AdParams.FIELD_O, (Object) di.fieldO);
            AdHashUtil.putValue(extAppJson, AdParams.FIELD_P, (Object) di.fieldP);
            AdHashUtil.putValue(json, AdParams.EXT_APP, extAppJson);
        } catch (Exception e) {
        }

        // An exception while filling the JSON is swallowed, and the body then carries whatever
        // fields were added before it.
        req.body = json.toString();
        return req;
    }


    @Override
    public void onResponse(int status, String responseStr) {
        // Cleared before parsing, so the next fetchConfigIfNeeded can send whatever the outcome
        // below.
        this.initInProgress.set(false);
        Map newConfigs = null;

            try {
                if (!TextUtils.isEmpty(responseStr)) {
                    JSONObject resJson = new JSONObject(responseStr);
                    String cfg = AdStrings.CONFIG_KEY;
                    if (resJson.has(cfg)) {
                        String configStr = resJson.optString(cfg);
                        if (!TextUtils.isEmpty(configStr)) {
                            // The raw string is stored before it is parsed. A string that fails to
                            // parse here stays stored until loadCachedConfig fails on it and
                            // erases it.
                            this.cacheStore.putString("api_i_init", configStr);
                            newConfigs = AdConfig.parse(configStr);
                        }
                    }
                }
            } catch (Exception e) {
                newConfigs = null;
            }

            // 赋值给全局变量
            this.cacheConfigs = newConfigs;
            // Stamped even when newConfigs is null, so for cacheTtl seconds isCacheFresh is true
            // while cacheConfigs is null. In that state canServe reloads from the stored string.
            this.lastInitTime = System.currentTimeMillis() / 1000L;

            // 判断成功或失败
            if (this.cacheConfigs != null) {
                // 设置缓存有效期 (取第一个配置的 ttl，或者默认 600)
                Iterator it = this.cacheConfigs.entrySet().iterator();
                // Which entry supplies the ttl depends on the map's iteration order. An empty map
                // leaves cacheTtl unchanged and still counts as success.
                if (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    this.cacheTtl = ((AdConfig)entry.getValue()).ttlSeconds;
                    if (this.cacheTtl <= 0L) this.cacheTtl = 600L;
                }
                notifySuccess();
            } else {
                onError(-1, "ADX初始化接口，初始化配置获取失败");
            }

    }

    @Override
    public void onError(int errorCode, String errorMsg) {

        // Fails every plain callback under the class lock and every PendingRequest through its
        // callback field, removing each entry as it goes. A Throwable stops the loop and leaves
        // the rest queued.
        try {
            this.initInProgress.set(false);

            synchronized (AdConfigManager.class){
                Iterator callbackIterator = this.allCallbacks.iterator();

                while (callbackIterator.hasNext()) {
                    LoadCallback cb = (LoadCallback) callbackIterator.next();
                    if (cb != null) {
                        cb.fail(errorCode, errorMsg);
                    }
                }

                this.allCallbacks.clear();
            }

            for (Iterator it = pendingTasks.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                PendingRequest l = (PendingRequest)entry.getValue();
                l.callback.fail(errorCode, errorMsg);
                it.remove();
            }

        } catch (Throwable e) {
            return;
        }
    }

    // 返回 true 表示该广告位当前受限
    public final boolean canServe(String adSlotId) {
        // 配置里是否包含该广告位，配置为空时先加载
        boolean containsSlot = false;
        // Returns true when the slot must not be served now: the slot is unknown, there is no
        // config at all, or an enabled limit has been reached. hitReason records which limit, and
        // it is left unchanged when the slot is simply absent. The first hit wins, checked in the
        // order day, hour, minute, rate, every, LT.
        if (this.cacheConfigs != null) {
            containsSlot = this.cacheConfigs.containsKey(adSlotId);
        } else {
            // With no config in memory, the stored copy is parsed first, which may also start a
            // fetch or run notifySuccess. If that still yields nothing, containsSlot is forced to
            // true so that the null check below returns limited with reason 0.
            this.loadCachedConfig(false);
            containsSlot = this.cacheConfigs != null ? this.cacheConfigs.containsKey(adSlotId) : true;
        }

        if (containsSlot) {
            if (this.cacheConfigs == null) {
                this.hitReason = 0;
                return true;
            }
            AdConfig cfg = (AdConfig)this.cacheConfigs.get(adSlotId);

            // 1) DAY —— 仅当启用且达到上限时记命中并返回
            boolean dailyLimitEnable = cfg.dailyLimit > 0;
            // A limit of 0 or less disables its check. CacheStore does the counting against the
            // slot id.
            if (dailyLimitEnable && this.cacheStore.checkDailyLimit(adSlotId, cfg.dailyLimit)) {
                this.hitReason = 2;
                return true;
            }
            // 2) HOUR
            boolean hourlyLimitEnable = cfg.hourlyLimit > 0;
            if (hourlyLimitEnable && this.cacheStore.checkHourlyLimit(adSlotId, cfg.hourlyLimit)) {
                this.hitReason = 3;
                return true;
            }
            // 3) MINUTE
            boolean minuteLimitEnable = cfg.minuteLimit > 0;
            if (minuteLimitEnable && this.cacheStore.checkPerMinute(adSlotId, cfg.minuteLimit)) {
                this.hitReason = 4;
                return true;
            }
            // 4) RATE —— 只有启用了才判断，窗口未设置时默认 30
            boolean rateLimitEnable = cfg.rateLimit > 0;
            if (rateLimitEnable) {
                // The 30-second default is written into the shared AdConfig, so it persists for
                // later calls and for the rateWindow that resolveCallback stores.
                if (cfg.rateWindow <= 0) {
                    cfg.rateWindow = 30;
                }
                if (this.cacheStore.isWithinRate(adSlotId, cfg.rateLimit, cfg.rateWindow)) {
                    this.hitReason = 1;
                    return true;
                }
            }
            // 5) EVERY
            boolean everyInterval = cfg.minIntervalSeconds > 0;
            if (everyInterval && this.cacheStore.checkSinceLast(adSlotId, cfg.minIntervalSeconds)) {
                this.hitReason = 5;
                return true;
            }

            // 6) LT —— 距上次拉到广告的时间未超过冷却时间
            String countKey = "api_i_in_lt" + adSlotId;
            // Reads the epoch-second time that ApiCallTask writes under the same key when ads
            // arrive. Example: with cooldownSeconds 60 and a stored value of 1000, now 1050 gives
            // 50 <= 60, so the slot is limited with reason 6. At 1061 the gap is 61 and the slot
            // may serve.
            long lastArrived = this.cacheStore.getLong(countKey);
            boolean rangeFlag;
            if (cfg.cooldownSeconds <= 0) {
                rangeFlag = false;
            } else {
                long last = System.currentTimeMillis() / 1000L - lastArrived;
                long window = cfg.cooldownSeconds;
                rangeFlag = window > 0L && last <= window;
            }
            if(rangeFlag) {this.hitReason = 6;}
            return rangeFlag;
        }
        // A slot missing from a non-null config is reported as limited.
        return true;
    }
}
