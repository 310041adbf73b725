/*
 * Fetches a material map through MaterialBlistTask and turns a successful response into the shared
 * in-memory cache and a file copy. Parsing happens on the calling thread. The cache swap and the
 * file write are posted to TaskExecutor. Failures only produce log lines, and a nonzero code is
 * dropped silently.
 */
package com.dorbetor.store;

import com.ubixnow.utils.BaseUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaterialWhitelistProcessor extends MaterialProcessor {

    @Override
    public BaseTask createTask() {
        return new MaterialBlistTask();
    }

    @Override
    public ProcessType getType() {
        return ProcessType.REQUESTAD;
    }

    @Override
    public void onDataReceived(final HttpResponse response) throws Exception {
        final MaterialResponse materialResponse = MaterialResponse.
                parseFrom(MessageDecoder.decode(response.getBody()));
        // A null parse result is routed to onErrorReceived as -9008, which only logs it.
        if (materialResponse == null) {
            AdLog.log("------MaterialWlistProcessor", "onDataReceived 失败");
            this.onErrorReceived(new RequestError("-9008", "pb 解析失败！"));
            return;
        }
        // A nonzero code or null materials falls through with no log and no error callback.
        if (materialResponse.code == 0 && materialResponse.materials != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map map = materialResponse.materials;
                        if (map != null) {
                            // Assigning a fresh copy replaces the whole cache at once. Readers
                            // still holding the old map keep seeing it unchanged.
                            MaterialCache.cache = new ConcurrentHashMap<>(map);
                            // When the external cache directory is unavailable, the file write is
                            // skipped but the in-memory cache is still replaced.
                            if (BaseUtils.getContext().getExternalCacheDir() != null) {
                                MaterialFileWriter.write(BaseUtils.getContext().getExternalCacheDir().getPath() + File.separator + MaterialCache.fileName, MaterialCache.fileName, MaterialCache.cache);
                            }
                        } else {
                            onErrorReceived(new RequestError("-9008", "pb 解析失败！"));
                        }
                    } catch (Exception e) {
                        // Failures on the executor are logged only, never passed to
                        // onErrorReceived.
                        AdLog.log("------MaterialWlistProcessor", "onDataReceived Exception " + e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onErrorReceived(RequestError errorInfo) {
        AdLog.log("------MaterialWlistProcessor", "onErrorReceived 失败" + errorInfo.msg);
    }

}
