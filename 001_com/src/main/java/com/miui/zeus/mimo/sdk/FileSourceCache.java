/*
 * Stores source bytes in a file through a RandomAccessFile and treats a file whose name ends in
 * either of two suffixes as unfinished. Bytes are appended at the current end and read back at any
 * offset. complete closes the file, renames it without the suffix, reopens it and reports it to
 * the FileCallback. Completion comes from the file name alone, so a cache opened over an existing
 * file without either suffix counts as complete from the start. The methods that touch the file
 * are synchronized, so each seek runs together with the read or write that follows it.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import mimo_1011.strings.codec.StringDecoder;

public class FileSourceCache implements com.miui.zeus.mimo.sdk.SourceCache {
    private static final String tempSuffix = StringDecoder.decode(new byte[]{}, "");
    private static final String cacheSuffix = StringDecoder.decode(new byte[]{}, "");
    /**
     * Receives the file passed to close and the renamed file after complete; the first two
     * constructors use NoOpFileEvictor.
     */
    private final FileCallback listener;
    public File file;
    private RandomAccessFile randomAccessFile;

    public FileSourceCache(String cache) throws ProxyCacheException {
        try {
            this.listener = new NoOpFileEvictor();
            this.file = new File(cache);
            // When the given path is missing and ends with the checked suffix, its last 6
            // characters are cut and the shorter path is opened instead.
            if (!this.file.exists() && cache.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                String fileName = cache.substring(0, cache.length() - 6);
                this.file = new File(fileName);
            }
            this.randomAccessFile = new RandomAccessFile(this.file, StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + this.file + StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    public FileSourceCache(File file) throws ProxyCacheException {
        this(file, new NoOpFileEvictor());
    }

    public FileSourceCache(File file, FileCallback fileCallback) throws ProxyCacheException {
        boolean exists = false;
        try {
            // A null callback ends in NullPointerException, which is not an IOException and so
            // reaches the caller unwrapped.
            if (fileCallback != null) {
                this.listener = fileCallback;
                // The parent directory is created first because RandomAccessFile cannot create
                // missing directories.
                FileUtils.ensureDirectory(file.getParentFile());
                if (file.exists()) {
                    exists = true;
                }
                // a file that does not exist yet is written under a temporary name
                this.file = exists ? file : new File(file.getParentFile(), file.getName() + StringDecoder.decode(new byte[]{}, ""));
                // Existing and new files are opened with different modes.
                this.randomAccessFile = new RandomAccessFile(this.file, exists ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            throw new NullPointerException();
        } catch (IOException e) {
            throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + file + StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public synchronized void append(byte[] data, int length) throws ProxyCacheException {
        try {
            // The exception thrown here is caught just below and wrapped again, with the formatted
            // message as the outer error.
            if (isCompleted()) {
                throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + this.file + StringDecoder.decode(new byte[]{}, ""));
            }
            // Seeking to the length every time keeps writes at the end even after a read has moved
            // the file pointer.
            this.randomAccessFile.seek(getLength());
            this.randomAccessFile.write(data, 0, length);
        } catch (Exception e) {
            String message = String.format(StringDecoder.decode(new byte[]{}, ""), length, this.randomAccessFile, data.length);
            throw new ProxyCacheException(message, e);
        }
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public synchronized long getLength() throws ProxyCacheException {
        long length;
        try {
            length = this.randomAccessFile.length();
        } catch (Exception e) {
            // An error reports a length of 0 rather than throwing.
            length = 0;
        }
        return length;
    }

    public File getFile() {
        return this.file;
    }

    private boolean isTempFile(File file) {
        return file.getName().endsWith(tempSuffix) || file.getName().endsWith(cacheSuffix);
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        int read;
        try {
            this.randomAccessFile.seek(offset);
            // Returns the count from RandomAccessFile.read, or -1 when offset is at or past the
            // end; bytes always start at buffer[0].
            read = this.randomAccessFile.read(buffer, 0, length);
        } catch (Exception e) {
            String message = String.format(StringDecoder.decode(new byte[]{}, ""), length, offset, getLength(), buffer.length);
            throw new ProxyCacheException(message, e);
        }
        return read;
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public synchronized boolean isCompleted() {
        return !isTempFile(this.file);
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public synchronized void complete() throws ProxyCacheException {
        if (!isCompleted()) {
            // The file must be closed before the rename; close also calls the listener with the
            // unfinished file.
            close();
            // strip the temporary suffix to get the final file name
            String fileName = this.file.getName().endsWith(cacheSuffix) ? this.file.getName().substring(0, this.file.getName().length() - 6) : this.file.getName().substring(0, this.file.getName().length() - 9);
            File completedFile = new File(this.file.getParentFile(), fileName);
            if (this.file.renameTo(completedFile)) {
                this.file = completedFile;
                try {
                    // Reopening lets reads continue on the renamed file after completion.
                    this.randomAccessFile = new RandomAccessFile(this.file, StringDecoder.decode(new byte[]{}, ""));
                    this.listener.accept(this.file);
                } catch (Exception e) {
                    throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + this.file + StringDecoder.decode(new byte[]{}, ""), e);
                }
            } else {
                // A failed rename leaves the file closed under its old name.
                throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + this.file + StringDecoder.decode(new byte[]{}, "") + completedFile + StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public synchronized void close() throws ProxyCacheException {
        try {
            this.randomAccessFile.close();
            this.listener.accept(this.file);
        } catch (Exception e) {
            throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + this.file, e);
        }
    }
}
