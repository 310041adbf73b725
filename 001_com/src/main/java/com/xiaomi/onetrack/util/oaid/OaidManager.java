/*
 * Keeps one OAID per process in a lazily created singleton and fetches it on demand, with capped
 * and spaced-out retries. getOaid returns the cached value when there is one; otherwise
 * shouldSkipRequest decides whether an attempt may run. The sources are tried in order:
 * DeviceIdUtils when OaidEnvironment is available, then ServiceOaidHelper unless
 * setTrackLimited(true) was called, then ProviderOaidHelper. Every attempt that passes the gate
 * increments retryCount whether or not it finds a value, and resetRetryCount reopens the gate.
 */
package com.xiaomi.onetrack.util.oaid;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.onetrack.util.DeviceIdUtils;
import com.xiaomi.onetrack.util.oaid.helpers.ProviderOaidHelper;
import com.xiaomi.onetrack.util.oaid.helpers.ServiceOaidHelper;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.OaidEnvironment;
import com.xiaomi.onetrack.util.DeviceRestriction;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 获取oaid的工具类，提供三种方式：
 * <p>
 * 1. provider提供获取oaid的方式
 * 2. service方式获取oaid
 * 3. 通过DeviceIdUtils获取oaid
 */
public class OaidManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OaidManager instance;
    // oaid
    private volatile String oaid = "";

    // retry count
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Counts attempts that passed the gate, and together with lastRequestTime sets the wait in
     * shouldSkipRequest.
     */
    private volatile int retryCount = 0;
    /**
     * Elapsed-realtime timestamp of the last attempt that was allowed; it is static even though
     * the class is used as a singleton.
     */
    private static long lastRequestTime;

    // OAID追踪是否受限，默认为false。
    private boolean trackLimited = false;

    public static OaidManager getInstance() {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    public OaidManager() {
    }

    /**
     * 判断是否进入重试阶段，如果是重试阶段，需要判断是否达到重试要求的时间间隔
     *
     * @return true：说明两次尝试间隔太短，需要等待
     */
    private boolean shouldSkipRequest() {
        // 如果超过限制次数，不再尝试
        if (retryCount > MAX_RETRY_COUNT) {
            // With the cap at 3, counts 0 through 3 allow four attempts in all, and every call
            // after the fourth is refused.
            return true;
        }
        long nowTime = SystemClock.elapsedRealtime();
        long duration = Math.abs(nowTime - lastRequestTime);
        // A count of 0 has no branch, so the first attempt always runs. For example, a failed
        // attempt at t=0 sets the count to 1; a call at t=2s has a duration of 2000, which is
        // under 3000, so it is skipped, and a call at t=4s runs.
        if (retryCount == 1) {
            // 第一次重试，至少间隔3s
            if (duration < 3 * 1000) {
                return true;
            }
        } else if (retryCount == 2) {
            // 第二次重试，至少间隔10s
            if (duration < 10 * 1000) {
                return true;
            }
        } else if (retryCount == MAX_RETRY_COUNT) {
            // 第三次重试，至少间隔1min
            if (duration < 60 * 1000) {
                return true;
            }
        }

        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + retryCount);
        // Only an allowed attempt moves the timestamp, so skipped calls do not restart the wait.
        lastRequestTime = nowTime;
        return false;
    }

    /**
     * 还原retry count
     */
    public void resetRetryCount() {
        retryCount = 0;
    }

    public boolean hasOaid() {
        return oaid != null && !oaid.equals("");
    }

    /**
     * 设置OAID Track Limited
     *
     * @param isOaidTrackLimited OAID追踪是否受限，默认为false。
     */
    public void setTrackLimited(boolean isOaidTrackLimited) {
        this.trackLimited = isOaidTrackLimited;
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + trackLimited);
    }

    /**
     * 获取oaid，采用同步操作
     *
     * @param context context
     * @return oaid
     */
    public String getOaid(Context context) {
        synchronized (oaid) {
            // Under device restriction this throws when debug logging is enabled, and otherwise
            // logs and returns an empty string.
            if (DeviceRestriction.isRestricted()) {
                if (OneTrackLogger.debugEnabled) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                } else {
                    OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
                    return "";
                }
            }
            // A cached non-empty OAID returns before the retry gate, so a success never uses up
            // retries.
            if (oaid != null && !oaid.equals("")) {
                return oaid;
            }

            if (shouldSkipRequest()) {
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                // The cached value returned here is null or empty.
                return oaid;
            }

            if (OaidEnvironment.isAvailable()) {
                // When OaidEnvironment is available, its result is stored and returned even if
                // empty, and the two helpers are not tried.
                oaid = DeviceIdUtils.getOaid(context);
                retryCount++;
                return oaid;
            }

            // trackLimited skips only the service source; the provider is still queried.
            if (!trackLimited) {
                String oaidFromService = new ServiceOaidHelper().getOaid(context);
                if (oaidFromService != null && !oaidFromService.equals("")) {
                    oaid = oaidFromService;
                    retryCount++;
                    return oaidFromService;
                }
            }

            String oaidFromProvider = new ProviderOaidHelper().getOaid(context);
            if (oaidFromProvider != null && !oaidFromProvider.equals("")) {
                oaid = oaidFromProvider;
                retryCount++;
                return oaidFromProvider;
            }

            // A failed attempt still counts, so the next call must wait out the longer interval.
            retryCount++;
            return oaid;
        }
    }
}
