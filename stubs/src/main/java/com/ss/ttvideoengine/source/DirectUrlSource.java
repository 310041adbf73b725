// Stand-in for the Volcengine TTVideoEngine (not served by a registry): a source given by url.
package com.ss.ttvideoengine.source;

import com.ss.ttvideoengine.strategy.source.StrategySource;

import java.util.Collections;
import java.util.List;

public class DirectUrlSource implements StrategySource {
    private final String vid;
    private final UrlItem item;

    public DirectUrlSource(String vid, String url, String cacheKey) {
        this.vid = vid;
        this.item = new UrlItem(url == null ? Collections.emptyList() : Collections.singletonList(url), cacheKey);
    }

    @Override
    public String vid() {
        return vid;
    }

    public UrlItem firstItem() {
        return item;
    }

    public static class UrlItem {
        private final List<String> urls;
        private final String cacheKey;

        public UrlItem(List<String> urls, String cacheKey) {
            this.urls = urls;
            this.cacheKey = cacheKey;
        }

        public List<String> getUrls() {
            return urls;
        }

        public String getCacheKey() {
            return cacheKey;
        }
    }
}
