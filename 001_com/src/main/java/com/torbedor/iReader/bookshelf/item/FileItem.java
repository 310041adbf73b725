package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

/**
 * One row of the local file lists: a file, a folder, or a label row (mUIType 1) that heads a
 * group. A file's book type comes from its extension (see getBookType); a type of 0 is a file the
 * shelf cannot import.
 */
public class FileItem {

    /**
     * The numbers are not consecutive. isOffice treats 14 to 22 as one run, so a new Office type
     * must fall inside it and any other type must stay outside it.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_UMD = 2;
    public static final int TYPE_CHM = 3;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_EPUB = 5;
    public static final int TYPE_EBK2 = 8;
    public static final int TYPE_EBK3 = 9;
    public static final int TYPE_PDF = 12;
    public static final int TYPE_DOC = 14;
    public static final int TYPE_DOCX = 15;
    public static final int TYPE_WPS = 16;
    public static final int TYPE_XLS = 17;
    public static final int TYPE_XLSX = 18;
    public static final int TYPE_ET = 19;
    public static final int TYPE_PPT = 20;
    public static final int TYPE_PPTX = 21;
    public static final int TYPE_DPS = 22;
    public static final int TYPE_ZYEPUB = 24;
    public static final int TYPE_MOBI = 25;

    public static final int UI_TYPE_ITEM = 0;
    public static final int UI_TYPE_LABEL = 1;

    public File mFile;
    public String mFileName;
    /** Bytes of a file; the number of entries of a folder. */
    public long mFileSize;
    /** The extension in upper case, e.g. "TXT". */
    public String mStrType = "";
    public int mBookType;
    /** The group title of a label row, or the group the row belongs to. */
    public String mTitle;
    /** The name's pinyin, for the letter groups. */
    public String mPY;
    public int mUIType = UI_TYPE_ITEM;
    public boolean mSelected;
    /** Already on the shelf. */
    public boolean mImport;
    /** A storage root in the root list. */
    public boolean mIsRoot;

    public FileItem() {
    }

    public FileItem(File file) {
        setFile(file, null);
    }

    /**
     * Points the row at a file or folder. A null name keeps the file's own name.
     */
    public void setFile(File file, String name) {
        mFile = file;
        // A null file with a null name gives an empty name, never null.
        mFileName = name != null ? name : (file == null ? "" : file.getName());
        if (file == null) {
            mFileSize = 0;
            mStrType = "";
            mBookType = TYPE_UNKNOWN;
            return;
        }
        if (file.isDirectory()) {
            // list() returns null when the folder cannot be read. That case counts as 0 entries.
            String[] children = file.list();
            mFileSize = children == null ? 0 : children.length;
            mStrType = "";
            mBookType = TYPE_UNKNOWN;
        } else {
            mFileSize = file.length();
            String ext = FILE.getExt(file.getName());
            // Locale.ROOT keeps the upper-casing the same whatever the device language is, for
            // example with the Turkish dotted and dotless i.
            mStrType = ext.toUpperCase(Locale.ROOT);
            // The extension is passed as it is; getBookType lowers the case itself.
            mBookType = getBookType(ext);
        }
    }

    public String getFullPath() {
        return mFile == null ? "" : mFile.getAbsolutePath();
    }

    /** The folder that holds the file, ending with '/'. */
    public String getDirName() {
        // getParent is null for a bare name with no folder part.
        if (mFile == null || mFile.getParent() == null) {
            return "";
        }
        String parent = mFile.getParent();
        // For example, /sdcard/Books gives /sdcard/Books/, while a parent of "/" stays "/".
        return parent.endsWith("/") ? parent : parent + "/";
    }

    public String getName() {
        // Without a file this falls back to mFileName. With a file, a name passed to setFile is
        // ignored here.
        return mFile == null ? mFileName : mFile.getName();
    }

    public boolean isLabel() {
        return mUIType == UI_TYPE_LABEL;
    }

    public boolean isDirectory() {
        // A label is never a folder or a file, even if mFile is set. The disk is checked on every
        // call.
        return !isLabel() && mFile != null && mFile.isDirectory();
    }

    public boolean isFile() {
        return !isLabel() && mFile != null && mFile.isFile();
    }

