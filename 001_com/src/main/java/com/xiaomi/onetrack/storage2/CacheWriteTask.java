/*
 * Runs on the executor for FileEventCache.writeAsync: it prepares the API client, then appends one
 * name/value entry to today's cache file.
 */
package com.xiaomi.onetrack.storage2;

import com.xiaomi.onetrack.api.ApiClient;

public final class CacheWriteTask implements Runnable {
    public final String value;
    public final String key;

    public CacheWriteTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        ApiClient.getInstance().prepare();
        FileEventCache.writeEntry(this.key, this.value);
    }
}
