package com.torbedor.iReader.local.fileindex;

import java.io.File;
import java.io.Serializable;

/**
 * One row of the scanned book index: a book file found on the device, or a label row
 * (mUIType 1) that heads a group. mTitle is the group: the first letter of the name's pinyin,
 * or a time bucket code 1 to 4 (see LocalFileHelper.getTimeTitle).
 */
public class FileIndexItem implements Serializable {

    public String mFilePath;
    public String mFileName;
    /** The folder's name the file lies in. */
    public String mName;
    public String mPY;
    public int mBookType;
    public long mFileSize;
    /** Milliseconds. */
    public long mCreateTime;
    public char mTitle;
    public int mUIType;
    public boolean mSelect;
    /** Already on the shelf. */
    public boolean mIsImport;

    /** The WiFi transfer: 0 not sent, 4 failed, 5 sent; other values while it is sent. */
    public int mUploadStatus;
    public long mUploadSize;
    public long mTotalSize;
    /** The other side already has the file. */
    public boolean mIsInServer;

    /**
     * A label row heads a group and is not a book file.
     */
    public boolean isTitle() {
        return mUIType == 1;
    }

    public boolean isImport() {
        return mIsImport;
    }

    public String getFullPath() {
        return mFilePath;
    }

    /** The folder that holds the file, ending with the separator. */
    public String getDirName() {
        // With no path, the folder is "".
        if (mFilePath == null) {
            return "";
        }
        int slash = mFilePath.lastIndexOf(File.separatorChar);
        // For example, "/sdcard/Books/a.txt" gives "/sdcard/Books/". A path with no separator
        // gives "".
        return slash < 0 ? "" : mFilePath.substring(0, slash + 1);
    }

    /** The book type the file is imported and opened as. */
    public int getViewMode() {
        return mBookType;
    }

    /** Points the row at the file after a rename. */
    public void updateFile(File file) {
        // A null file leaves the row as it was.
        if (file == null) {
            return;
        }
        mFilePath = file.getAbsolutePath();
        mFileName = file.getName();
        File parent = file.getParentFile();
        // A file with no parent gets an empty folder name.
        mName = parent == null ? "" : parent.getName();
        // The size is read again from disk. A file that is not there gives 0.
        mFileSize = file.length();
    }
}
