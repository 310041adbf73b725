/*
 * Serves a remote video to a local HTTP client by splitting it into 2 MB chunks that are
 * downloaded to cache files and streamed back in order. writeStream takes the remote URL from the
 * request's path query parameter. serveFile finds the total length (memory map, then an on-disk
 * info file, then a HEAD request) and picks a full or a ranged response, and the stream loops pull
 * each chunk through openChunk. openChunk returns a reader over a finished chunk file or the
 * running download task, and each call queues downloads of the next prefetchCount chunks, shared
 * through TaskManager under a lock on the class.
 */
package com.torbedor.video;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import download.ChunkDownloader;
import http.HttpHeadChannel;
import util.ByteSource;
import util.FileUtils;
import util.Logger2;
import util.Md5Utils;
import util.StorageDirs;
import task.TaskEntry;
import task.TaskManager;

public class VideoStreamServer implements IHttpStream {

    /**
     * Maps a remote URL to its total length in bytes and is filled by the HEAD callback; a length
     * read from the info file is returned without being stored here.
     */
    private Map<String, Integer> sizeCache;
    // size of each chunk, 2MB
    private static final int CHUNK_SIZE = 2 * 1024 * 1024;
    /**
     * Longest time getContentLength waits for the HEAD response, in milliseconds.
     */
    private static final int TIMEOUT_MS = 20000;

    private INetWork netWork;
    /**
     * Number of chunks after the current one to download ahead. It is static, so setPrefetchCount
     * on any instance changes it for all, and its starting value of 0 disables prefetching.
     */
    private static int prefetchCount ;

    public VideoStreamServer(INetWork netWork) {
        this.netWork = netWork;
        sizeCache = new HashMap<String, Integer>();
    }

    /**
     * Starts downloads for chunks 1 to prefetchCount past pos and stops at the first one at or
     * beyond contentLength. For pos 0, prefetchCount 3 and a 5,000,000-byte video, it checks
     * 2,097,152 and 4,194,304 and stops at 6,291,456. It skips chunks that are already on disk or
     * that have a registered task.
     */
    private void prefetchChunks(String urlStr, int pos, int contentLength) throws IOException {
        for (int i = 1; i < prefetchCount + 1; ++i) {
            Logger2.logError("LOG","cache next chip");
            int chunkPos = pos + CHUNK_SIZE * i;
            if (chunkPos >= contentLength) {
                break;
            }
            String chunkPath = chunkFilePath(urlStr, chunkPos);

            if (!FileUtils.isExistingFile(chunkPath)) {
                // The lookup and the registration run under the same class lock as in openChunk,
                // so two requests cannot both start a download for one chunk file.
                synchronized (VideoStreamServer.class) {
                    TaskEntry chunkTask = TaskManager.getInstance().get(chunkPath);
                    if (chunkTask == null) {
                        chunkTask = startChunkTask(urlStr, chunkPath, chunkPos);
                        TaskManager.getInstance().register(chunkTask);
                    }
                }
            }

        }
    }

    /**
     * Rounds chunkPos down to its chunk boundary and requests that whole inclusive range, so
     * 2,100,000 gives 2,097,152 to 4,194,303; for the last chunk the end can pass the video
     * length. The download starts before the entry is returned, and the caller registers it.
     */
    private TaskEntry startChunkTask(String urlStr, String chunkPath, int chunkPos) {
        int start = chunkIndex(chunkPos) * CHUNK_SIZE;
        int end = start + CHUNK_SIZE - 1;

        ChunkDownloader chunkTask = new ChunkDownloader(netWork);
        chunkTask.init(urlStr, chunkPath, true);
        chunkTask.setRange(start, end);
        chunkTask.start();

        TaskEntry taskEntry = new TaskEntry(chunkPath, chunkTask);

        return taskEntry;
    }

    /**
     * Returns the length from memory, or from the info file if that holds a positive value;
     * otherwise it sends a HEAD request and blocks for up to TIMEOUT_MS. It throws IOException
     * unless a non-zero length has been cached by then, so a timeout, a non-video type or a
     * missing header all fail the request.
     */
    private int getContentLength(String urlStr) throws IOException {
        if (sizeCache.containsKey(urlStr)) {
            return sizeCache.get(urlStr);
        } else {
            int contentLength = readCachedLength(urlStr);
            if (contentLength > 0) { // 有效值
                return contentLength;
            }
        }

        final Object lock = new Object();

        AbsHttpChannel httpChannel = new HttpHeadChannel(netWork);
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                // Event code 10 carries the response headers as a map, looked up here by lowercase
                // names.
                if (what == 10) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> headers = (HashMap<String, String>) obj;
                    synchronized (lock) {
                        // When isLocaltionStatus is true the headers are ignored and the waiting
                        // thread is not woken.
                        if (!channel.isLocaltionStatus()) {
                            String contentTypeStr = headers.get("content-type");
                            String contentLengthStr = headers.get("content-length");
                            if (!TextUtils.isEmpty(contentLengthStr) && !TextUtils.isEmpty(contentTypeStr)) {
                                // Only a content type that contains "video" is accepted. The
                                // length is then kept in memory and in the info file, and a parse
                                // failure stores nothing.
                                if (contentTypeStr.contains("video")) {
                                    // available
                                    try {
                                        int len = Integer.parseInt(contentLengthStr);

                                        sizeCache.put(urlStr, len);
                                        writeCachedLength(urlStr, len);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            lock.notifyAll();
                        }
                    }
                }
            }
        });
        httpChannel.getUrlHead(urlStr);

