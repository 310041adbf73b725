/*
 * Reads today's cached entries from the file cache and passes the two string fields of each entry
 * to the upload callback. It then deletes every cache file and clears the cache's sending flag.
 */
package com.xiaomi.onetrack.storage2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import com.xiaomi.onetrack.api.UploadCallback;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public final class CacheSendTask implements Runnable {
    public final UploadCallback callback;

    public CacheSendTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // readEntries returns null when today's file is missing, so the loop is skipped but
            // the clear below still runs.
            List jsonObjArray = FileEventCache.readEntries();
            if (jsonObjArray != null && jsonObjArray.size() > 0) {
                Iterator iterator = jsonObjArray.iterator();

                while(iterator.hasNext()) {
                    JSONObject object = (JSONObject)iterator.next();
                    String name = object.optString(StringDecoder.decode(new byte[]{}, ""));
                    String value = object.optString(StringDecoder.decode(new byte[]{}, ""));
                    this.callback.onCachedEvent(name, value);
                }
            }

            // Passing true removes every regular file in the cache directory, today's included,
            // even when nothing was read.
            FileEventCache.clearCache(true);
        } catch (Exception e) {
           String message = StringDecoder.decode(new byte[]{}, "") + e.toString();
            OneTrackLogger.error(StringDecoder.decode(new byte[]{}, ""), message);
        }

        // This sits outside the try so the flag is reset even after an exception, which lets
        // sendCachedEvents post another send.
        FileEventCache.setSending(false);
    }
}
