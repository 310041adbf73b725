/*
 * Runnable that replays every record stored for one event file through the uploader and then
 * removes that file. It reads the records through the cache's static reader, forwards each one
 * with the file name as the event name, and finally asks the same cache instance to delete the
 * file. Any exception is logged and swallowed.
 */
package com.xiaomi.onetrack.storage2;

import com.xiaomi.onetrack.api.EventUploader;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.List;

import org.json.JSONObject;

public class FlushTask implements Runnable {
    public final PerEventFileCache cache;
    public final String fileName;

    public FlushTask(PerEventFileCache cache, String fileName) {
        this.cache = cache;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            // readRecords returns null when the file does not exist, and it may return a partly
            // filled list if decoding stopped midway.
            List<JSONObject> recordList = PerEventFileCache.readRecords(this.fileName);
            if (recordList != null && recordList.size() > 0) {
                for (JSONObject record : recordList) {
                    // Each record is a JSON object, and two string fields are taken from it;
                    // optString yields an empty string rather than null when a field is absent.
                    String key = record.optString(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                    String value = record.optString(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                    EventUploader.getInstance().record(this.fileName, key, value);
                }
            }
            // This runs even when nothing was read. It is skipped if an earlier step throws, which
            // leaves the file on disk for a later flush.
            this.cache.deleteFile(this.fileName);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            OneTrackLogger.error(mimo_1011.s.s.s_2.d(new byte[]{}, ""), sb.append(e.toString()).toString());
        }
    }
}
