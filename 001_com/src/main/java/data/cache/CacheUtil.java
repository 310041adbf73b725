/*
 * Static cache helpers: a registry of CacheEntry sets keyed by string, a default retry and timeout
 * policy, and deletion of a named database file through the stored app context.
 */
package data.cache;

import android.content.Context;

import core.AppContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CacheUtil {
    public static final Map<String, HashSet<CacheEntry>> listenersByKey = new HashMap();

    public static long lastUpdate = -1;

    /**
     * The default policy allows 5 retries and an 80-second timeout.
     */
    public static CachePolicy defaultPolicy = new CachePolicy() {
        @Override
        public int getRetryCount() {
            return 5;
        }

        @Override
        public int getTimeoutSeconds() {
            return 80;
        }
    };

    /**
     * ".db" is appended to the name given. Any exception is swallowed, including one raised when
     * the app context is not yet set, and the result of delete is ignored.
     */
    public static void deleteDatabase(String dbName) {
        try {
            Context context = AppContextHolder.context;
            File databasePath = context.getDatabasePath(dbName + ".db");
            if (databasePath.exists()) {
                databasePath.delete();
            }
        } catch (Exception e) {
        }

    }

    /**
     * A null key is ignored. The set for a key is created under the map lock, with a second lookup
     * so that two callers cannot each install their own set. An entry equal to one already in the
     * set is not added again.
     */
    public static void addListener(String key, CacheEntry value) {
        if (key != null) {
            HashSet<CacheEntry> listeners = listenersByKey.get(key);
            if (listeners == null) {
                synchronized (listenersByKey) {
                    listeners = listenersByKey.get(key);
                    if (listeners == null) {
                        listeners = new HashSet();
                        listenersByKey.put(key, listeners);
                    }
                }
            }

            listeners.add(value);
        }
    }

    public interface CachePolicy {
        int getRetryCount();

        int getTimeoutSeconds();
    }
}
