package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * The downloads of single files (fonts, skins, apks, plugins, book files), keyed by the path the
 * file is saved to. The records are kept in FileDownloadStore, so the lists survive a restart;
 * each change of a task is passed to DownloadEventHandler, which installs, applies and reports.
 */
public class FileDownloadManager extends DownloadManager {

    /** Books and albums that are downloaded for the shelf (from a push or a recommendation). */
    private static final int TYPE_BOOK = 9;

    private static volatile FileDownloadManager instance;

    private final FileDownloadStore store;
    private final FileDownloadStatusListener listener;
    /** The paths of the tasks, in the order they were added. */
    private final LinkedHashSet<String> keys = new LinkedHashSet<>();

    private FileDownloadManager() {
        init();
        store = new FileDownloadStore();
        LinkedHashMap<String, FileDownload> saved = new LinkedHashMap<>();
        store.loadAll(saved);
        for (FileDownload download : saved.values()) {
            // A task that was running when the app ended goes on only when asked again.
            if (download.mDownloadInfo.downloadStatus == Download.STATUS_RUN
                    || download.mDownloadInfo.downloadStatus == Download.STATUS_WAIT) {
                download.mDownloadInfo.downloadStatus = Download.STATUS_PAUSE;
            }
            if (super.add(download)) {
                keys.add(download.mDownloadInfo.filePathName);
            }
        }
        listener = new DownloadEventHandler();
    }

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    /** The path that stands for an album (type 26 or 27) on the shelf; nothing is saved there. */
    public static String getFilePath(int type, String bookId) {
        return PATH.getBookDir() + "album_" + type + "_" + bookId;
    }

    /**
     * Adds the file, or gives the task already known for its path. The record is saved; the
     * download starts only through start.
     */
    public synchronized FileDownload add(FileDownloadInfor info) {
        if (info == null || info.mDownload_INFO == null || TextUtils.isEmpty(info.getFilePath())) {
            return null;
        }
        FileDownload task = getTask(info.getFilePath());
        if (task != null) {
            return task;
        }
        task = new FileDownload(info);
        if (!super.add(task)) {
            return null;
        }
        keys.add(info.getFilePath());
        store.saveIfChanged(task);
        return task;
    }

    /** Adds the file with the given status, e.g. 4 for a file that is already there. */
    public synchronized FileDownload add(FileDownloadInfor info, int status) {
        if (info != null && info.mDownload_INFO != null) {
            info.mDownload_INFO.downloadStatus = status;
        }
        return add(info);
    }

    public FileDownload getTask(String filePath) {
        Download download = getDownload(filePath);
        return download instanceof FileDownload ? (FileDownload) download : null;
    }

    public FileDownloadInfor getProperty(String filePath) {
        FileDownload task = getTask(filePath);
        return task == null ? null : task.mFileProperty;
    }

    @Override
    public void start(String filePath) {
        FileDownload task = getTask(filePath);
        if (task == null) {
            return;
        }
        task.mFileProperty.mStartDownloadTime = System.currentTimeMillis();
        task.start();
        store.saveIfChanged(task);
    }

    @Override
    public void pause(String filePath) {
        super.pause(filePath);
        saveTask(filePath);
    }

    /** Pauses a running or waiting download, starts a paused, new (0) or failed (-1) one. */
    public void changeStatus(String filePath) {
        FileDownload task = getTask(filePath);
        if (task != null && (task.mDownloadInfo.downloadStatus == Download.STATUS_STOP
                || task.mDownloadInfo.downloadStatus == Download.STATUS_ERROR)) {
            start(filePath);
            return;
        }
        toggleStatus(filePath);
        saveTask(filePath);
    }

    public void saveTask(String filePath) {
        FileDownload task = getTask(filePath);
        if (task != null) {
            store.saveIfChanged(task);
        }
    }

    public void cancel(String filePath) {
        cancel(filePath, false, true);
    }

    public void cancel(String filePath, boolean deleteFile) {
        cancel(filePath, deleteFile, true);
    }

