package com.telrono.advlib.__remote__.framework.DownloadManUtils;

import org.json.JSONObject;

/**
 * The stored state of one download: where it comes from, where it goes, how far it got.
 */
public class DownloadEntity {
    /**
     * Saved downloads store these numbers, so changing one changes how the downloads saved earlier
     * are read.
     */
    public static final int STATUS_DOWNLOADING = 64222;
    public static final int STATUS_PAUSED = 47789;
    public static final int STATUS_FAILED = 64206;
    public static final int STATUS_FINISHED = 55981;

    public String key = "";
    public String downloadUrl = "";
    public String packageName = "";
    /** Folder of the file. */
    public String storagePath = "";
    public String fileName = "";
    public int status;
    /** Size of the whole file in bytes; 0 while unknown. */
    public long contentLength;

    /**
     * The keys here must match the ones fromJson reads.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key).put("url", downloadUrl).put("pkg", packageName).put("path", storagePath)
                    .put("file", fileName).put("status", status).put("length", contentLength);
        } catch (Exception ignored) {
            // plain values
        }
        return json;
    }

    /**
     * Missing keys read as empty strings and 0, so an entry saved without a status matches none of
     * the STATUS values.
     */
    public static DownloadEntity fromJson(JSONObject json) {
        DownloadEntity entity = new DownloadEntity();
        entity.key = json.optString("key");
        entity.downloadUrl = json.optString("url");
        entity.packageName = json.optString("pkg");
        entity.storagePath = json.optString("path");
        entity.fileName = json.optString("file");
        entity.status = json.optInt("status");
        entity.contentLength = json.optLong("length");
        return entity;
    }
}
