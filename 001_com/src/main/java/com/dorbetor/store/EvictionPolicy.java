package com.dorbetor.store;

/**
 * Store of {@link SourceInfo} per url for the video cache; get returns null when nothing is kept.
 */
public interface EvictionPolicy {

    SourceInfo getSourceInfo(String url);

    /**
     * What is put here is what getSourceInfo later returns for that url.
     */
    void putSourceInfo(String url, SourceInfo sourceInfo);

    void closeDatabase();
}
