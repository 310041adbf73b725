// Stand-in for the Volcengine PlayerKit (not served by a registry): the player set-up: the cache key of a url is its md5,
// and the track selector takes the default track.
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.TrackSelector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VolcPlayerInit {
    private static final CacheKeyFactory CACHE_KEY_FACTORY = url -> {
        if (url == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    };
    private static final TrackSelector TRACK_SELECTOR = new TrackSelector() {
    };

    public static CacheKeyFactory getCacheKeyFactory() {
        return CACHE_KEY_FACTORY;
    }

    public static TrackSelector getTrackSelector() {
        return TRACK_SELECTOR;
    }
}
