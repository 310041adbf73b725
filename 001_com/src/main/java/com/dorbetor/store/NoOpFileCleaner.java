/*
 * FileCallback whose onFileReady does nothing with the ready file.
 */
package com.dorbetor.store;

import java.io.File;
import java.io.IOException;

public class NoOpFileCleaner implements FileCallback {
    @Override
    public void onFileReady(File file) throws IOException {

    }
}
