/*
 * Scans one directory on a worker thread for files with the given extensions, reporting each match
 * to a ScanListener as it is found. It then sorts the list by the saved sort type, adds letter
 * headers when that type is 2, and marks every file whose path is already stored as a book in the
 * database. onScanFinished runs from a finally block, so it is called even when the scan found
 * nothing or failed, and the list it gets may be null.
 */
package com.torbedor.iReader.local.filelocal;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;

import app.bookfile.ExtensionFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileScanTask implements Runnable {
    public static final long BUFFER_SIZE = 1024 * 10;

    private String path;
    private String[] filters;
    private ScanListener listener;
    /**
     * Checked by the filter before and after the extension test; while it is true every remaining
     * entry is rejected.
     */
    private boolean cancelled = false;
    /**
     * Running number of importable items found in the current scan; it is reset at the start of
     * each scan and passed to onItemFound.
     */
    private int count;

    public interface ScanListener {
        void onScanStart(boolean cancelable);

        void onItemFound(FileItem item, int count);

        void onScanFinished(ArrayList<FileItem> items, boolean finished);
    }

    public FileScanTask(String path, String[] filters, ScanListener listener) {
        this.path = path;
        this.filters = filters;
        this.listener = listener;
    }

    private ArrayList<FileItem> scanFiles() {
        try {
            count = 0;
            File f = new File(path);
            // The list is built when the path is an existing directory, or whenever the path is
            // not "/".
            if (f.exists() && f.isDirectory() || !path.equals("/")) {
                final ArrayList<FileItem> files = new ArrayList<FileItem>();
                // Items are collected inside the filter callback as a side effect, so the returned
                // list is filled in listing order before sorting; the array listFiles returns is
                // not used.
                f.listFiles(new ExtensionFileFilter(filters, true) {

                    @Override
                    public boolean accept(File dir, String filename) {
                        if (cancelled) {
                            return false;
                        }
                        boolean fa = super.accept(dir, filename);
                        if (fa) {
                            if (cancelled) {
                                return false;
                            }
                            // Unreadable entries are rejected even when their extension matches.
                            if (!currentFile.canRead()) {
                                return false;
                            }
                            FileItem item = new FileItem(currentFile);
                            files.add(item);
                            if (item.canImport()) {
                                count++;
                            }
                            if (listener != null) {
                                listener.onItemFound(item, count);
                            }
                        }
                        return fa;
                    }
                });
                return files;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        // One trailing slash is dropped, so "/sdcard/books/" becomes "/sdcard/books".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        ArrayList<FileItem> files = this.scanFiles();
        try {
            // Sort type 2 is the default when none is saved, and only that type gets letter
            // headers.
            int type = SPHelper.getInstance().getInt("fileSortType", 2);
            Comparator<FileItem> cmp = FileComparators.getComparator(type, true);
            // This early return still reaches the finally block, so the listener gets a null or
            // empty list with finished set to true.
            if (files == null || files.isEmpty() || cmp == null) {
                return;
            }
            Collections.sort(files, cmp);
            if (type == 2) {// 按首字母分组
                files = FileLocalManager.getInstance().groupByTitle(files);
            }
            // 遍历是否已经导入
            ArrayList<BookItem> items = DBAdapter.getInstance().queryALLBook();
            // Each book's file path is compared with every scanned path; an exact match sets
            // mImport, and items with an empty path are skipped.
            if (items != null && items.size() != 0) {
                for (BookItem bi : items) {
                    if (TextUtils.isEmpty(bi.mFile)) {
                        continue;
                    }
                    for (FileItem fi : files) {
                        if (TextUtils.isEmpty(fi.getFullPath())) {
                            continue;
                        }
                        if (fi.getFullPath().equals(bi.mFile)) {
                            fi.mImport = true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (listener != null) {
                listener.onScanFinished(files, true);
            }
        }
    }
}
