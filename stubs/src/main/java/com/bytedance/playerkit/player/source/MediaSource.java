// Stand-in for the Volcengine PlayerKit (not served by a registry): what a player plays: an id and a url, with extras.
package com.bytedance.playerkit.player.source;

import java.util.HashMap;
import java.util.Map;

public class MediaSource {
    private final String mediaId;
    private final String url;
    private final String cacheKey;
    private String coverUrl;
    private long duration;
    private String syncProgressId;
    private final Map<String, Object> extras = new HashMap<>();

    private MediaSource(String mediaId, String url, String cacheKey) {
        this.mediaId = mediaId;
        this.url = url;
        this.cacheKey = cacheKey;
    }

    public static MediaSource createUrlSource(String mediaId, String url, String cacheKey) {
        return new MediaSource(mediaId, url, cacheKey);
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSyncProgressId() {
        return syncProgressId;
    }

    public void setSyncProgressId(String syncProgressId) {
        this.syncProgressId = syncProgressId;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }
}
