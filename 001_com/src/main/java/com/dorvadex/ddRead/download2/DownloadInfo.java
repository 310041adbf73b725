/*
 * Holds the fields that describe one book download, builds the download's target path and checks
 * that the required fields are set.
 */
package com.dorvadex.ddRead.download2;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

public class DownloadInfo {

    // bookid
    public String bookId;

    public String resourceKey;

    // 文件名
    public String fileName;

    // 文件
    public String baseName;

    public int version;

    public int retryCount;

    public int progress;

    public int status;

    /**
     * The extension is taken from fileName, with a fixed fallback when none is found. It is joined
     * to the book directory and baseName.
     */
    public String getFilePath() {
        String ext = FILE.getExt(fileName);
        if (TextUtils.isEmpty(ext)) {
            ext = ".ebk3";
        }
        String filePath = PATH.getBookDir() + baseName + "." +
                ext;
        return filePath;
    }

    /**
     * Valid means baseName, resourceKey and fileName are all non-empty and version is at least 1.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(baseName) &&
                !TextUtils.isEmpty(resourceKey) &&
                !TextUtils.isEmpty(fileName) &&
                version > 0;
    }
}
