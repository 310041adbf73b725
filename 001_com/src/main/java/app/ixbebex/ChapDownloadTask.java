/*
 * Downloads everything one serialized-book chapter needs, as a single parent task. When the task
 * starts, it checks which local files are missing, queues one child download per missing piece and
 * counts them in pendingCount. Each child's observer does the follow-up work for its file
 * (renaming the versioned resource, unpacking the preset zip, importing the book) and then
 * decrements the counter; any child failure reports failure for the whole task. When the counter
 * reaches zero the parent calls notifyCancelled, which starts a separate DRM record task in the
 * background if finishNotify is set. Cancel, done and resume all clear the child list, so a later
 * run rebuilds it from fresh file checks.
 */
package app.ixbebex;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.task2.TaskObservable;
import app.task2.TaskObserver;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChapDownloadTask extends ReadOrderTask {
    private BookCatalog catalog;
    private DownloadInfo downloadInfo;
    /**
     * Children queued by prepareDownloads for the current run; the list is created lazily on the
     * first add and emptied by clearChildren.
     */
    private ArrayList<ReadOrderTask> subTasks;
    /**
     * Number of queued children not yet finished successfully; each step increments it when it
     * queues a child, and onChildFinished decrements it.
     */
    private int pendingCount;
    /**
     * When true, the DRM chapter child is not queued and a DRM record task runs after the other
     * children finish instead.
     */
    private boolean finishNotify;
    /**
     * Offline mode skips every network download except the book header file, and skips importing
     * the book after its files arrive.
     */
    private boolean offline;
    private String pubResPath;
    private String preResPath;
    private String bookPath;
    /**
     * Set false at the start of prepareDownloads and true by addChapterDownload, so a file
     * callback sends its per-file message only when no DRM chapter child was queued in that run.
     */
    private boolean preparing;

    public ChapDownloadTask(BookCatalog catalog, DownloadInfo downloadInfo) {
        this(false, catalog, downloadInfo);
    }

    /**
     * Wraps one URL-to-file download in a child task; the observer compares the target path with
     * the three known paths to pick the follow-up work.
     */
    private void addFileDownload(String url, final String filePath) {
        final TaskObservable task;
        if (TextUtils.equals(preResPath, filePath)) {
            // The preset package path gets the extra flag and a zip type argument; every other
            // target uses the plain download constructor.
            task = new SerializedEpubDownloadTask(downloadInfo.bookId, url, filePath, true, "zip");
        } else {
            task = new SerializedEpubDownloadTask(downloadInfo.bookId, url, filePath);
        }
        task.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean success, Object arg) {
                if (success) {
                    if (pubResPath != null && pubResPath.equals(filePath)) {
                        // The resource file is first saved under the version-0 name set in the
                        // constructor, then renamed to a name built from the version read out of
                        // the downloaded file.
                        int version = core.getSerialEpubPubResVersion(pubResPath);
                        String name = PATH.getSerializedEpubResPathName(downloadInfo.bookId, version);
                        FILE.rename(pubResPath, name);
                    }
                    // The book is imported only once its header file lands and only when a catalog
                    // was supplied; offline runs never import.
                    if (catalog != null && bookPath != null && bookPath.equals(filePath) && !offline) {
                        SerializedEpubHelper.importDownloadedBook(catalog, downloadInfo, null);
                    }
                    if (preResPath != null && preResPath.equals(filePath)) {
                        //对预置的zip包进行解压
                        boolean unZipSuccess = SerializedEpubHelper.unzipIxbeBex(downloadInfo.bookId, preResPath, bookPath);
                        // A failed unpack reports failure and returns before onChildFinished, so
                        // pendingCount never reaches zero in this run.
                        if (!unZipSuccess) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", URL.appendURLParam(url));
                            params.put("net_result", String.valueOf(arg));
                            PluginRely.reportCustomErr("接口响应信息", "http_chapter_download_error", params);
                            reportFailure("unZipSuccess=false,preZipResPathName=" + preResPath);
                            return;
                        } else {
                            // After a successful unpack, the version-0 resource path is renamed
                            // the same way as after a direct resource download.
                            if (pubResPath != null) {
                                int version = core.getSerialEpubPubResVersion(pubResPath);
                                String name = PATH.getSerializedEpubResPathName(downloadInfo.bookId, version);
                                FILE.rename(pubResPath, name);
                            }
                            if (bookPath != null) {
                                if(ReadOrderTaskManager.getInstance().getHelper().hasTask(bookPath)){
                                   DOWNLOAD_INFO mDownloadInfo =  ReadOrderTaskManager.getInstance().getHelper().getTask(bookPath).mDownloadInfo;
                                    if(mDownloadInfo != null){
                                        // An existing download entry for this book path in status
                                        // 4 or -1 is dropped from the helper, and the book is
                                        // deleted from the database, before the book is imported
                                        // again.
                                        if(mDownloadInfo.downloadStatus == 4 ||
                                                mDownloadInfo.downloadStatus == -1){
                                            ReadOrderTaskManager.getInstance().getHelper().removeTask(bookPath);
                                            DBAdapter.getInstance().deleteBook(bookPath);
                                        }
                                    }
                                }
                                if (catalog != null && !offline) {
                                    SerializedEpubHelper.importDownloadedBook(catalog, downloadInfo, null);
                                }
                            }
                        }
                    }
                    if (!preparing) {
                        APP.sendMessage(90074, downloadInfo.chapterId);
                    }
                    // Only a success is counted; a failure reports failure without decrementing.
                    onChildFinished();
                } else {
                    reportFailure(arg);
                }
            }
        });
        if (subTasks == null) {
            subTasks = new ArrayList<>();
        }
        ((ArrayList) subTasks).add(task);
    }

    private void addChapterDownload() {
        preparing = true;
        // The DRM token child needs no file follow-up, so its observer only counts the child as
        // finished or reports failure.
        TaskObservable task = new DrmTokenTask(downloadInfo, true);
        task.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean success, Object arg) {
                if (success) {
                    onChildFinished();
                } else {
                    reportFailure(arg);
                }
            }
        });
        if (subTasks == null) {
            subTasks = new ArrayList<>();
        }
        ((ArrayList) subTasks).add(task);
    }

    private void onChildFinished() {
        // Callbacks that arrive while the task is in state 3 are ignored and leave the counter
        // unchanged.
        if (state == 3) {
            return;
        }
        --pendingCount;
        // Example: three queued children give pendingCount 3; the third success brings it to 0 and
        // triggers notifyCancelled once.
        if (pendingCount == 0) {
            notifyCancelled();
        }
    }

    private void clearChildren() {
        if (subTasks != null) {
            subTasks.clear();
        }
        // Resetting to zero keeps a later prepareDownloads from counting on top of stale children.
        pendingCount = 0;
    }

    /**
     * Must run before the children start: it only builds the list and the counter, and each check
     * looks at the files on disk at that moment.
     */
    private void prepareDownloads() {
        preparing = false;
        final String encryptionFilePathName = DrmPathUtil.getEncryptedChapPathName(downloadInfo.bookId, downloadInfo.chapterId);
        final String decryptionFilePathName = PATH.getSerializedEpubChapPathName(downloadInfo.bookId, downloadInfo.chapterId);
        final String chapterListFile = PATH.getChapListPathName_New(downloadInfo.bookId);
        boolean preInvited = false;
        if (!offline) {
            // When the book is absent, preInvited is set, and that suppresses the separate header,
            // resource and chapter list downloads below.
            if (SerializedEpubHelper.isBookAbsent(downloadInfo.bookName, downloadInfo.bookId)) {
                preInvited = true;
                ++pendingCount;
                // An empty zipUrl falls back to the zip endpoint with the book id appended.
                if (TextUtils.isEmpty(downloadInfo.zipUrl)) {
                    String url = URL.URL_EPUB_ZIP_DOWNLOAD + downloadInfo.bookId;
                    addFileDownload(URL.appendURLParam(url), preResPath);
                } else {
                    addFileDownload(downloadInfo.zipUrl, preResPath);
                }
            }
        }
        if (!preInvited) {
            // This header check also runs offline, so an offline task can still queue one network
            // download.
            if (!FILE.isExist(bookPath)) {
                ++pendingCount;
                String url = URL.URL_EPUB_HEADER_DOWNLOAD + downloadInfo.bookId;
                addFileDownload(URL.appendURLParam(url), bookPath);
            }
        }

        if (!offline) {
            if (!SerializedEpubHelper.hasResourceFiles(downloadInfo.bookId) && !preInvited) {
                //没有资源文件，需要下载资源文件
                ++pendingCount;
                String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + downloadInfo.bookId;
                addFileDownload(URL.appendURLParam(url), pubResPath);
            }
        }
        if (!offline) {
            if (!preInvited && !SerializedEpubHelper.isChapListExist(downloadInfo.bookId)) {
                ++pendingCount;
                // Chapter list request for this book id, saved to the new-style chapter list path.
                String url = "https://api.example/zybook/u/p/api.php?Act=getChapterListVersion&dt=xml&bid=" + downloadInfo.bookId + "&sid=1&vs=0";
                addFileDownload(URL.appendURLParam(url), chapterListFile);
            }
        }
        if (!finishNotify) {
            // The chapter is fetched again if either its encrypted or its decrypted copy is
            // missing; with finishNotify set, this step is left to notifyCancelled.
            if (!offline && (!FILE.isExist(encryptionFilePathName) || !FILE.isExist(decryptionFilePathName))) {
                ++pendingCount;
                addChapterDownload();
            }
        }
    }

    public ChapDownloadTask(boolean offline, BookCatalog catalog, DownloadInfo downloadInfo) {
        this.offline = offline;
        this.catalog = catalog;
        this.downloadInfo = downloadInfo;
        // bookName is normalized in place on the passed DownloadInfo before the paths are derived
        // from it.
        this.downloadInfo.bookName = PATH.getRealSerializedepubBookName(this.downloadInfo.bookName);
        bookPath = PATH.getSerializedEpubBookDir(this.downloadInfo.bookId) + this.downloadInfo.bookName;
        pubResPath = PATH.getSerializedEpubResPathName(this.downloadInfo.bookId, 0);
        preResPath = PATH.getSerializedEpubPreResPathName(this.downloadInfo.bookId);
    }

    @Override
    public ChapDownloadTask clone() throws CloneNotSupportedException {
        // The copy is rebuilt from the same offline flag, catalog and DownloadInfo object;
        // finishNotify and any children are not carried over.
        ChapDownloadTask task = new ChapDownloadTask(offline, catalog, downloadInfo);
        return task;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setFinishNotify(boolean finishNotify) {
        this.finishNotify = finishNotify;
    }

    @Override
    public void markCancelled() {
        super.markCancelled();
        if (subTasks == null) {
            return;
        }
        // Each child is cancelled and logged with its list position before the list and the
        // counter are reset.
        for (ReadOrderTask task : subTasks) {
            if (task != null) {
                LOG.e("cancel ChapDownload child ," + "index=" + subTasks.indexOf(task) + ", name=" +
                        task.getClass().getSimpleName());
                task.markCancelled();
            }
        }
        clearChildren();
    }

    @Override
    public void markRunning() {
        super.markRunning();
        prepareDownloads();
        // With nothing missing, the task completes at once through notifyCancelled.
        if (subTasks == null || subTasks.isEmpty()) {
            notifyCancelled();
        } else {
            // Network type -1 fails the whole task before any child starts, even though the
            // children are already queued and counted.
            if (Device.getNetType() == -1) {
                reportFailure("HTTP.NET_TYPE_INVALID");
                return;
            }
            for (ReadOrderTask task : subTasks) {
                task.markRunning();
            }
        }
    }

    @Override
    protected void notifyCancelled() {
        super.notifyCancelled();
        // With finishNotify, the DRM record request runs only after all file children finish. It
        // runs as a background task that sends message 90073 with the chapter id on success, or
        // 90072 with the book and chapter id on failure.
        if (finishNotify) {
            DrmTokenTask downloadRecordTask = new DrmTokenTask(downloadInfo, false);
            downloadRecordTask.addObserver(new TaskObserver() {
                @Override
                public void update(TaskObservable observable, boolean success, Object arg) {
                    if (success) {
                        APP.sendMessage(90073,
                                downloadInfo.chapterId);
                    } else {
                        APP.sendMessage(90072,
                                downloadInfo.bookId, downloadInfo.chapterId);
                    }
                }
            });
            ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(downloadRecordTask);
        }
    }

    @Override
    public void markDone() {
        super.markDone();
        if (subTasks == null) {
            return;
        }
        for (ReadOrderTask task : subTasks) {
            if (task != null) {
                // Children are marked done as well, then the list and the counter are cleared.
                task.markDone();
            }
        }
        clearChildren();
    }

    @Override
    public void resume() {
        super.resume();
        // Old children are dropped, and markRunning rebuilds the list from current file checks, so
        // files finished earlier are not fetched again.
        clearChildren();
        markRunning();
    }

    @Override
    protected int getBookId() {
        return downloadInfo.bookId;
    }

    @Override
    public String getTaskKey() {
        // The key combines book and chapter id; for example, book 12 and chapter 3 give
        // ChapDownloadTask_12_3.
        return "ChapDownloadTask_" + downloadInfo.bookId + "_" + downloadInfo.chapterId;
    }
}