    /**
     * Stops the download and forgets it.
     *
     * @param deleteFile the saved file and the partial file are deleted too
     * @param notify     the change is passed on as a cancel
     */
    public void cancel(String filePath, boolean deleteFile, boolean notify) {
        FileDownload task = getTask(filePath);
        super.cancel(filePath);
        synchronized (this) {
            keys.remove(filePath);
        }
        store.delete(filePath);
        if (deleteFile && !TextUtils.isEmpty(filePath)) {
            FILE.deleteFileSafe(filePath);
            FILE.deleteFileSafe(DOWNLOAD_INFO.createTmpPathName(filePath));
        }
        if (task != null && notify) {
            listener.onDownloadStatusChanged(task.mFileProperty, FileDownloadStatusListener.ACTION_CANCELLED);
        }
    }

    /** Forgets the download, leaving its files; a running one is stopped. */
    public void removeTask(String filePath) {
        FileDownload task = getTask(filePath);
        remove(filePath);
        synchronized (this) {
            keys.remove(filePath);
        }
        store.delete(filePath);
        if (task != null && task.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
            task.cancelDownload();
        }
    }

    /** The files of a type, the latest started first. */
    public ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        return collect(type, null);
    }

    /** The files of a type that the app downloads by itself. */
    public ArrayList<FileDownloadInfor> getFileAutoDownloadPropertys(int type) {
        return collect(type, Boolean.TRUE);
    }

    /** The files of a type that the user asked for. */
    public ArrayList<FileDownloadInfor> getFileNoneAutoDownloadPropertys(int type) {
        return collect(type, Boolean.FALSE);
    }

    private synchronized ArrayList<FileDownloadInfor> collect(int type, Boolean auto) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : tasks()) {
            FileDownloadInfor info = task.mFileProperty;
            if (info.mType == type && (auto == null || info.mAutoDownload == auto)) {
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<FileDownloadInfor>() {
            @Override
            public int compare(FileDownloadInfor a, FileDownloadInfor b) {
                return Long.compare(b.mStartDownloadTime, a.mStartDownloadTime);
            }
        });
        return list;
    }

    /** The downloaded font of the type that the reader uses now, or null. */
    public FileDownloadInfor getCurrentFontInfo(int type) {
        String family = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        if (TextUtils.isEmpty(family)) {
            return null;
        }
        for (FileDownloadInfor info : getFilePropertys(type)) {
            if (family.equals(info.mShowName) || family.equals(info.mFileName)) {
                return info;
            }
        }
        return null;
    }

    /** Forgets the book downloads whose finished file is gone. */
    public void checkBookAndDeleteRecord() {
        for (FileDownloadInfor info : collect(TYPE_BOOK, null)) {
            if (info.mDownload_INFO.downloadStatus == Download.STATUS_FINISH && !FILE.isExist(info.getFilePath())) {
                removeTask(info.getFilePath());
            }
        }
    }

    /** Forgets the pending download that put an album on the shelf, once it is played or deleted. */
    public void removeRecommedDb(String filePath, int type, int bookId) {
        FileDownload task = getTask(filePath);
        if (task == null || task.mFileProperty.mType != TYPE_BOOK
                || !String.valueOf(bookId).equals(task.mFileProperty.mFileName)) {
            return;
        }
        cancel(filePath, false, false);
    }

    /** Forgets the pending shelf download of a book that is deleted from the shelf. */
    public void removeRecommedData(BookShelfBook book) {
        if (book == null || TextUtils.isEmpty(book.filePath)) {
            return;
        }
        FileDownload task = getTask(book.filePath);
        if (task != null && task.mFileProperty.mType == TYPE_BOOK) {
            cancel(book.filePath, false, false);
        }
    }

    private synchronized ArrayList<FileDownload> tasks() {
        ArrayList<FileDownload> list = new ArrayList<>();
        for (String key : keys) {
            FileDownload task = getTask(key);
            if (task != null) {
                list.add(task);
            }
        }
        return list;
    }

    void onTaskProgress(FileDownload task) {
        store.saveIfChanged(task);
    }

    void onTaskChanged(FileDownload task, int status) {
        store.saveIfChanged(task);
        listener.onDownloadStatusChanged(task.mFileProperty, status);
        if (status != FileDownloadStatusListener.ACTION_STARTED) {
            startNextWaiting();
        }
    }
}
