/*
 * No-op SourceInfoStorage: get always returns null, while put and release do nothing, so nothing
 * is ever stored.
 */
package com.evvolin.ssp.ad.net.cache;

import com.evvolin.ssp.ad.core.video.cache.SourceInfo;

public class EmptySourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String path, SourceInfo sourceInfo) {

    }

    @Override
    public void release() {

    }
}
