/*
 * Declares a callback that receives a compressed file and may throw IOException.
 */
package com.dorbetor.store;

import java.io.File;
import java.io.IOException;

public interface FileCallback {
    void onFileReady(File compressedFile) throws IOException;
}
