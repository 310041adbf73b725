package com.ap.android.trunk.sdk.core.utils;

import java.io.File;

/**
 * Told once whether a small file (an ad asset) is ready on disk or why not.
 */
public interface SmallFileLoadListener {
    /**
     * Gets the file once it is on disk; failed gets the reason instead.
     */
    void success(File file);

    void failed(String reason);
}
