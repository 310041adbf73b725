/*
 * Holds one video's playback settings, built through the nested fluent Builder, whose build()
 * passes itself to the constructor. The constructor copies the builder's fields and settles the
 * playback URL. The first header value wins; otherwise the builder URL is used, with null or empty
 * turned into an empty string. The cover URL and the mute flag are not carried by the builder and
 * are set afterwards through their setters.
 */
package com.galtedor.adsdk.video;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class VideoInfo {
    private String url;
    private String name;
    private LinkedHashMap<String, String> headers;
    private boolean live;

    private String format;

    private boolean playable;
    private boolean fullScreen;
    private String coverUrl;
    private boolean muted;

    /**
     * Takes all its values from the Builder; coverUrl and muted stay null and false until their
     * setters run.
     */
    public VideoInfo(Builder builder) {
        url = builder.url;
        name = builder.name;
        headers = builder.headers;
        live = builder.live;
        format = builder.format;
        playable = builder.playable;
        fullScreen = builder.fullScreen;
        if (headers != null) {
            // 取第一个header的值作为播放地址
            for (String urlKey : headers.keySet()) {
                // The return leaves the loop on the first entry and skips the fallback below, so a
                // non-empty map overrides the builder's url, while an empty map falls through to
                // it; LinkedHashMap keeps insertion order, so "first" means the first key
                // inserted.
                setUrl(headers.get(urlKey));
                return;
            }
        }
        setUrl(!TextUtils.isEmpty(url) ? url : "");
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The picture shown before the video starts. */
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }


    /**
     * Each setter returns this so calls can be chained before build().
     */
    public static class Builder {
        private String url;
        private String name;
        private LinkedHashMap<String, String> headers;
        private boolean live;
        private boolean playable;
        private boolean fullScreen;

        private String format;

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setPlayable(boolean playable) {
            this.playable = playable;
            return this;
        }

        public VideoInfo build() {
            return new VideoInfo(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setLive(boolean live) {
            this.live = live;
            return this;
        }
    }
}
