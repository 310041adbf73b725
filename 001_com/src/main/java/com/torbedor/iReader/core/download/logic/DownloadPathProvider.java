/*
 * Builds every path used for downloaded audio from a single base, the storage root plus a fixed
 * subfolder. Per-chapter files (audio .abk, .token, .online2 URL, .abk.tmp partial) go under
 * files/<bookId>/, while album info, chapter lists and progress files go under info/ with a suffix
 * for each kind. The list methods scan one of these folders and return an empty list when it is
 * not a directory.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载路径提供组件
 */
class DownloadPathProvider implements BatchPathProvider {
    /**
     * 获取 token文件的路径
     */
    @Override
    public String getTokenFilePath(String bookId, int chapterId) {
        // With bookId "7" and chapterId 3, this gives the base plus "files/7/3.token".
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".token";
    }

    /**
     * 获取下载完毕的audio list
     */
    @Override
    public List<Integer> listChapterIndexes(String bookId) {
        // Parses the part before the last dot of each .abk name, so "5.abk" gives 5. Names ending
        // in .abk.tmp are left out, and a non-numeric name throws NumberFormatException.
        List<Integer> result = new ArrayList<Integer>();
        String folder = getBasePath() + "files/" + bookId;
        File file = new File(folder);
        if (!file.isDirectory()) {
            return result;
        }
        for (File f : file.listFiles()) {
            if (f.getName().endsWith(".abk")) {
                result.add(Integer.parseInt(f.getName().substring(0, f.getName().lastIndexOf("."))));
            }
        }
        return result;
    }

    /**
     * 获取下载完成的audio路径
     */
    @Override
    public String getChapterFilePath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".abk";
    }

    @Override
    public String getAlbumInfoPath(String bookId) {
        // The newer album info name; AlbumDownloadCache writes it in place of the _book.info file.
        return getBasePath() + "info/" + bookId + "_bk.a";
    }

    @Deprecated
    public List<String> listAlbumInfoFiles() {
        // Returns the full paths of the older _book.info files.
        List<String> result = new ArrayList<String>();
        String folder = getBasePath() + "info/";
        File file = new File(folder);
        if (!file.isDirectory()) {
            return result;
        }
        for (File f : file.listFiles()) {
            if (f.getName().endsWith("_book.info")) {
                result.add(f.getPath());
            }
        }
        return result;
    }

    /**
     * 获取兼容性章节目录或者信息文件，包含全部章节
     */
    @Override
    @Deprecated
    public String getChaptersInfoPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_chapters.info";
    }

    /**
     * 下载文件存放根目录
     */
    @Override
    public String getFilesDir() {
        return getBasePath() + "files/";
    }


    /**
     * 下载列表
     */
    @Override
    @Deprecated
    public String getDownloadListPath() {
        return getBasePath() + "downlist.info";
    }

    @Override
    public String getBasePath() {
        // Recomputed on each call from StorageUtil, so every path follows the current storage
        // root.
        return StorageUtil.getStorageRoot() + "ddRead/ting/";
    }


    /**
     * 获取此专辑的下载任务分发器文件所在路径
     */
    @Override
    public String getProgressPath(String id) {
        // The newer progress file name; getOldPlayTaskPath gives the older .info name for the same
        // book.
        return getBasePath() + "info/" + id + "_playtasker.i";
    }

    @Override
    public String getOldPlayTaskPath(int bookId) {
        return getBasePath() + "info/" + bookId + "_playtasker.info";
    }

    @Override
    public String getCachePath(String bookId, int chapterId) {
        // The same as getChapterFilePath plus ".tmp", the name deleteAssetFiles builds for partial
        // downloads.
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".abk.tmp";
    }

    public List<String> listBkFiles() {
        // Returns the full paths of the newer _bk.a album info files.
        List<String> result = new ArrayList<String>();
        String folder = getBasePath() + "info/";
        File file = new File(folder);
        if (!file.isDirectory()) {
            return result;
        }
        for (File f : file.listFiles()) {
            if (f.getName().endsWith("_bk.a")) {
                result.add(f.getPath());
            }
        }
        return result;
    }

    @Override
    public String getOnlinePath(String bookId, int chapterId) {
        return getBasePath() + "files/" + bookId + "/" + chapterId + ".online2";
    }

    @Override
    public String getChapterListPath(String bookId) {
        // The newer chapter list name that migration writes in place of the _chapters.info file.
        return getBasePath() + "info/" + bookId + "_cp.a";
    }

    @Override
    @Deprecated
    public String getBookInfoPath(String bookId) {
        return getBasePath() + "info/" + bookId + "_book.info";
    }
}
