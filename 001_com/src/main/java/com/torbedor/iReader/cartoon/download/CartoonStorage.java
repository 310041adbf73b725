/*
 * Maps cartoon book and chapter ids to locations under a "ddRead/cartoon/" directory in the
 * storage root, and recovers downloaded chapter ids by scanning a book's directory. Only the base
 * directory, chapter-list path, chapter file path and that scan produce values; the remaining
 * lookups return null.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.logic.BatchPathProvider;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 漫画资源路径管理
 */
public class CartoonStorage implements BatchPathProvider {
    @Override
    public String getBasePath() {
        return getCartoonDir();
    }

    public String getCartoonDir() {
        return StorageUtil.getRootDir() + "ddRead/cartoon/";
    }

    @Override
    public String getChapterListPath(String bookId) {
        // Chapter lists live in the hidden .zycl subdirectory, one .cps file per book.
        return getCartoonDir() + ".zycl/" + bookId + ".cps";
    }

    @Override
    public String getBookInfoPath(String bookId) {
        return null;
    }

    public List<String> listBookIds() {
        return null;
    }

    public String getChapterDirName(int chapterId) {
        return null;
    }

    @Override
    public String getChapterFilePath(String bookId, int chapterId) {
        // Example: book 12, chapter 5 gives <cartoon dir>12/12_5.epub; listChapterIndexes parses
        // this naming back.
        return getCartoonDir() + bookId + "/" + bookId + "_" + chapterId + ".epub";
    }

    @Override
    public String getFilesDir() {
        return null;
    }


    /**
     * Returns an empty list when the book directory does not exist; the order follows listFiles,
     * which is unspecified.
     */
    @Override
    public List<Integer> listChapterIndexes(String bookId) {
        List<Integer> chapterList = new ArrayList<>();
        String bookPath = getCartoonDir() + bookId + "/";
        File file = new File(bookPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File chapterFile : files) {
                if (chapterFile.getName().endsWith(".epub")) {
                    // Drops the extension: "12_5.epub" becomes "12_5".
                    String chapterId = chapterFile.getName().substring(0, chapterFile.getName().lastIndexOf("."));
                    if (!StringUtil.isEmptyNull(chapterId)) {
                        // Only the text after the first underscore is used, so "12_5" yields
                        // chapter 5; names without an underscore are skipped, and a non-numeric
                        // part makes parseInt throw NumberFormatException.
                        String[] s = chapterId.split("_");
                        if (s.length > 1) {
                            String chpId = s[1];
                            if (!StringUtil.isEmptyNull(chpId)) {
                                chapterList.add(Integer.parseInt(chpId));
                            }
                        }
                    }
                }
            }
        }

        return chapterList;
    }

    @Override
    public String getCachePath(String bookId, int chapterId) {
        return null;
    }

    public List<String> listAllBooks() {
        return null;
    }

    @Override
    public String getTokenFilePath(String bookId, int chapterId) {
        return null;
    }

    @Override
    public String getAlbumInfoPath(String bookId) {
        return null;
    }

    @Override
    public String getOldPlayTaskPath(int chapterId) {
        return null;
    }

    @Override
    public String getOnlinePath(String bookId, int chapterId) {
        return null;
    }

    @Override
    public String getChaptersInfoPath(int chapterId) {
        return null;
    }

    @Override
    public String getProgressPath(String bookId) {
        return null;
    }

    @Override
    public String getDownloadListPath() {
        return null;
    }
}
