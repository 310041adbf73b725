/*
 * Caches one downloaded AAC stream in its own directory. Bytes are written by offset into the
 * "tmp" file, and the ranges already written are tracked as a list of start-to-end intervals. That
 * list and the content length are serialized to "tmp.info". write stores bytes in the file, copies
 * them into a memory window when they extend or overlap it, then records the range. read serves
 * only fully recorded ranges and refills the window from the file when needed. getDownloadBuffer
 * tells a downloader which gap to fetch next. Window fields and range merging are guarded by
 * mLock, and release stops both reads and writes.
 */
package com.torbedor.aac.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log2.FileLogger;

public class AacBuffer {

    // bufferSize 的大小
    private static final int MAX_LENGTH = 1024 * 60 * 4;

    // 此目录代表了唯一的AAC文件
    private String mDirPath;

    public static final String FILE_ABK = "tmp";

    public static final String FILE_INFO = "tmp.info";

    private CacheInfo mCacheInfo;

    /**
     * File offset that mBuffer[0] holds.
     */
    private volatile int mOffset;

    /**
     * Count of valid bytes in mBuffer starting at mOffset; length() reports this window fill, not
     * the file size.
     */
    private volatile int mPosition;

    private volatile byte[] mBuffer;

    private Object mLock = new Object();

    private volatile boolean isReleased = false;

    private volatile boolean mCanWrite = true;

    private volatile boolean mCanRead = true;

    /**
     * Orders ranges by start and returns -1 on equal starts, so it never reports a tie; it only
     * sorts a copy inside getDownloadBuffer.
     */
    private Comparator mComparator = new Comparator<BufferInfo>() {

        @Override
        public int compare(BufferInfo one, BufferInfo other) {
            return one.mStart > other.mStart ? 1 : -1;
        }

    };

    /**
     * Walks the list from the end and removes each stored range that has either end of info inside
     * it, ends inclusive. append widens info to the union, so info collects every merged range and
     * is added once. Example: with [0,100) and [200,300) stored, adding [100,200) first absorbs
     * [200,300) into [100,300), then [0,100) into [0,300), leaving one range.
     */
    private void addBufferInfo(BufferInfo info) {
        synchronized (mLock) {
            for (int i = mCacheInfo.mBufferList.size() - 1; i >= 0; i--) {
                BufferInfo current = mCacheInfo.mBufferList.get(i);
                if (current.connect(info)) {
                    mCacheInfo.mBufferList.remove(i);
                    current.append(info);
                }
            }
            mCacheInfo.mBufferList.add(info);
        }

    }

