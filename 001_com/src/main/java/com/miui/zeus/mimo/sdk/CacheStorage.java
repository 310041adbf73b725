package com.miui.zeus.mimo.sdk;

/**
 * Files cached under a key: begin an edit (the path to write), commit or abort it, read back the
 * stored value, and the file name a key maps to.
 */
public interface CacheStorage {
    String beginEdit(String key);

    /**
     * commit true keeps the edited file; false aborts the edit.
     */
    CacheResult<Boolean> commitEdit(String key, boolean commit);

    String get(String key);

    String getPath(String key);
}
