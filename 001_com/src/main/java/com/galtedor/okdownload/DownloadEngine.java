package com.galtedor.okdownload;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galtedor.okdownload.core.config.DownloadConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's downloader. Its dispatcher runs at most {@link DownloadConfig#getMaxParallelCount()}
 * downloads at once and queues the rest; a stopped download keeps its part file and goes on from
 * there (HTTP Range) when enqueued again. The task store remembers, per task id, the size and
 * whether the file is complete.
 */
public final class DownloadEngine {
    private static final DownloadEngine INSTANCE = new DownloadEngine();

    private final Dispatcher dispatcher = new Dispatcher();
    private final TaskStore taskStore = new TaskStore();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private DownloadEngine() {
    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public TaskStore getTaskStore() {
        return taskStore;
    }

    /** What is known of one task's file. */
    public static final class TaskInfo {
        public volatile long totalLength = -1;
        public volatile boolean completed;
    }

    public static final class TaskStore {
        private final Map<Integer, TaskInfo> infos = new ConcurrentHashMap<>();

        public TaskInfo get(int id) {
            return infos.get(id);
        }

        TaskInfo getOrCreate(int id) {
            TaskInfo info = infos.get(id);
            if (info == null) {
                info = new TaskInfo();
                infos.put(id, info);
            }
            return info;
        }

        public void remove(int id) {
            infos.remove(id);
        }
    }

    public final class Dispatcher {
        private final ExecutorService executor = Executors.newCachedThreadPool();
        private final ArrayDeque<Call> pending = new ArrayDeque<>();
        private final Map<Integer, Call> running = new HashMap<>();

        public synchronized void enqueue(DownloadTask task, DownloadListener listener) {
            if (running.containsKey(task.getId()) || findPending(task.getId()) != null) {
                callback(task, () -> listener.taskEnd(task, EndCause.SAME_TASK_BUSY, null));
                return;
            }
            List<Call> active = new ArrayList<>(running.values());
            active.addAll(pending);
            for (Call call : active) {
                if (call.task.getFile().equals(task.getFile())) {
                    callback(task, () -> listener.taskEnd(task, EndCause.FILE_BUSY, null));
                    return;
                }
            }
            pending.add(new Call(task, listener));
            promote();
        }

        /** Stops the task, running or waiting; a running one ends with CANCELED. */
        public synchronized void cancel(int id) {
            Call call = findPending(id);
            if (call != null) {
                pending.remove(call);
                final Call removed = call;
                callback(removed.task, () -> removed.listener.taskEnd(removed.task, EndCause.CANCELED, null));
                return;
            }
            call = running.get(id);
            if (call != null) {
                call.canceled = true;
            }
        }

        public synchronized boolean isRunning(int id) {
            return running.containsKey(id);
        }

        public synchronized boolean isPending(int id) {
            return findPending(id) != null;
        }

        private Call findPending(int id) {
            for (Call call : pending) {
                if (call.task.getId() == id) {
                    return call;
                }
            }
            return null;
        }

        private void promote() {
            while (running.size() < DownloadConfig.getMaxParallelCount() && !pending.isEmpty()) {
                Call call = pending.poll();
                running.put(call.task.getId(), call);
                executor.execute(call);
            }
        }

        private synchronized void finished(Call call) {
            running.remove(call.task.getId());
            promote();
        }
    }

    private void callback(DownloadTask task, Runnable r) {
        if (task.isAutoCallbackToUIThread() && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    private final class Call implements Runnable {
        final DownloadTask task;
        final DownloadListener listener;
        volatile boolean canceled;

        Call(DownloadTask task, DownloadListener listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            EndCause cause;
            Exception error = null;
            try {
                cause = download();
            } catch (Exception e) {
                cause = canceled ? EndCause.CANCELED : EndCause.ERROR;
                error = e;
            } finally {
                dispatcher.finished(this);
            }
            final EndCause endCause = cause;
            final Exception realCause = error;
            callback(task, () -> listener.taskEnd(task, endCause, realCause));
        }

        private EndCause download() throws IOException {
            callback(task, () -> listener.taskStart(task));
            TaskInfo info = taskStore.getOrCreate(task.getId());
            File file = task.getFile();
            if (info.completed && file.exists()) {
                if (task.isPassIfAlreadyCompleted()) {
                    return EndCause.COMPLETED;
                }
                file.delete();
                info.completed = false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return EndCause.PRE_ALLOCATE_FAILED;
            }
            long offset = file.exists() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(task.getUrl());
            if (offset > 0) {
                request.header("Range", "bytes=" + offset + "-");
            }
            Map<String, List<String>> headers = Collections.singletonMap("Range",
                    Collections.singletonList(offset > 0 ? "bytes=" + offset + "-" : ""));
            callback(task, () -> listener.connectStart(task, 1, headers));
            try (Response response = client.newCall(request.build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("http " + response.code() + " for " + task.getUrl());
                }
                boolean resumed = offset > 0 && response.code() == 206;
                if (!resumed) {
                    offset = 0;
                }
                long length = body.contentLength();
                info.totalLength = length < 0 ? -1 : offset + length;
                final long total = info.totalLength;
                final boolean fromBreakpoint = resumed;
                callback(task, () -> listener.infoReady(task, total, fromBreakpoint));
                try (InputStream in = body.byteStream();
                     RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(offset);
                    out.seek(offset);
                    byte[] buf = new byte[16 * 1024];
                    long current = offset;
                    long lastTime = SystemClock.elapsedRealtime();
                    long lastBytes = current;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (canceled) {
                            return EndCause.CANCELED;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastTime >= task.getProgressInterval()) {
                            final long offsetNow = current;
                            final long speed = (current - lastBytes) * 1000 / Math.max(1, now - lastTime);
                            callback(task, () -> listener.progress(task, offsetNow, speed));
                            lastTime = now;
                            lastBytes = current;
                        }
                    }
                    final long done = current;
                    callback(task, () -> listener.progress(task, done, 0));
                }
            }
            if (canceled) {
                return EndCause.CANCELED;
            }
            info.completed = true;
            return EndCause.COMPLETED;
        }
    }
}
