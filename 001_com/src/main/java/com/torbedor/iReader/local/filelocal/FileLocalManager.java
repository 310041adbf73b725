/*
 * Handles the local-file screen's work: importing, deleting and renaming book files, matching
 * files against an index, grouping a sorted list under letter headers, opening a file, and showing
 * confirm dialogs. Import, delete, index matching, rename and scanning each run on a new thread
 * and report through the listener interfaces at the bottom, so those callbacks arrive off the UI
 * thread. The public importing and deleting flags are shared with callers: each worker sets its
 * flag to true when it starts and loops only while the flag stays true, so clearing it from
 * outside stops the batch early. Dialogs are shown by registering an event listener on an
 * ActivityBase and then posting a message to its handler, where event 11 carries the confirm
 * action.
 */
package com.torbedor.iReader.local.filelocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.local.fileindex.FileRenameDialog;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.bookfile.BookshelfImporter;
import app.bookfile.ExtensionFileFilter;
import app.bookfile.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FileLocalManager {
    private static FileLocalManager sInstance;
    /**
     * Stop switches for the running batches; they are volatile so a value written on the UI thread
     * is seen by the worker loop on its next check.
     */
    public volatile boolean deleting = false;
    public volatile boolean importing = false;

    private FileLocalManager() {
    }

    /**
     * Creates the single shared instance lazily with a double check, the inner check inside the
     * lock on FileIndexManager.class.
     */
    public static FileLocalManager getInstance() {
        if (sInstance == null) {
            synchronized (FileIndexManager.class) {
                if (sInstance == null) {
                    sInstance = new FileLocalManager();
                }
            }
        }
        return sInstance;
    }

    public void importBooks(final ArrayList<FileItem> files, final ImportListener listener, final boolean importAll, final boolean showNotify) {
        // A null or empty list does nothing at all: no thread is started and neither onImportStart
        // nor onImported is called.
        if (files != null && files.size() > 0) {
            // 批量导入书籍
            new Thread(new Runnable() {

                @Override
                public void run() {
                    importing = true;
                    if (listener != null) {
                        listener.onImportStart();
                    }

                    ArrayList<FileItem> list = new ArrayList<FileItem>();
                    int count = 0;
                    try {
                        BookshelfImporter bi = new BookshelfImporter();
                        // Stops as soon as another thread sets importing to false, leaving the
                        // remaining files untouched.
                        for (int i = 0, size = files.size(); i < size
                                && FileLocalManager.this.importing; i++) {
                            // importAll imports every item and passes true to importBook;
                            // otherwise only mSelected items are tried, with false. A success
                            // clears the selection and marks the item imported.
                            if (importAll) {
                                //导入所有
                                if (bi.importBook(files.get(i), true,
                                        showNotify)) {
                                    // 导入成功
                                    files.get(i).mSelected = false;
                                    files.get(i).mImport = true;
                                    list.add(files.get(i));
                                    count++;
                                }
                            } else {
                                if (files.get(i).mSelected) {
                                    // 导入选中
                                    if (bi.importBook(files.get(i),
                                            false, showNotify)) {
                                        // 导入成功
                                        files.get(i).mSelected = false;
                                        files.get(i).mImport = true;
                                        list.add(files.get(i));
                                        count++;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after an exception, so the listener always gets the items
                        // imported so far; count always equals list.size().
                        if (listener != null) {
                            listener.onImported(list, count);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Inserts a header item (mUIType 1) before each run of items sharing a title and returns the
     * same list, changed in place. Equal titles must already be next to each other; for mPY values
     * apple, Banana, berry it yields [A, apple, B, Banana, berry]. Null or empty input returns
     * null.
     */
    public ArrayList<FileItem> groupByTitle(ArrayList<FileItem> files) {
        if (files != null && files.size() > 0) {
            try {
                FileItem last = null;
                for (int i = 0; i < files.size(); i++) {
                    FileItem item = files.get(i);
                    if (item.isDirectory()) {
                        item.mTitle = APP.getString(R.string.dir);
                    } else {
                        // 取首字母分组
                        char index_char = '#';
                        // Only an ASCII letter as the first character of mPY becomes the title;
                        // digits, symbols, other scripts and an empty mPY all fall under '#'.
                        if (!TextUtils.isEmpty(item.mPY)) {
                            char first = Character.toUpperCase(item.mPY.charAt(0));
                            if (first >= 'A' && first <= 'Z') {
                                index_char = first;
                            }
                        }
                        item.mTitle = String.valueOf(index_char);
                    }
                    if (last == null || !item.mTitle.equals(last.mTitle)) {
                        // 插入一个title
                        last = new FileItem();
                        last.mTitle = item.mTitle;
                        last.mUIType = 1;
                        // The header takes index i and the current item moves to i + 1; the extra
                        // i++ steps past it so the loop's own increment goes on to the next real
                        // item.
                        files.add(i, last);// 向后移动一项
                        i++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return files;
        }
        return null;
    }


    /**
     * Does nothing unless the activity is an ActivityBase, since the dialog is driven through its
     * handler.
     */
    public void showInstallPdfPluginDialog(final Activity activity) {

        String title = APP.getString(R.string.tanks_tip_confirm_download_pdf);
        String button1_str = APP.getString(R.string.install_pdf_plugin);

        if (activity instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) activity;

            activityBase.setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int messageID, Object msg) {
                    switch (messageID) {
                        case 11:
                            // 确定安装插件
                            String path = FileDownloadConfig.getDownloadFullPath("pluginwebdiff_pdf");
                            String[] installPlugins = {path};
                            Plugin.startPlugin(APP.getCurrActivity(), installPlugins);
                            break;
                        default:
                            break;
                    }
                }
            }, null);

            // The button text comes first and the title second here, the opposite order to the
            // 3100 dialogs below.
            String[] itemStrs = {button1_str, title};
            Message msg = activityBase.getHandler().obtainMessage();
            msg.what = 3103;
            msg.obj = itemStrs;
            msg.arg1 = R.array.alert_btn_d;
            activityBase.getHandler().sendMessage(msg);
        }
    }

    // 找出在索引中存在的文件
    public void findIndexedFiles(final ArrayList<FileItem> files, final ArrayList<FileIndexItem> indexes,
                                 final DeleteListener listener) {
        // Both lists must be non-empty; otherwise no thread starts and the listener is never
        // called.
        if (files != null && files.size() != 0
                && indexes != null && indexes.size() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileItem> list = new ArrayList<FileItem>();
                    int count = 0; //被选中的数量
                    // Labels and directories are skipped; a file matches when its full path equals
                    // an index entry's mFilePath exactly, and the first match ends the inner
                    // search.
                    for (FileItem file : files) {
                        if (file.isLabel() || file.isDirectory()) {
                            continue;
                        }
                        for (FileIndexItem index : indexes) {
                            if (index.mFilePath.equals(file.getFullPath())) {
                                list.add(file);
                                if (file.mSelected) {
                                    count++;
                                }
                                break;
                            }
                        }
                    }
                    // Results go through onDeleted even though nothing is deleted: the list holds
                    // every matched file and count only the matched ones that are selected.
                    if (listener != null) {
                        listener.onDeleted(list, count);
                    }
                }
            }).start();
        }
    }

    // 删除文件
    public void deleteFiles(final ArrayList<FileItem> files, final DeleteListener listener,final boolean all) {
        // No null check: a null list throws inside the try, so onDeleted still runs from the
        // finally block with an empty list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleting = true;
                if (listener != null) {
                    listener.onDeleteStart();
                }

                ArrayList<FileItem> list = new ArrayList<FileItem>();
                int count = 0;
                try {
                    FileUtils fu = new FileUtils();
                    DBAdapter dbAdp = DBAdapter.getInstance();
                    for (int i = 0; i < files.size() && FileLocalManager.this.deleting; i++) {
                        FileItem fi = files.get(i);
                        // With all set, every item is deleted but count covers only the selected
                        // ones; without it, only selected items are deleted, so count equals the
                        // list size.
                        if(all){
                            // The database record is removed only when the file itself was
                            // deleted, so a failed delete keeps both the file and its shelf entry.
                            if (fu.delete(new File(fi.getFullPath()))) {
                                // 删除数据库记录
                                dbAdp.deleteBook(fi.getFullPath());
                                list.add(fi);
                                if(fi.mSelected){
                                    count++;
                                }
                            }
                        }else{
                            if (fi.mSelected) {
                                if (fu.delete(new File(fi.getFullPath()))) {
                                    // 删除数据库记录
                                    dbAdp.deleteBook(fi.getFullPath());
                                    list.add(fi);
                                    count++;
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Called even after an exception, reporting the files removed before it.
                    if (listener != null) {
                        listener.onDeleted(list, count);

                    }
                }
            }
        }).start();
    }

    // 删除文件确认
    public void confirmDelete(final Activity activity, final ArrayList<FileItem> files, final DeleteListener listener,final boolean all) {
        // An empty or null list shows no dialog; the activity is cast to ActivityBase without a
        // type check.
        if (files != null && files.size() != 0) {
            String title = APP.getString(R.string.remove_book);
            String buttonStr = APP.getString(R.string.file_delete);
            ActivityBase activityBase = (ActivityBase) activity;

            activityBase.setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int messageID, Object msg) {
                    switch (messageID) {
                        case 1:
                            break;
                        // Confirm starts the delete on its own thread; event 1 and any other id do
                        // nothing.
                        case 11:
                            // 确定删除
                            deleteFiles(files, listener,all);
                        default:
                            break;
                    }
                }
            }, null);

            String[] itemStrs = {title, buttonStr};
            Message msg = activityBase.getHandler().obtainMessage();
            msg.what = 3100;
            msg.obj = itemStrs;
            activityBase.getHandler().sendMessage(msg);
        }
    }

    // 设置文件路径
    public void confirmSetLocalDir(final Activity activity, final String path) {
        // An empty path shows no dialog.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String title = APP.getString(R.string.setting_common_dir);
        String buttonStr = APP.getString(R.string.local_file_dir);
        ActivityBase activityBase = (ActivityBase) activity;

        activityBase.setDialogEventListener(new IDefaultFooterListener() {

            @Override
            public void onEvent(int messageID, Object msg) {
                switch (messageID) {
                    case 1:
                        break;
                    // The path is stored under "localSettingPath" and a toast confirms it.
                    case 11:
                        // 确定设置路径
                        SPHelper.getInstance().setString("localSettingPath", path);
                        APP.showToast(R.string.file_tip_setting_path_ok);
                    default:
                        break;
                }
            }
        }, null);

        String[] itemStrs = {title, buttonStr};
        Message msg = activityBase.getHandler().obtainMessage();
        msg.what = 3100;
        msg.obj = itemStrs;
        activityBase.getHandler().sendMessage(msg);
    }

    /**
     * Tries the cartoon viewer first: an existing file is handed to CartoonUtil, and a missing
     * file is looked up in the database and, if CartoonUtil reports the book complete, opened at
     * its saved read position.
     */
    public void openFile(Activity activity, int position, String path, Class<? extends Activity> cls) {
        if (FILE.isExist(path)) {
            if (CartoonUtil.openLocalCartoonFile(path)) {
                return;
            }
        } else {// 本地不存在
            DBAdapter dbAdapter = DBAdapter.getInstance();
            BookItem bookItem = dbAdapter.queryBook(path);
            if (CartoonUtil.isBookComplete(bookItem)) {
                // The parsed read position gives the first two values passed to openCartoonDefault
                // after the book id.
                int[] position_chapter = CartoonUtil.parseReadPosition(bookItem.mReadPosition);
                CartoonUtil.openCartoonDefault(bookItem.mBookID, position_chapter[0], position_chapter[1]);
                return;
            }
        }

        // Reached when no cartoon path handled the file, including a missing file that is not a
        // complete cartoon; the activity is started only while it is still alive.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("FilePath", path);
            activity.startActivity(intent);

            int animId = R.anim.anim_none;
            // The same no-op animation is used for enter and exit.
            Util.overridePendingTransition(activity, animId, animId);
        }
    }

    /**
     * The dialog gets the full path, the containing directory and the current name; the listener
     * hears only the new name, together with the same FileItem.
     */
    public void resolveFileTitle(final Context context, final FileItem file, final FileSetListener listener) {
        if (file == null) {
            return;
        }
        String lastPath = file.getDirName();
        String fullpath = file.getFullPath();
        String title = file.getName();
        new FileRenameDialog(context, fullpath, lastPath, title,new FileRenameDialog.OnRenamedListener() {

            @Override
            public void onRenamed(String newName) {
                if (listener != null) {
                    listener.onFileSet(file, newName);
                }
            }
        });
    }

    /**
     * Calls onScanStart on the caller's thread before the worker thread starts, passing isRefresh
     * through as its flag; only text-book extensions are scanned.
     */
    public void scanDirectory(String folder, Handler handler, FileScanTask.ScanListener scanListener, boolean isRefresh) {

        if (scanListener != null) {
            scanListener.onScanStart(isRefresh);
        }
        String[] filterpath;
        filterpath = ExtensionFileFilter.TEXT_BOOK_EXTENSIONS;

        FileScanTask scanTask = new FileScanTask(folder, filterpath, scanListener);
        new Thread(scanTask).start();
    }

    /**
     * An empty old path or an empty list returns without starting a thread.
     */
    public void renameFile(final String lastPath, final ArrayList<FileItem> list, final String title, final FileSetListener listener) {
        if (TextUtils.isEmpty(lastPath)) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first item whose full path equals lastPath is changed; it gets a new
                // File built from title, and the listener is told on this worker thread.
                for (FileItem file : list) {
                    if (lastPath.equals(file.getFullPath())) {
                        file.setFile(new File(title), null);
                        if (listener != null) {
                            listener.onFileSet(file, title);
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * importBooks calls onImportStart and then onImported on its worker thread.
     */
    public interface ImportListener {
        public void onImportStart();

        public void onItemAdded(FileItem item);

        public void onImported(ArrayList<FileItem> items, int count);
    }

    /**
     * deleteFiles calls both methods on its worker thread; findIndexedFiles calls only onDeleted.
     */
    public interface DeleteListener {
        public void onDeleteStart();

        public void onDeleted(ArrayList<FileItem> items, int count);
    }

    public interface FileSetListener {
        public void onFileSet(FileItem item, String path);
    }
}
