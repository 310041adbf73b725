/*
 * Carries a batch of records to SafeAsyncRunner so that ConfigStore's transactional upsert runs
 * off the caller's thread. Logging of the batch happens only when debug output is enabled.
 */
package com.xiaomi.onetrack.cache;

import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.ArrayList;

import mimo_1011.strings.codec.StringDecoder;

public class SaveEntriesTask implements Runnable {
    public final ArrayList entries;
    public final ConfigStore owner;

    public SaveEntriesTask(ConfigStore configStore, ArrayList arrayList) {
        this.owner = configStore;
        this.entries = arrayList;
    }

    @Override
    public void run() {
        if (OneTrackLogger.debugEnabled) {
            OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + this.entries);
        }
        // Goes through the static bridge because insertOrUpdateBatch is private to ConfigStore.
        ConfigStore.saveEntries(this.owner, this.entries);
    }
}
