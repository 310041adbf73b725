package com.torbedor.aac.datasource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An AAC stream in a local file.
 */
public class AacFileDataSource implements IAacDecodeDataSource {

    private RandomAccessFile file;

    public AacFileDataSource(String path) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        file = new RandomAccessFile(path, "r");
    }

    @Override
    public synchronized int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (file == null) {
            throw new IOException("released");
        }
        if (position >= file.length()) {
            return -1;
        }
        file.seek(position);
        return file.read(buffer, offset, size);
    }

    @Override
    public synchronized long getSize() throws IOException {
        return file == null ? -1 : file.length();
    }

    @Override
    public void setBufferedCapicity(int bytes) {
        // the whole file is at hand
    }

    @Override
    public synchronized void release() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            file = null;
        }
    }
}
