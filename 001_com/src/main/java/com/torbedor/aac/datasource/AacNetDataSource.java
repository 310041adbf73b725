package com.torbedor.aac.datasource;

import com.torbedor.aac.net.AacBuffer;
import com.torbedor.aac.net.AacDownloader;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.EnumError;

import java.io.IOException;

/**
 * An AAC stream being downloaded: reads come from the downloader's buffer. A read of bytes not
 * downloaded yet tells the listener (the player shows it waits for data) and waits for them; if
 * they do not come in time the read fails with WAIT_NET_DATA at that offset, so the player can
 * resume the download there and retry.
 */
public class AacNetDataSource implements IAacDecodeDataSource {

    /** Waiting for missing bytes gives up after this long. */
    private static final long READ_WAIT_MS = 15000;

    /** What the downloader and the source report to the player. */
    public interface OnStateChangeListener {
        /** Bytes arrived: the offset written, the speed (bytes), bytes on hand and the content length. */
        void onDownloadData(AacNetDataSource datasource, int offset, int speed, int mediaSize, int size);

        void onFail(AacError aacError);

        /** A read reached bytes that are not downloaded yet. */
        void onReadAtPause(AacNetDataSource datasource);
    }

    /** A read that found no data in time. */
    public static class WaitDataException extends IOException {
        public final AacError error;

        WaitDataException(AacError error) {
            super("waiting for data at " + error.mOffset);
            this.error = error;
        }
    }

    private final String url;
    private final AacDownloader downloader;
    private volatile boolean released;

    public AacNetDataSource(String url, AacDownloader downloader) {
        this.url = url;
        this.downloader = downloader;
        if (downloader != null) {
            downloader.attach(this);
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (downloader == null) {
            throw new IOException("no downloader for " + url);
        }
        AacBuffer data = downloader.getBuffer();
        int length = data.getContentLength();
        if (length > 0 && position >= length) {
            return -1;
        }
        if (length > 0) {
            size = (int) Math.min(size, length - position);
        }
        byte[] chunk = new byte[size];
        long deadline = System.currentTimeMillis() + READ_WAIT_MS;
        boolean told = false;
        while (!released) {
            int read = data.read((int) position, chunk);
            if (read > 0) {
                System.arraycopy(chunk, 0, buffer, offset, read);
                return read;
            }
            if (!told) {
                told = true;
                OnStateChangeListener listener = downloader.getOnStateChangeListener();
                if (listener != null) {
                    listener.onReadAtPause(this);
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new WaitDataException(new AacError(EnumError.WAIT_NET_DATA, position));
            }
            downloader.awaitData(200);
        }
        throw new IOException("released");
    }

    @Override
    public long getSize() {
        int length = downloader == null ? 0 : downloader.getBuffer().getContentLength();
        return length > 0 ? length : -1;
    }

    @Override
    public void setBufferedCapicity(int bytes) {
        // the download runs to the end: the whole chapter is kept in the cache
    }

    @Override
    public void release() {
        released = true;
    }
}
