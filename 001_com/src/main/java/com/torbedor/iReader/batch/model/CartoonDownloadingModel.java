package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comic chapters of the batch download (CartoonDownloadManager) that are not finished.
 */
public class CartoonDownloadingModel extends DownloadingModel<CartoonPaint> {

    @SuppressWarnings("unchecked")
    public CartoonDownloadingModel(IDownloadingListener listener) {
        super(listener);
    }

    @Override
    public void loadDownloadingList() {
        // The list is built only once the manager's load has finished, so it reflects the loaded
        // tasks; the unread count is always 0.
        CartoonDownloadManager.getInstance().load(new Runnable() {
            @Override
            public void run() {
                listener.onLoadDownloadingList(buildList(), 0);
            }
        });
    }

    private List<CartoonPaint> buildList() {
        // Paint lists by book id, so each book's list is read once rather than once per task. A
        // null read is stored too, and containsKey keeps it from being read again.
        Map<String, ParserPaints> lists = new HashMap<>();
        List<CartoonPaint> result = new ArrayList<>();
        for (CartoonPaintTasker tasker : CartoonDownloadManager.getInstance().getTaskList()) {
            if (!lists.containsKey(tasker.bookId)) {
                lists.put(tasker.bookId, CartoonDetailModel.readPaints(tasker.bookId));
            }
            ParserPaints paints = lists.get(tasker.bookId);
            // Falls back to the paint id when the book's list is missing or lacks this paint.
            String name = String.valueOf(tasker.paintId);
            if (paints != null) {
                for (CartoonPaint paint : paints.getPaints()) {
                    if (paint.mPaintId == tasker.paintId) {
                        name = paint.mPaintName;
                        break;
                    }
                }
            }
            CartoonPaint entry = new CartoonPaint(tasker.bookId, tasker.paintId, name, 0);
            DOWNLOAD_INFO info = tasker.getDownloadInfo();
            // A task without download info is shown as waiting (3).
            entry.downloadStatus = info == null ? 3 : info.downloadStatus;
            result.add(entry);
        }
        return result;
    }

    @Override
    public boolean isNoRunningTasks() {
        for (CartoonPaintTasker tasker : CartoonDownloadManager.getInstance().getTaskList()) {
            DOWNLOAD_INFO info = tasker.getDownloadInfo();
            // Running (1) or waiting (3) counts as busy; a task without download info never does.
            if (info != null && (info.downloadStatus == 1 || info.downloadStatus == 3)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getNoneFinishTaskCount() {
        return CartoonDownloadManager.getInstance().getTaskList().size();
    }

    @Override
    public void stopDownload(DownloadData data) {
        // Stop and restart both toggle the task, so the caller must choose by the entry's current
        // state. Stopping a paused task would resume it.
        CartoonDownloadManager.getInstance().toggleTask(data.getBookId(), data.getChapterId());
    }

    @Override
    public void restartDownload(DownloadData data) {
        CartoonDownloadManager.getInstance().toggleTask(data.getBookId(), data.getChapterId());
    }

    /** A comic chapter is bought on the reader's fee page: the download is taken up again. */
    @Override
    public void loadFee(DownloadData data) {
        restartDownload(data);
    }

    @Override
    public void onClearDownload(DownloadData data) {
        CartoonDownloadManager.getInstance().cancelTask(data.getBookId(), data.getChapterId());
    }

    @Override
    public void clearAllRunningTasks() {
        // Distinct book ids, in the order their tasks appear.
        List<String> books = new ArrayList<>();
        for (CartoonPaintTasker tasker : CartoonDownloadManager.getInstance().getTaskList()) {
            if (!books.contains(tasker.bookId)) {
                books.add(tasker.bookId);
            }
        }
        for (String bookId : books) {
            // The book's downloads are cancelled before its data is deleted. The listener hears
            // once, after every book is done.
            CartoonDownloadManager.getInstance().cancelDownload(bookId);
            CartoonDownloadHelper.getInstance().deleteCartoonData(bookId);
        }
        listener.onAllFilesDeleted();
    }

    @Override
    public void onPauseAllTasks() {
        CartoonDownloadManager.getInstance().pauseAll();
    }

    @Override
    public void onStartAllTasks() {
        CartoonDownloadManager.getInstance().reloadTasks();
    }

    /** No download is left: the records on the device go too. */
    public void saveEmptyTaskListToFile() {
        for (String bookId : CartoonDownloadHelper.getInstance().listRecordedBooks()) {
            // Only books with no task still downloading lose their records.
            if (CartoonDownloadManager.getInstance().getDownloadingCount(bookId) == 0) {
                CartoonDownloadHelper.getInstance().deleteCartoonData(bookId);
            }
        }
    }
}