        synchronized (lock) {
            try {
                // wait for the result
                lock.wait(TIMEOUT_MS);
            } catch (InterruptedException e) {
            }
        }

        // A stored 0 counts as missing, the same as an absent entry.
        if (sizeCache.containsKey(urlStr)) {
            if (sizeCache.get(urlStr) != 0) {
                return sizeCache.get(urlStr);
            }
        }

        throw new IOException();
    }

    /**
     * Picks the source for the chunk that contains pos: a file reader if the chunk file exists,
     * otherwise a download task, reusing a registered one unless it has stopped. Prefetching runs
     * in both branches after the current chunk is secured.
     */
    private ByteSource openChunk(String urlStr, int pos, int contentLength) throws IOException {
        String chunkPath = chunkFilePath(urlStr, pos);

        ByteSource reader = null;
        if (FileUtils.isExistingFile(chunkPath)) {
            prefetchChunks(urlStr, pos, contentLength);
            reader = new ChunkFileReader(chunkPath);
            return reader;
        } else {
            TaskEntry chunkTask;

            synchronized (VideoStreamServer.class) {
                chunkTask = TaskManager.getInstance().get(chunkPath);
                if (chunkTask == null || chunkTask.getTask().isStopped()) {
                    chunkTask = startChunkTask(urlStr, chunkPath, pos);
                    TaskManager.getInstance().register(chunkTask);
                }
            }

            prefetchChunks(urlStr, pos, contentLength);

            // The downloader itself serves as the ByteSource, so reads can come back short or
            // empty while its data is still arriving.
            reader = (ChunkDownloader)chunkTask.getTask();
            return reader;
        }
    }

    /**
     * Reads a finished chunk file through a FileChannel. If the file cannot be opened, the channel
     * stays null and every read throws IOException.
     */
    class ChunkFileReader implements ByteSource {

        private FileChannel fileChannel = null;

        public ChunkFileReader(String chunkPath) {
            try {
                RandomAccessFile raf = new RandomAccessFile(chunkPath, "rw");
                fileChannel = raf.getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void close() {
            try {
                if (fileChannel != null) {
                    fileChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int len) throws IOException {
            if (fileChannel != null) {
                int chunkOffset = offset;
                fileChannel.position(chunkOffset);
                ByteBuffer buf = ByteBuffer.wrap(buffer);
                return fileChannel.read(buf);
            }

            throw new IOException();
        }
    }

    /**
     * Builds the file name from the MD5 hex of the URL and the chunk index, so every offset in one
     * chunk maps to the same path; that path is also the TaskManager key. Throws IOException when
     * no cache directory is available.
     */
    private String chunkFilePath(String url, int pos) throws IOException {
        File subCacheDir = StorageDirs.getSubCacheDir();
        if (subCacheDir == null) {
            throw new IOException();
        }
        int index = chunkIndex(pos);
        String filename = Md5Utils.md5Hex(url) + "_" + index;
        File chunkFile = new File(subCacheDir, filename);
        String p = chunkFile.getAbsolutePath();
        return p;
    }

    /**
     * Integer division, so offset 5,000,000 gives chunk 2, which spans 4,194,304 to 6,291,455.
     */
    private int chunkIndex(int pos) {
        return pos/CHUNK_SIZE;
    }

    /**
     * A start of -1 asks for the whole video and selects a plain response from byte 0; any other
     * start selects a ranged response that runs to the end of the video.
     */
    private boolean serveFile(String urlStr, String localFilePath, OutputStream out, int start, int end) throws IOException {
        boolean isFullFile = false;
        if (start == -1) {
            start = 0;
            isFullFile = true;
        }

        int contentLength = getContentLength(urlStr);

        if (isFullFile) {
            streamFull(urlStr, out, contentLength);
        } else {
            streamRange(urlStr, out, contentLength, start);
        }
        return true;
    }

    /**
     * Sends a header for the full length, then copies the video 32 KB at a time, reopening the
     * source when start enters a new chunk or the last read returned -1. For start 2,100,000 the
     * chunk is 1 and pos is 2,848, so 2,094,304 bytes remain in the chunk, capped to 32,768.
     */
    private void streamFull(String urlStr, OutputStream out, int contentLength) throws IOException {
        int start = 0;

        int chunklen = contentLength;

        HttpConnection.sendOkResponse(out, chunklen, "video/mpeg4");

        ByteSource reader = null;
        int readBytes = 0;

        int curIndex = -1;

        int READBUFSIZE = 32 * 1024; // 并不需要跟 CHUNKSIZE 一致
        byte[] buf = new byte[READBUFSIZE];
        try {
            while (start < chunklen) {
                int index = chunkIndex(start);

                if (curIndex != index || readBytes == -1) {
                    curIndex = index;
                    // Only file readers are closed on a switch; download tasks stay registered in
                    // TaskManager.
                    if (reader instanceof ChunkFileReader) {
                        reader.close();
                    }
                    reader = openChunk(urlStr, start, contentLength);
                }

                int pos = start % CHUNK_SIZE;
                int len = CHUNK_SIZE - pos;

                if (len > buf.length) {
                    len = buf.length;
                }

                if (reader != null) {
                    readBytes = reader.read(buf, pos, len);

                    // 有可能还没下载完
                    if (readBytes > 0) {
                        out.write(buf, 0, readBytes);
                        // Only the bytes actually read move start forward, so a read of 0 retries
                        // the same position and a short read continues inside the same chunk.
                        start += readBytes;
                    }
                }
            }
            if (reader instanceof ChunkFileReader) {
                reader.close();
            }
        } catch (Exception e) {
            if (reader != null) {
                reader.close();
            }
        }

        out.close();
    }

    /**
     * Runs the same loop as streamFull, but the header announces a partial response from start to
     * the last byte. For a 10,000,000-byte video and start 4,000,000, it sends 6,000,000 bytes
     * covering 4,000,000 to 9,999,999 of 10,000,000.
     */
    private void streamRange(String urlStr, OutputStream out, int contentLength, int start) throws IOException {

        int chunklen = contentLength - start;

        HttpConnection.sendOkResponse(out, chunklen, "video/mpeg4", start, start + chunklen - 1, contentLength);

        ByteSource reader = null;
        int readBytes = 0;

        int curIndex = -1;

        int READBUFSIZE = 32 * 1024;
        byte[] buf = new byte[READBUFSIZE];
        try {
            while (start < contentLength) {
                int index = chunkIndex(start);

                if (curIndex != index || readBytes == -1) {
                    curIndex = index;
                    if (reader instanceof ChunkFileReader) {
                        reader.close();
                    }
                    reader = openChunk(urlStr, start, contentLength);
                }

                int pos = start % CHUNK_SIZE;
                int len = CHUNK_SIZE - pos;

                if (len > buf.length) {
                    len = buf.length;
                }

                if (reader != null) {
                    readBytes = reader.read(buf, pos, len);
                    // As in streamFull, the chunk may not be downloaded yet. A -1 makes the next
                    // pass reopen the source.
                    if (readBytes > 0) {
                        out.write(buf, 0, readBytes);
                        start += readBytes;
                    }
                }

            }
            if (reader instanceof ChunkFileReader) {
                reader.close();
            }
        } catch (Exception e) {
            if (reader != null) {
                reader.close();
            }
        }
        out.close();
    }

    /**
     * Reads the first line of the URL's info file as a decimal length. It returns 0 when the file
     * is missing, unreadable or not a number, and callers treat 0 as unknown.
     */
    public int readCachedLength(String url) {
        int ret = 0;
        BufferedReader reader = null;
        File file = StorageDirs.getInfoFile(url);
        if (file != null) {
            if (file.exists()) {
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String contentLengthStr = reader.readLine();
                    ret = Integer.parseInt(contentLengthStr);
                } catch (Exception e) {
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;

    }
    public void setPrefetchCount(int chunkCount){
        prefetchCount = chunkCount;
    }
    /**
     * Overwrites the info file with the length as decimal text. Any error is ignored, which leaves
     * the length cached only in memory.
     */
    public void writeCachedLength(String url, int len) {
        BufferedWriter writer = null;
        try {
            File file = StorageDirs.getInfoFile(url);
            writer = new BufferedWriter(new FileWriter(file));
            String lengthText = String.valueOf(len);
            writer.write(lengthText);
        } catch (Exception e) {
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean writeStream(OutputStream out, String urlStr, int start, int end) throws IOException {
        Uri uri = Uri.parse(urlStr);
        String path = uri.getQueryParameter("path");
        if (path != null && !path.equals("")) {
        } else {
            HttpConnection.send404Response(out, urlStr);
            return false;
        }

        String localFilePath = chunkFilePath(path, start);
        return serveFile(path, localFilePath, out, start, end);

    }

    @Override
    public boolean acceptRange() {
        return true;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

}
