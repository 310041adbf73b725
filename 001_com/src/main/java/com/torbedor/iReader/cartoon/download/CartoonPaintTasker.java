/*
 * Drives the download of one paint of a cartoon book, identified by bookId and paintId, and
 * reports each state change to CartoonDownloadManager. If the tasker was built with a URL, start2
 * downloads straight to the paint path. Otherwise it first queues a head task with
 * CartoonHeadManager and, once the head loads, downloads from the head's epub URL. The inner
 * PaintDownload hooks Download's lifecycle callbacks, so pause, cancel, waiting, progress, error
 * and finish all become manager notifications. After a finish, a KeyRetrier starts if the DRM key
 * file is absent.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHeadLoader.HeadTask;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.KeyRetrier;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

/**
 * 任务信息Tasker, 每个相互独立
 * 负责与CartoonHeadManager交互来获得Head信息，Body下载任务的及状态处理
 */
public class CartoonPaintTasker {
    public String bookId;
    public int paintId;

    public String savePath;

    protected String taskTitle;
    protected String taskName;

    private boolean autoSave;

    public String downloadUrl;
    private PaintDownload download;
    private HeadDownloadTask task; // 仅下载Head, 不下载Body

    /**
     * The URL is set up front, after URL.appendURLParam, so start2 skips the head step.
     */
    protected CartoonPaintTasker(String bookId, int id, String url) {
        this.bookId = bookId;
        this.paintId = id;
        this.taskTitle = "";
        download = new PaintDownload();
        download.init(URL.appendURLParam(url), PATH.getPaintPath(this.bookId, String.valueOf(this.paintId)), 0, true);
        autoSave = false;
    }

    /**
     * The URL is left empty, so start2 must fetch the head to learn it. taskName becomes the head
     * task's URL.
     */
    protected CartoonPaintTasker(String bookId, int id, String title, String name) {
        this.bookId = bookId;
        this.paintId = id;
        this.taskTitle = title;
        this.taskName = name;
        download = new PaintDownload();
        download.init("", PATH.getPaintPath(this.bookId, String.valueOf(this.paintId)), 0, true);
        autoSave = false;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * Pauses only the body download; a head task already queued is not touched.
     */
    protected void pause2() {
        if (download != null) {
            download.pause();
        }
    }

    /**
     * Cancels both the head task, if one was created, and the body download.
     */
    protected void cancel2() {
        if (task != null) {
            task.cancel();
        }

        if (download != null) {
            download.cancel();
        }
    }

    public void markWaiting() {
        if (download != null) {
            download.waiting();
        }
    }

    protected void start2() {
        // A URL already present in the download info means the head step is skipped.
        if (!StringUtil.isEmpty(download.mDownloadInfo.mDownloadURL)) {
            startDownload(PATH.getPaintPath(bookId, String.valueOf(paintId)), download.mDownloadInfo.mDownloadURL);
            return;
        }

        String taskKey = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintId));
        String epubPath = PATH.getPaintPath(bookId, String.valueOf(paintId));

        HeadTask headTask = new HeadTask(bookId, paintId, 0, epubPath, 11, taskKey);
        task = new HeadDownloadTask(taskTitle, headTask);
        task.setUrl(taskName);
        CartoonHeadManager.getInstance().addTask(task);
        task.setListener(statusListener);
        CartoonHeadManager.getInstance().setCurrentKey(task.getTargetPath());
    }

    /**
     * Class that extends Download to know changes.
     */
    private class PaintDownload extends Download {
        @Override
        public void cancel() {
            super.cancel();
            notifyChanged();
        }

        @Override
        public void cancelDownload() {
            super.cancelDownload();
            notifyChanged();
        }

        @Override
        protected void onError() {
            super.onError();
            notifyFailed();
        }

        @Override
        protected void onFinish() {
            super.onFinish();
            onFinished();
        }

        @Override
        protected void onRecv() {
            super.onRecv();
            onProgress();
        }

        @Override
        public void pause() {
            super.pause();
            notifyChanged();
        }

        /**
         * After saving, the book record is created or updated only when a cached head exists for
         * this paint, using the head's book name.
         */
        @Override
        public void save() {
            super.save();
            String taskKey = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintId));
            CartoonPaintHead head = CartoonHeadManager.getInstance().loadHead(taskKey);
            if (head != null) {
                CartoonUtil.createOrUpdateBook(bookId, paintId, 1, head.mBookName);
            }
        }

        /**
         * An exception from starting is printed and swallowed, and in that case no change
         * notification is sent.
         */
        @Override
        public void start() {
            try {
                super.start();
                notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void waiting() {
            super.waiting();
            notifyChanged();
        }
    }

    /**
     * An empty URL is reported as a failure. A file already at epubPath counts as finished without
     * downloading, and that path still runs the key check in onFinished.
     */
    private void startDownload(final String epubPath, final String epubURL) {
        if (StringUtil.isEmpty(epubURL)) {
            notifyFailed();
            return;
        }

        if (FILE.isExist(epubPath)) {
            onFinished();
            return;
        }

        if (download != null) {
            download.setURL(epubURL);
            download.start();
        }
    }

    public DOWNLOAD_INFO getDownloadInfo() {
        return download != null ? download.mDownloadInfo : null;
    }

    private void notifyFailed() {
        CartoonDownloadManager.getInstance().onTaskFailed(this);
    }

    /**
     * Notifies the manager first, then starts a KeyRetrier if the key file for this paint is
     * missing. bookId must be numeric, or Integer.parseInt throws.
     */
    private void onFinished() {
        CartoonDownloadManager.getInstance().onTaskFinished(this);
        String keyPath = DrmPathUtil.getKeyPath(Integer.parseInt(bookId), paintId);
        if (!FILE.isExist(keyPath)) {
            KeyRetrier retrier = new KeyRetrier(bookId, paintId, false, new KeyRetrier.DecodeState());
            retrier.start();
        }

    }

    /**
     * Dereferences the download info, which is non-null because both constructors create the
     * download.
     */
    private void onProgress() {
        LOG.I("1Tasker", " Status:" + getDownloadInfo().downloadStatus + " PaintId:" + paintId);
        CartoonDownloadManager.getInstance().onTaskProgress(this);
    }

    private void notifyChanged() {
        CartoonDownloadManager.getInstance().onTaskChanged(this);
    }

    /**
     * On success the cached head is loaded by the task's key and the body download starts from its
     * epub URL; a missing head is reported as a failure. On cancel, the manager is told the book
     * and chapter id.
     */
    private HeadCallback statusListener = new HeadCallback() {
        @Override
        public void onEvent(int result, HeadTask task) {
            switch (result) {
                case 2: // 失败
                    notifyFailed();
                    break;
                case 1: // 成功
                    CartoonPaintHead head = CartoonHeadManager.getInstance().loadHead(task.cacheKey);
                    if (head == null) {
                        notifyFailed();
                        return;
                    }
                    startDownload(task.epubPath, head.mEpubURL);

                    // With autoSave on, the loaded head is also passed back to CartoonHeadManager
                    // with the task's priority.
                    if (autoSave) {
                        CartoonHeadManager.getInstance().sendHeadResult(task.priority, task, head);
                    }
                    break;
                case 3: // 取消
                    CartoonDownloadManager.getInstance().onTaskCanceled(bookId, task.chapId);
                    break;
            }
        }
    };
}