    /** A file of a book type the shelf can open. */
    public boolean canImport() {
        return isFile() && mBookType != TYPE_UNKNOWN;
    }

    /** The book type the file is imported and opened as. */
    public int getViewMode() {
        return mBookType;
    }

    public long getItemId() {
        // Rows with the same path get the same id. It is a 32-bit hash widened to long, so
        // different paths can collide. A row without a file gets "".hashCode(), which is 0.
        return getFullPath().hashCode();
    }

    public boolean isEpub() {
        return mBookType == TYPE_EPUB;
    }

    public boolean isCHM() {
        return isCHM(mBookType);
    }

    public boolean isHTML() {
        return isHTML(mBookType);
    }

    public boolean isPDF() {
        return isPDF(mBookType);
    }

    public boolean isOffice() {
        return isOffice(mBookType);
    }

    /** The book type of a file extension, without the dot; 0 when the shelf does not open it. */
    public static int getBookType(String ext) {
        // Null and empty both give unknown.
        if (TextUtils.isEmpty(ext)) {
            return TYPE_UNKNOWN;
        }
        // The match is made in lower case, so "TXT" and "txt" give the same type.
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "txt":
                return TYPE_TXT;
            case "umd":
                return TYPE_UMD;
            case "chm":
                return TYPE_CHM;
            case "htm":
            case "html":
            case "xhtml":
                return TYPE_HTML;
            case "epub":
                return TYPE_EPUB;
            case "ebk2":
                return TYPE_EBK2;
            case "ebk3":
                return TYPE_EBK3;
            case "pdf":
                return TYPE_PDF;
            case "doc":
                return TYPE_DOC;
            case "docx":
                return TYPE_DOCX;
            case "wps":
                return TYPE_WPS;
            case "xls":
                return TYPE_XLS;
            case "xlsx":
                return TYPE_XLSX;
            case "et":
                return TYPE_ET;
            case "ppt":
                return TYPE_PPT;
            case "pptx":
                return TYPE_PPTX;
            case "dps":
                return TYPE_DPS;
            case "zyepub":
                return TYPE_ZYEPUB;
            case "mobi":
                return TYPE_MOBI;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /** The book type of a file, by its path's extension. */
    public static int getInitBookType(String path) {
        return getBookType(FILE.getExt(path));
    }

    public static boolean isCHM(int type) {
        return type == TYPE_CHM;
    }

    public static boolean isHTML(int type) {
        return type == TYPE_HTML;
    }

    public static boolean isPDF(int type) {
        return type == TYPE_PDF;
    }

    /** Word, Excel and PowerPoint files and their WPS kin. */
    public static boolean isOffice(int type) {
        // For example, 15 (docx) and 22 (dps) pass, while 24 (zyepub) does not.
        return type >= TYPE_DOC && type <= TYPE_DPS;
    }

    /** Folders first, then by name, ignoring case. */
    public static class NameComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            // Comparing b before a puts true, a folder, first.
            int dir = Boolean.compare(b.isDirectory(), a.isDirectory());
            if (dir != 0) {
                return dir;
            }
            // String.valueOf turns a null name into "null" instead of throwing.
            return String.valueOf(a.mFileName).compareToIgnoreCase(String.valueOf(b.mFileName));
        }
    }

    /** Folders first, then the larger file first. */
    public static class SizeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int dir = Boolean.compare(b.isDirectory(), a.isDirectory());
            if (dir != 0) {
                return dir;
            }
            // Folders are already kept apart at this point, so two folders are compared by their
            // entry counts.
            return Long.compare(b.mFileSize, a.mFileSize);
        }
    }

    /** Folders first, then the latest changed first. */
    public static class TimeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int dir = Boolean.compare(b.isDirectory(), a.isDirectory());
            if (dir != 0) {
                return dir;
            }
            // A row without a file counts as time 0 and sorts last. lastModified also gives 0 for
            // a file that does not exist.
            long ta = a.mFile == null ? 0 : a.mFile.lastModified();
            long tb = b.mFile == null ? 0 : b.mFile.lastModified();
            return Long.compare(tb, ta);
        }
    }
}
