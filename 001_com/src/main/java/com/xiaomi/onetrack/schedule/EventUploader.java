/*
 * Drains stored events in batches once upload is possible. Each pass purges expired rows, loads a
 * batch and probes each row's event name with HttpUtil.isReachable. It deletes the ids that probe
 * true and passes the rest to markUploaded. It stops when a batch is empty or flagged last, or
 * after 21 passes.
 */
package com.xiaomi.onetrack.schedule;

import com.xiaomi.onetrack.network.HttpUtil;
import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.storage.EventDatabase;
import com.xiaomi.onetrack.storage.model.EventRow;
import com.xiaomi.onetrack.storage.batch.EventBatch;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.StringUtils;

import java.util.ArrayList;

import mimo_1011.strings.codec.StringDecoder;

public class EventUploader {
    private static final String logTag;
    static {
        logTag = StringDecoder.decode(new byte[]{}, "");
    }

    public static void uploadEvents() {
        try {
            if (!canUpload()) {
                return;
            }
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            // The loop runs from 0 through 20 inclusive, so at most 21 batches are handled per
            // call even if isLast is never set.
            for (int loop = 0; loop <= 20; ++loop) {
                EventDatabase db = EventDatabase.getInstance();
                // The expired purge runs before every load, not once per call.
                db.deleteExpired();

                EventBatch batch = db.loadEvents();
                if (batch == null || batch.events == null || batch.events.size() <= 0) {
                    OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
                    break;
                }

                // Ids are collected first and then written in at most two bulk calls per batch,
                // with either call skipped when its list is empty.
                ArrayList<Integer> ignoreList = new ArrayList<Integer>();
                ArrayList<Integer> retryList = new ArrayList<Integer>();
                for (EventRow event : batch.events) {
                    boolean canUpload = HttpUtil.isReachable(event.getEventName());
                    int id = event.getId();
                    if (canUpload) {
                        ignoreList.add(id);
                    } else {
                        retryList.add(id);
                    }
                }

                if (ignoreList.size() > 0) {
                    db.deleteByIds(ignoreList);
                }
                if (retryList.size() > 0) {
                    db.markUploaded(retryList);
                }

                if (batch.isLast) {
                    OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
                    break;
                }
            }
        } catch (Throwable e) {
            // Any throw, including one from the database, ends the whole drain after a debug log;
            // rows already deleted or marked stay that way.
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
        }
    }

    /**
     * Checks three gates in order: the StringUtils.shouldSkip check on logTag, a connected
     * network, and a non-zero stored event count. The first one that fails logs and returns false.
     */
    private static boolean canUpload() {
        if (StringUtils.shouldSkip(logTag)) {
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        if (EventDatabase.getInstance().getCount() == 0) {
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        return true;
    }
}
