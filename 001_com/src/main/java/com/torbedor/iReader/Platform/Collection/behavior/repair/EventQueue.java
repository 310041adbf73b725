package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the events of one queue to its log folder, one line each, into mob_analysis.sjbd. Up to
 * the config's cache size of events wait in memory before they are written. Lines are XOR-masked
 * as {@link XorInputStream} reads them back, unless {@link UploadSettings#PLAIN_TEXT_LOG}. A file
 * past its size limit is renamed to mob_analysis_&lt;time&gt;.sjbd for upload and a new one begun.
 */
public class EventQueue {

    private static final String LOG_FILE = "mob_analysis.sjbd";
    private static final int MASK = 0x70;

    private final EventConfig mConfig;
    private final List<BaseEvent> mPending = new ArrayList<>();

    /** The default queue, writing into BEvent's log folder. */
    public EventQueue() {
        this(null);
    }

    public EventQueue(EventConfig config) {
        mConfig = config;
    }

    public synchronized void add(BaseEvent event) {
        addWithFlush(event, false);
    }

    public synchronized void addEvent(BaseEvent event) {
        addWithFlush(event, false);
    }

    /** Adds the event; with flush, or once the cache is full, everything waiting is written. */
    public synchronized void addWithFlush(BaseEvent event, boolean flush) {
        if (event != null) {
            mPending.add(event);
        }
        int cacheSize = mConfig == null ? 0 : mConfig.getCacheSize();
        if (flush || mPending.size() > cacheSize - 1) {
            flush();
        }
    }

    public synchronized void flush() {
        if (mPending.isEmpty()) {
            return;
        }
        String dir = mConfig != null && !TextUtils.isEmpty(mConfig.getLogPath()) ? mConfig.getLogPath() : BEvent.sLogPath;
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (BaseEvent event : mPending) {
            String line = event.toLogLine();
            if (!TextUtils.isEmpty(line)) {
                sb.append(line.replace('\n', ' ')).append('\n');
            }
        }
        mPending.clear();
        if (sb.length() == 0) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, LOG_FILE);
        OutputStream out = null;
        try {
            byte[] bytes = sb.toString().getBytes("UTF-8");
            if (!UploadSettings.PLAIN_TEXT_LOG) {
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (bytes[i] ^ MASK);
                }
            }
            out = new FileOutputStream(file, true);
            out.write(bytes);
        } catch (IOException e) {
            LOG.e("EventQueue write", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
        long limit = mConfig != null && mConfig.getMaxSingleFileSize() > 0
                ? mConfig.getMaxSingleFileSize() : UploadSettings.singleUploadSize;
        if (limit > 0 && file.length() >= limit) {
            file.renameTo(new File(folder, "mob_analysis_" + System.currentTimeMillis() + ".sjbd"));
        }
    }
}
