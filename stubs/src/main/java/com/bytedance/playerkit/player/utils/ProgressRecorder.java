// Stand-in for the Volcengine PlayerKit (not served by a registry): the playback position kept per id, in memory.
package com.bytedance.playerkit.player.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProgressRecorder {
    private static final Map<String, Long> PROGRESS = new ConcurrentHashMap<>();

    public static long getProgress(String id) {
        Long progress = id == null ? null : PROGRESS.get(id);
        return progress == null ? 0L : progress;
    }
}
