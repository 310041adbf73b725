/*
 * Contract for storing and fetching SourceInfo keyed by URL, plus a release call.
 */
package com.evvolin.ssp.ad.net.cache;

import com.evvolin.ssp.ad.core.video.cache.SourceInfo;

public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
