/*
 * Coordinates the local-file index screen: it starts a background scan for book files, inserts
 * group header rows into sorted results, and imports, deletes, matches or renames indexed entries.
 * The bulk operations change the caller's FileIndexItem objects on worker threads and report
 * through ImportCallback, DeleteCallback or OnFileUpdatedListener, so those callbacks arrive off
 * the calling thread. The single shared instance holds two volatile flags, mImporting and
 * mDeleting, which the import and delete loops check so that another thread can stop them part
 * way. Deletion takes two steps: showDeleteDialog posts the prompt, and only its event listener
 * calls deleteFiles.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.filelocal.LocalFileHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.bookfile.BookshelfImporter;
import app.bookfile.ExtensionFileFilter;
import app.bookfile.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FileIndexManager {

    /**
     * Created lazily by getInstance; the private constructor means that instance is the only one
     * handed out.
     */
    private static FileIndexManager sInstance;
    /**
     * Checked by the deleteFiles loop before each item. deleteFiles sets it to true when it
     * starts, and the delete dialog's type-1 event clears it, which stops the remaining deletions.
     */
    public volatile boolean mDeleting = false;
    /**
     * Checked by the import loop before each item; setting it to false stops importFiles after the
     * current item.
     */
    public volatile boolean mImporting = false;

    private FileIndexManager() {
    }

    public void release() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the class lock once the instance
     * exists, and the second test inside the lock stops two racing callers from each creating one.
     */
    public static FileIndexManager getInstance() {
        if (sInstance == null) {
            synchronized (FileIndexManager.class) {
                if (sInstance == null) {
                    sInstance = new FileIndexManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * isImportAll true:导入所有 false:导入选中的
     */
    public void importFiles(final ArrayList<FileIndexItem> items, final ImportCallback callback, final boolean isImportAll,
                            final boolean autoAuthor) {

        // Null or empty input returns without starting a thread, so neither callback fires.
        if (items == null || items.size() <= 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                LOG.I("LOG", "---------Thread Local File Add 2 Shelf---------------");
                mImporting = true;
                if (callback != null) {
                    callback.onImportStart();
                }

                ArrayList<FileIndexItem> results = new ArrayList<FileIndexItem>();
                int count = 0;
                // The whole batch runs inside one database transaction while holding the DBAdapter
                // instance's monitor, so other code synchronizing on that adapter waits until the
                // import finishes.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    try {
                        BookshelfImporter bookImport = new BookshelfImporter();
                        int size = items.size();
                        // In import-all mode every item is attempted whatever its mSelect;
                        // otherwise only selected items are. A successful import clears mSelect
                        // and sets mIsImport on the caller's own item, and count always equals
                        // results.size().
                        for (int i = 0; i < size && mImporting; i++) {
                            FileIndexItem item = items.get(i);
                            if (isImportAll) {
                                if (bookImport.importIndexBook(item, true, autoAuthor)) {
                                    item.mSelect = false;
                                    item.mIsImport = true;
                                    count++;
                                    results.add(item);
                                }
                            } else {
                                if (item.mSelect && bookImport.importIndexBook(item, false, autoAuthor)) {
                                    item.mSelect = false;
                                    item.mIsImport = true;
                                    count++;
                                    results.add(item);
                                }
                            }
                        }
                        LOG.I("LOG", "---------Thread Local File Add 2 Shelf-  end --" + (System.currentTimeMillis() - startTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after an exception: it marks the transaction successful, so
                        // books imported before the failure are kept, ends the transaction, and
                        // then passes only the items that succeeded to the callback.
                        DBAdapter.getInstance().setTransactionSuccessful();
                        DBAdapter.getInstance().endTransaction();

                        if (callback != null) {
                            callback.onImportDone(results, count);
                        }
                    }
                }
            }
        }).start();
    }

    public interface ImportCallback {
        public void onImportStart();

        public void onImportDone(ArrayList<FileIndexItem> importIndexItems, int count);
    }

    public interface DeleteCallback {
        public void onDeleteStart();

        public void onDeleteDone(ArrayList<FileIndexItem> deleteItems, int count);
    }

    /**
     * Expects items already sorted by pinyin. Each item's mTitle becomes the upper-cased first
     * letter of mPY, or '#' when mPY is empty or starts outside A-Z, and a header item (mUIType 1)
     * is inserted before each run of equal titles. Example: pinyin "an", "bo", "bi", "9x" gives
     * [A, an, B, bo, bi, #, 9x]. Returns the same list, or null for null or empty input.
     */
    public ArrayList<FileIndexItem> addPinyinHeaders(ArrayList<FileIndexItem> items) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        try {
            FileIndexItem header = null;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                FileIndexItem item = items.get(i);
                //文件排序后，添加标题头
                char tmpChar = '#';
                if (!TextUtils.isEmpty(item.mPY)) {
                    tmpChar = Character.toUpperCase(item.mPY.charAt(0));
                    LOG.E("dalongTest", "tmpChar:" + tmpChar);
                    if (tmpChar < 'A' || tmpChar > 'Z') {
                        tmpChar = '#';
                    }
                }
                item.mTitle = tmpChar;
                // Inserting the header at i shifts the current item to i+1. Incrementing i and
                // size keeps the loop on the next unprocessed item and inside the grown list.
                if (header == null || tmpChar != header.mTitle) {
                    header = new FileIndexItem();
                    header.mTitle = item.mTitle;
                    header.mUIType = 1;
                    items.add(i, header);
                    i++;
                    size++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Same grouping as addPinyinHeaders, but titles come from LocalFileHelper.getTimeTitle for
     * each item's mCreateTime, checked against boundaries fetched once. The loop rereads
     * items.size(), so only i needs adjusting after an insert.
     */
    public void addTimeHeaders(ArrayList<FileIndexItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        try {
            long[] times = LocalFileHelper.getTimeBoundaries();
            FileIndexItem header = null;
            for (int i = 0; i < items.size(); i++) {
                FileIndexItem item = items.get(i);
                item.mTitle = LocalFileHelper.getTimeTitle(times, item.mCreateTime);

                if (header == null || item.mTitle != header.mTitle) {
                    header = new FileIndexItem();
                    header.mTitle = item.mTitle;
                    header.mUIType = 1;
                    items.add(i, header);
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the caller's suffixes only for a wifi scan with a non-null list, and the text-book
     * extension list otherwise. Does nothing while a scan is flagged as running. Results arrive
     * through LocalFileScanner's static listener, not from this method.
     */
    public void startScan(boolean wifi, String[] allowSuffixes) {
        final String[] paths = LocalFileHelper.getScanPaths();
        String suffixes[];
        if (wifi && allowSuffixes != null) {
            suffixes = allowSuffixes;
        } else {
            suffixes = ExtensionFileFilter.TEXT_BOOK_EXTENSIONS;
        }
        if (!LocalFileScanner.sScanning) {
            Thread thread = new Thread(new LocalFileScanner(paths, suffixes, wifi));
            thread.setName("Thread_Index_create");
            thread.start();
        }
    }

    /**
     * Reports through onDeleteDone the index items whose mFilePath equals the full path of a
     * FileItem that is neither a label nor a directory, taking the first match for each file.
     * count is how many of those items are selected. If either list is empty it returns without
     * calling back. The work runs on a second thread started from the first.
     */
    public void matchImportedItems(final ArrayList<FileIndexItem> items, final ArrayList<FileItem> fileItems,
                                   final DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileItems == null || fileItems.size() == 0) {
                    return;
                }

                if (items == null || items.size() == 0) {
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        ArrayList<FileIndexItem> results = new ArrayList<FileIndexItem>();
                        for (FileItem fileItem : fileItems) {
                            if (fileItem.isLabel() || fileItem.isDirectory()) {
                                continue;
                            }
                            for (FileIndexItem item : items) {
                                if (item.mFilePath.equals(fileItem.getFullPath())) {
                                    results.add(item);
                                    if (item.mSelect) {
                                        count++;
                                    }
                                    break;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onDeleteDone(results, count);
                        }
                    }
                }).start();
            }
        }).start();
    }

    /**
     * 展示删除提示对话框
     *
     * @param delAll   true删除所有，false只删除选中的
     */
    public void showDeleteDialog(final Activity context, final ArrayList<FileIndexItem> items, final DeleteCallback callback,
                                 final boolean delAll) {

        // An empty list shows nothing and registers no listener.
        if (items == null || items.size() == 0) {
            return;
        }
        String t1 = APP.getString(R.string.remove_book);
        String t2 = APP.getString(R.string.file_delete);
        ActivityBase activity = (ActivityBase) context;
        // Event type 11 starts the deletion with the captured list and mode, type 1 clears
        // mDeleting, and other types are ignored.
        activity.setDialogEventListener(new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object obj) {
                switch (type) {
                    case 1:
                        mDeleting = false;
                        break;
                    case 11:
                        deleteFiles(items, callback, delAll);
                        break;
                }
            }
        }, null);

        // The two prompt strings go to the activity's handler as msg.obj, with what set to 3100;
        // the activity builds the dialog itself.
        String[] items2 = new String[]{t1, t2};
        Message msg = activity.getHandler().obtainMessage();
        msg.what = 3100;
        msg.obj = items2;
        activity.getHandler().sendMessage(msg);
    }

    /**
     * Deletes each file first and removes its database book row only if the file delete returned
     * true, so a failed delete leaves both in place. With delAll every item is tried, but count
     * counts only the selected ones among those deleted. Otherwise only selected items are tried
     * and count equals results.size(). The loop stops early once mDeleting turns false.
     */
    private void deleteFiles(final ArrayList<FileIndexItem> items, final DeleteCallback callback, final boolean delAll) {
        if (items == null || items.size() <= 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                mDeleting = true;

                if (callback != null) {
                    callback.onDeleteStart();
                }
                ArrayList<FileIndexItem> results = new ArrayList<FileIndexItem>();
                int count = 0;
                try {
                    FileUtils fileUtils = new FileUtils();
                    DBAdapter db = DBAdapter.getInstance();
                    for (int i = 0; i < items.size() && mDeleting; i++) {
                        FileIndexItem item = items.get(i);
                        if (delAll) {
                            if (fileUtils.delete(new File(item.mFilePath))) {
                                db.deleteBook(item.mFilePath);
                                results.add(item);
                                if (item.mSelect) {
                                    count++;
                                }
                            }
                        } else {
                            if (item.mSelect && fileUtils.delete(new File(item.mFilePath))) {
                                db.deleteBook(item.mFilePath);
                                count++;
                                results.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Fires even after an exception, with the items deleted up to that point.
                    if (callback != null) {
                        callback.onDeleteDone(results, count);
                    }
                }
            }
        }).start();
    }

    /**
     * 重命名对话框，重命名成功后回调listener
     */
    public void showRenameDialog(Context context, FileIndexItem fileItem, OnFileUpdatedListener ooListener) {
        if (fileItem == null) {
            return;
        }
        // The directory name and the name without its postfix seed the dialog, and mFilePath is
        // passed as the dialog's file path.
        String path = fileItem.getDirName();
        String fileName = fileItem.mFilePath;
        String pure = FILE.getNameNoPostfix(fileName);

        final OnFileUpdatedListener listener = ooListener;
        final FileIndexItem item = fileItem;
        // The dialog shows itself from its constructor. A successful rename passes the new path on
        // together with the original item, which this method does not change.
        new FileRenameDialog(context, fileName, path, pure, new FileRenameDialog.OnRenamedListener() {
            @Override
            public void onRenamed(String newPath) {
                if (listener != null) {
                    listener.onFileUpdated(item, newPath);
                }
            }
        });
    }

    /**
     * Finds the first item whose mFilePath equals filePath, points it at newPath through
     * updateFile, notifies the listener from the worker thread and stops. If nothing matches, no
     * callback is made.
     */
    public void updateFileItem(final String filePath, final ArrayList<FileIndexItem> items, final String newPath,
                               final OnFileUpdatedListener listener) {

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileIndexItem item : items) {
                    if (!filePath.equals(item.mFilePath)) {
                        continue;
                    } else {
                        item.updateFile(new File(newPath));
                        if (listener != null) {
                            listener.onFileUpdated(item, newPath);
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    public interface OnFileUpdatedListener {
        public void onFileUpdated(FileIndexItem item, String newPath);
    }

}
