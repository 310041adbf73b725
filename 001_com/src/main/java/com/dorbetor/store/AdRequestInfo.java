/*
 * Mutable record of one ad request's identifiers, timing, status and counters, held in public
 * fields that other code reads and writes directly. Its strings start as empty strings rather than
 * null, and the nested timing and slot objects are created with each instance, so those members
 * can be read without null checks; AdSlotInfo's own strings, though, start null.
 */
package com.dorbetor.store;

import java.util.HashMap;

/**
 * 广告请求信息
 * 封装广告请求相关参数和状态
 */
public class AdRequestInfo {

    // 基础信息
    public String adId = "";
    public String appId = "";
    public String slotId = "";
    public String adType = "";
    public String requestId = "";
    public String token = "";
    public String message = "";

    // 时间相关
    public long startTime;
    /**
     * Each instance creates its own AdTimingStats, which creates its own three maps, so two
     * requests share timing state only if code assigns the same object to both.
     */
    public AdTimingStats timing = new AdTimingStats();

    // 状态信息
    public int status;
    public int errorCode;
    public int loadState = 0;
    public int priority;
    public int retryCount;

    // 计数信息
    public int maxCount = 1;
    public int minCount = 1;
    public int loadCount;
    public int clickCount;
    public int showCount;

    // 其他信息
    public String placement = "";
    public String channel = "";
    public String renderType = "";
    public String extraInfo = "";
    public int sdkCount;
    public AdSlotInfo slotInfo = new AdSlotInfo();

    /**
     * 广告时间统计
     */
    public static class AdTimingStats {
        public long tokenTime;
        public long requestCostTime;
        public long totalTime;
        public long loadStartTime;
        public long loadEndTime;
        public long renderTime;
        public long showStartTime;
        public long showEndTime;
        public long clickTime;
        /**
         * These are plain HashMaps with no synchronization, so writes from more than one thread
         * need outside locking. get returns null for a key that was never put, and unboxing that
         * null into a long throws NullPointerException.
         */
        public HashMap<String, Long> loadTimeMap = new HashMap<>();
        public HashMap<String, Long> showTimeMap = new HashMap<>();
        public HashMap<String, Long> clickTimeMap = new HashMap<>();
    }

    /**
     * 广告位信息
     */
    public static class AdSlotInfo {
        public String slotName;
        public String slotType;
        public int priorityLevel;
        public int retryTimes;
    }
}
