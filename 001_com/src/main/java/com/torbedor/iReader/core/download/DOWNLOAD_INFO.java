package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * The state of one file download: where it goes, where it comes from, how far it is and its
 * status (the Download.STATUS_* values: 0 stopped, 1 running, 2 paused, 3 waiting, 4 finished).
 * While it runs, the data is written to mTmpFilePath, which is renamed to filePathName at the end;
 * without the attach word the temporary file is the target file itself.
 */
public class DOWNLOAD_INFO implements Serializable {

    private static final String TMP_POSTFIX = ".tmp";

    public String filePathName;
    public String mTmpFilePath;
    public String mDownloadURL;
    public boolean isRange;
    public int fileTotalSize;
    public int fileCurrSize;
    public int downloadSize;
    public int downloadStatus;
    /** Done part, 0 to 1. */
    public double mPercentage;

    public DOWNLOAD_INFO(String filePathName, String downloadURL, int fileSize, boolean isRange, boolean isAddAttachWord) {
        this.filePathName = filePathName;
        this.mDownloadURL = downloadURL;
        this.fileTotalSize = fileSize;
        this.isRange = isRange;
        // With the attach word the data goes to a.epub.tmp instead of a.epub, so a partial file
        // does not sit under the target name.
        this.mTmpFilePath = isAddAttachWord ? createTmpPathName(filePathName) : filePathName;
        this.downloadStatus = 0;
    }

    public static String createTmpPathName(String filePathName) {
        // A null path stays null rather than becoming "null.tmp".
        return filePathName == null ? null : filePathName + TMP_POSTFIX;
    }

    /** The done part, 0 to 1; 0 while the total size is unknown. */
    public static double createProgress(int totalSize, int currSize) {
        // A total of zero or less gives 0, so there is never a division by zero.
        if (totalSize <= 0) {
            return 0;
        }
        // A negative size counts as 0 and the result is capped at 1. For example, 100 of 400 gives
        // 0.25, and 600 of 400 gives 1.0.
        return Math.min(1.0, Math.max(0, currSize) / (double) totalSize);
    }

    public static float createDownloadProgress(int totalSize, int downloadSize) {
        return (float) createProgress(totalSize, downloadSize);
    }

    /** Back to the start: nothing received, stopped. */
    public void reset() {
        // The paths, the URL and the total size are kept, so the same download can start again.
        fileCurrSize = 0;
        downloadSize = 0;
        mPercentage = 0;
        downloadStatus = 0;
    }
}
