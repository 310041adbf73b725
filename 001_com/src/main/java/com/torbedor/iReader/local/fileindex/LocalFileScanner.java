/*
 * Scans configured directories for book files on a background thread and builds the FileIndexItem
 * list for the local-file index. run trims trailing slashes and calls scanFiles, which gives the
 * paths, suffixes and their book types to the native ScanTool. Its callback filters each file
 * found; at the end of the scan it sorts the list, inserts group headers, marks files already in
 * the book database and passes the list to the static ScanResultListener. The static sScanning
 * flag is set when the scan starts and cleared when it ends, and run and startScan skip new scans
 * while it is set.
 */
package com.torbedor.iReader.local.fileindex;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.util.JNIScanDirCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalFileScanner implements Runnable {

    private String[] mPaths;
    private String[] mSuffixes;

    private boolean mWifi;
    /**
     * Static, so one listener serves every scanner. If none is set when a scan ends, the results
     * go nowhere.
     */
    private static ScanResultListener sResultListener;
    public static boolean sScanning;
    public static final int SCAN_THREAD_COUNT = 4;
    /**
     * 10240 bytes; only files of suffix type 1 are checked against it.
     */
    public static final long MIN_FILE_SIZE = 1024 * 10;//10K,小于10KB的文件过滤掉

    public LocalFileScanner(String[] paths, String[] suffixes, boolean wifi) {
        mPaths = paths;
        mSuffixes = suffixes;
        mWifi = wifi;
    }

    /*****************
     * 排序：读取文件排序方式 -> 排序文件 -> 加标题 -> 更新导入状态
     **
     **************/
    private void sortAndMarkImported(ArrayList<FileIndexItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        //1,排序
        String sortTypeKey;
        if (mWifi)
            sortTypeKey = "fileSortTypeIndexWifi";
        else
            sortTypeKey = "fileSortTypeIndex";

        // The sort type is read from preferences under a wifi key or a normal key, defaulting to
        // 1. Type 1 adds time headers, type 2 pinyin headers, and other types none. A null
        // comparator returns early, leaving the list unsorted and unmarked.
        int sortType = SPHelper.getInstance().getInt(sortTypeKey, 1);// 读取本地文件排序方式

        ArrayList<FileIndexItem> indexItemList = items;
        Comparator<FileIndexItem> mComparator = FileIndexComparators.getComparator(sortType, true);// 获取排序器

        if (indexItemList == null || indexItemList.isEmpty() || mComparator == null) {
            return;
        }
        Collections.sort(indexItemList, mComparator);// 排序

        //2,排序后添加header
        switch (sortType) {
            case 1: {
                FileIndexManager.getInstance().addTimeHeaders(indexItemList);
                break;
            }
            case 2: {
                FileIndexManager.getInstance().addPinyinHeaders(indexItemList);
                break;
            }
            default:
                break;
        }

        //3,mark is imported property
        ArrayList<BookItem> allBooks = DBAdapter.getInstance().queryALLBook();
        // Each database book with a file path marks the first index item with the same path as
        // imported, and items with empty paths are skipped. The work grows with books times items.
        if (allBooks != null && allBooks.size() != 0) {
            for (BookItem book : allBooks) {
                if (TextUtils.isEmpty(book.mFile)) {
                    continue;
                }
                for (FileIndexItem item : indexItemList) {
                    if (TextUtils.isEmpty(item.mFilePath)) {
                        continue;
                    }
                    if (item.mFilePath.equals(book.mFile)) {
                        item.mIsImport = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this scanner, and the callback's list collects files for this scan only.
     */
    private synchronized void scanFiles() {
        ScanTool tool = new ScanTool(new JNIScanDirCallback() {
            private FileIndexItem fi;
            private ArrayList<FileIndexItem> fileIdxItems = new ArrayList<FileIndexItem>();

            @Override
            public void onScanStart() {
                sScanning = true;
            }

            @Override
            public void onFind(String dirname, String fileName, String py, int suffixType, long fileCreateTime, long fileSize) {
                LOG.E("dalongTest", "file:" + dirname + "pinyin:" + py + " fileName:" + fileName + " type:" + suffixType + " size:" + fileSize);

                // Files of suffix type 1 under 10 KB are dropped, for example one of 9000 bytes.
                // In wifi mode, zero-byte files and suffix type 29 are dropped as well.
                if (suffixType == 1) {
                    //小于10K过滤掉
                    if (fileSize < MIN_FILE_SIZE) {
                        return;
                    }
                }

                if (mWifi) {
                    if (fileSize == 0 || suffixType == 29) {
                        return;
                    }
                }

                fi = new FileIndexItem();
                fi.mFilePath = dirname;
                fi.mFileName = fileName;
                fi.mPY = py;
                fi.mBookType = suffixType;
                fi.mFileSize = fileSize;
                fi.mIsImport = false;
                fi.mUIType = 0;
                //添加创建时间属性
                fi.mCreateTime = fileCreateTime * 1000;
                //填充文件名属性
                int idx = dirname.lastIndexOf(File.separator);
                // mName is the part after the last separator, so "/sdcard/Books/a.txt" gives
                // "a.txt"; without a separator the whole string is used.
                fi.mName = idx >= 0 ? dirname.substring(idx + 1, dirname.length()) : dirname;

                fileIdxItems.add(fi);
            }

            /**
             * 扫描结束
             *
             */
            @Override
            public void onScanEnd() {
                //回调逻辑
                sortAndMarkImported(fileIdxItems);
                // The listener sees the list only after headers and import marks are applied, and
                // sScanning is cleared after that.
                if (sResultListener != null) {
                    sResultListener.onScanResult(fileIdxItems);
                }
                sScanning = false;
            }
        }, Util.getCpuCoreNum(), SCAN_THREAD_COUNT);

        // types[i] is the book type of mSuffixes[i], which keeps the two arrays aligned by index
        // for scanPath.
        int len = mSuffixes.length;
        int[] types = new int[len];
        for (int i = 0; i < len; i++) {
            types[i] = FileItem.getBookType(mSuffixes[i]);
        }
        tool.scanPath(mPaths, mSuffixes, types, 0);
    }

    public static void setResultListener(ScanResultListener l) {
        sResultListener = l;
    }

    public interface ScanResultListener {
        public void onScanResult(ArrayList<FileIndexItem> scanResult);
    }

    @Override
    public void run() {
        if (sScanning) {
            return;
        }

        // A null or empty path list reports null to the listener instead of scanning.
        if (mPaths == null || mPaths.length == 0) {
            if (sResultListener != null) {
                sResultListener.onScanResult(null);
            }
            return;
        }
        // Trailing slashes are removed in place in the array given to the constructor, so
        // "/sdcard/" becomes "/sdcard".
        for (int i = 0; i < mPaths.length; i++) {
            if (mPaths[i].endsWith("/"))
                mPaths[i] = mPaths[i].substring(0, mPaths[i].length() - 1);
        }

        scanFiles();
    }
}
