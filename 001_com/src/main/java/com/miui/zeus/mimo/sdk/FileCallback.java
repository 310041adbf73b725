package com.miui.zeus.mimo.sdk;

import java.io.File;
import java.io.IOException;

/** Told when a cached video file has been used or completed, so the cache can keep to its limits. */
public interface FileCallback {
    /**
     * The file may already be gone; CachePolicy checks that it exists before touching it.
     */
    void accept(File file) throws IOException;
}
