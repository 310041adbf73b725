// Stand-in for the Volcengine PlayerKit (not served by a registry): turns media sources into engine strategy sources
// (a url source per media, keyed by its media id).
package com.bytedance.playerkit.player.volcengine;

import android.text.TextUtils;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.TrackSelector;
import com.ss.ttvideoengine.source.DirectUrlSource;
import com.ss.ttvideoengine.strategy.source.StrategySource;

import java.util.ArrayList;
import java.util.List;

public class Mapper {
    public static List<StrategySource> mediaSources2StrategySources(List<MediaSource> mediaSources,
                                                                    CacheKeyFactory cacheKeyFactory,
                                                                    TrackSelector trackSelector, int type) {
        List<StrategySource> result = new ArrayList<>();
        if (mediaSources == null) {
            return result;
        }
        for (MediaSource source : mediaSources) {
            if (source == null) {
                continue;
            }
            String url = source.getUrl();
            String cacheKey = source.getCacheKey();
            if (TextUtils.isEmpty(cacheKey) && cacheKeyFactory != null) {
                cacheKey = cacheKeyFactory.generateCacheKey(url);
            }
            result.add(new DirectUrlSource(source.getMediaId(), url, cacheKey));
        }
        return result;
    }
}
