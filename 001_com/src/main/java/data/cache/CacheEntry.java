/*
 * Contract for a cache item that has a key and a timestamp that can be set.
 */
package data.cache;

public interface CacheEntry {

    String getKey();

    void setTime(long time);

    long getTime();
}