    /**
     * True only when a single stored range covers the whole request, so adjacent writes must
     * already have been merged by addBufferInfo.
     */
    private boolean contaninBuffer(BufferInfo info) {
        for (int i = 0; i < mCacheInfo.mBufferList.size(); i++) {
            if (mCacheInfo.mBufferList.get(i).contain(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The record is loaded before init so that a missing or unreadable record deletes tmp first,
     * and init then recreates it empty.
     */
    public AacBuffer(File dir) {
        mDirPath = dir.getAbsolutePath();
        mCacheInfo = loadCacheInfo();
        init();

    }

    /**
     * Creates the directory and file if absent and touches the modification time. It reopens the
     * writer in "rws" mode, where every write also updates content and metadata on the device.
     * Failures are only printed.
     */
    private void init() {
        FileLogger.info("Chw", "AacBuffer init");
        File file = new File(mDirPath, FILE_ABK);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        file.setLastModified(System.currentTimeMillis());
        try {
            mFileWriter = new RandomAccessFile(file, "rws");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CacheInfo loadCacheInfo() {
        ObjectInputStream ois = null;
        CacheInfo cacheInfo = null;
        File file = new File(mDirPath, FILE_INFO);
        try {
            // Only CacheInfo, BufferInfo and CopyOnWriteArrayList may be read. Any other class
            // throws InvalidClassException, which the catch below turns into a fresh record.
            ois = new ObjectInputStream(new FileInputStream(file)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!CacheInfo.class.getName().equals(name)
                            && !BufferInfo.class.getName().equals(name)
                            && !CopyOnWriteArrayList.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in cache info");
                    }
                    return super.resolveClass(desc);
                }
            };
            cacheInfo = (CacheInfo) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any read failure both tmp and tmp.info are deleted, so old file bytes are never kept
        // with an empty range list.
        if (cacheInfo != null && file.exists()) {
            return cacheInfo;
        } else {
            new File(mDirPath, FILE_ABK).delete();
            file.delete();
        }

        return new CacheInfo();

    }

    private void saveCacheInfo() {
        try {
            File file = new File(mDirPath, FILE_INFO);
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(mCacheInfo);
            oos.flush();
            oos.close();
            // After saving, the directory path is dropped from AacCache's private cache;
            // removePrivate passes any entry it finds to FileUtil.deleteFile.
            AacCache.instance().removePrivate(mDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CacheInfo getCacheInfo() {
        return mCacheInfo;
    }

    public int getContentLength() {
        return mCacheInfo.mContentLength;
    }

    /**
     * Sorts a copy of the ranges by start. A range holding the seek point, ends inclusive, moves
     * start to its end. The first range beginning at or after start sets end, which otherwise
     * stays Integer.MAX_VALUE, meaning open to the end. Example: ranges [0,100) and [300,400) with
     * seek 50 give [100,300).
     */
    public BufferInfo getDownloadBuffer(BufferInfo seek) {
        int start = seek.mStart;
        int end = Integer.MAX_VALUE;
        List source = Arrays.asList(mCacheInfo.mBufferList.toArray());
        Collections.sort(source, mComparator);
        for (int i = 0; i < source.size(); i++) {
            BufferInfo info = (BufferInfo) source.get(i);
            if (info.mEnd <= seek.mStart)
                start = seek.mStart;
            else if (info.contain(seek.mStart)) {
                start = info.mEnd;
            }
            if (info.mStart >= start) {
                end = info.mStart;
                break;
            }
        }

        // Null means everything from the seek point to a known, nonzero content length is already
        // stored.
        if (start >= mCacheInfo.mContentLength && mCacheInfo.mContentLength != 0) {
            return null;
        }
        return new BufferInfo(start, end);
    }

    public boolean isDownloadAll() {
        return mCacheInfo.isDownloadAll();
    }

    public int length() {
        return mPosition;
    }

    /**
     * Unless released, reopens the writer on a recreated tmp file and forgets the window and every
     * recorded range.
     */
    public void onFileDeleted() {
        synchronized (mLock) {
            if (!isReleased) {
                mCanWrite = false;
                init();
                mCanWrite = true;
                mOffset = 0;
                mPosition = 0;
                mBuffer = null;
                mCacheInfo.mBufferList.clear();
            }
        }
    }

    /**
     * Returns -1 when the range is not fully recorded, or when reading has stopped and a reload is
     * needed. The window is reloaded from index when the request runs past its end, starts before
     * it, or no window exists. Example: with mOffset 1000 and mPosition 5000, read(2000, 1024
     * bytes) needs no reload, has 4000 bytes available and copies 1024 from mBuffer[1000].
     */
    public int read(int index, byte[] bytes) {
        BufferInfo bufferInfo = new BufferInfo(index, index + bytes.length);
        if (!contaninBuffer(bufferInfo)) {
            FileLogger.error("Chw",
                    "seek " + index + " " + mCacheInfo.mBufferList.toString() + " "
                            + bufferInfo.toString() + " " + contaninBuffer(bufferInfo) + " "
                            + mCacheInfo.mContentLength);
            return -1;
        }
        synchronized (mLock) {
            if (index + bytes.length > mOffset + mPosition || index < mOffset || mBuffer == null) {
                try {
                    if (mCanRead) {
                        if (mBuffer == null) {
                            mBuffer = new byte[MAX_LENGTH];
                        }
                        File tmpFile = new File(mDirPath, FILE_ABK);
                        RandomAccessFile rf = new RandomAccessFile(tmpFile, "r");
                        rf.seek(index);
                        mOffset = index;
                        // May read fewer than MAX_LENGTH bytes near the end of the file.
                        mPosition = rf.read(mBuffer);
                        rf.close();
                        FileLogger.info("Chw3", "seek " + index + " positon " + mPosition);
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int length = mPosition - (index - mOffset);
            // The result can be below bytes.length when the window holds fewer bytes past index,
            // so callers must use the returned count.
            int limit = Math.min(length, bytes.length);
            System.arraycopy(mBuffer, index - mOffset, bytes, 0, limit);
            return limit;
        }

    }

    /**
     * Flags are set under the lock so later read and write calls return early; the record is saved
     * after the writer closes.
     */
    public void release() {
        FileLogger.info("Chw", "release");
        synchronized (mLock) {
            isReleased = true;
            mCanWrite = false;
            mCanRead = false;
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        saveCacheInfo();
        mBuffer = null;
        FileLogger.error("Chw", "release AacBuffer");
    }

    public void setContentLength(int contentLength) {
        mCacheInfo.mContentLength = contentLength;
    }

    /**
     * Opened by init, used only by write under mLock, closed by release.
     */
    private RandomAccessFile mFileWriter;

    /**
     * Writes to the file first, then copies into the memory window when the data continues the
     * window exactly or lies within it, then records the range.
     */
    public void write(int offset, byte[] bytes, int start, int length) throws IOException {
        synchronized (mLock) {
            if (!mCanWrite)
                return;
            mFileWriter.seek(offset);
            mFileWriter.write(bytes, start, length);

            // The first write after a reset anchors the window at its own offset.
            if (mBuffer == null) {
                mBuffer = new byte[MAX_LENGTH];
                mOffset = offset;
            }
            // Append case: the data continues exactly where the window ends and space remains.
            // Only the remaining capacity is copied. Example: with mPosition 245000 and length
            // 2000, 760 bytes fill the window and the rest lives only in the file.
            if (mPosition < MAX_LENGTH && offset == mOffset + mPosition) {
                int needWriteLength = Math.min(length, MAX_LENGTH - mPosition);
                System.arraycopy(bytes, start, mBuffer, offset - mOffset, needWriteLength);
                mPosition = mPosition + needWriteLength;
            } else {
                // Keeps the window in step with bytes written inside it.
                int from = Math.max(offset, mOffset);
                // Clips the write to the filled part of the window. Example: window [1000,6000)
                // and a write at 5500 of 1000 bytes copy 500 bytes into mBuffer[4500].
                int to = Math.min(offset + length, mOffset + mPosition);
                if (from < to) {
                    System.arraycopy(bytes, start + (from - offset), mBuffer, from - mOffset,
                            to - from);
                }
            }
            // Recorded only after the file write succeeds; an IOException above leaves the range
            // unrecorded, so read never trusts unwritten bytes.
            BufferInfo bufferInfo = new BufferInfo(offset, offset + length);
            addBufferInfo(bufferInfo);
        }
    }

    /**
     * Byte range whose end is one past the last byte, as write builds it. Fields are public and
     * mutable, and merging changes them in place.
     */
    public static class BufferInfo implements Serializable {
        public int mStart;

        public int mEnd;

        public BufferInfo(int s, int e) {
            mStart = s;
            mEnd = e;
        }

        /**
         * Widens both this range and the argument to their union, so the caller's object also ends
         * up holding the merged range.
         */
        public BufferInfo append(BufferInfo bufferInfo) {
            if (connect(bufferInfo)) {
                int start = Math.min(mStart, bufferInfo.mStart);
                int end = Math.max(mEnd, bufferInfo.mEnd);
                bufferInfo.mStart = mStart = start;
                bufferInfo.mEnd = mEnd = end;
            }
            return this;
        }

        /**
         * Checks only the argument's two ends against this range, inclusive, so touching ranges
         * such as [0,100) and [100,200) count as connected.
         */
        public boolean connect(BufferInfo bufferInfo) {
            return contain(bufferInfo.mStart) || contain(bufferInfo.mEnd);
        }

        public boolean contain(int offset) {
            return offset >= mStart && offset <= mEnd;
        }

        public boolean contain(BufferInfo bufferInfo) {
            return mStart <= bufferInfo.mStart && mEnd >= bufferInfo.mEnd;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            BufferInfo that = (BufferInfo) o;
            if (mStart != that.mStart)
                return false;
            return mEnd == that.mEnd;
        }

        @Override
        public String toString() {
            return "BufferInfo{" +
                    "mStart=" + mStart +
                    ", mEnd=" + mEnd +
                    '}';
        }
    }

    /**
     * Serialized to tmp.info; a zero content length means the length is not yet known.
     */
    public static class CacheInfo implements Serializable {
        // 此文件大小
        volatile int mContentLength;

        // 已经缓存的buffer
        public CopyOnWriteArrayList<BufferInfo> mBufferList = new CopyOnWriteArrayList();

        /**
         * Sums range lengths. Example: with length 1000, ranges [0,400) and [500,1100) sum to 1000
         * and report true.
         */
        boolean isDownloadAll() {
            if (mContentLength == 0)
                return false;
            int sizeall = 0;
            for (BufferInfo info : mBufferList) {
                sizeall += info.mEnd - info.mStart;
            }

            return sizeall >= mContentLength;
        }
    }
}
