package com.torbedor.iReader.app;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;

import java.io.File;

/**
 * Where the app keeps its files. Every folder path ends with '/'.
 *
 * <p>The work folder is the app's external files folder when it is mounted, else the internal
 * files folder; the "Internal" folders always live in the internal files folder.
 */
public class PATH {

    /**
     * Name of the work folder inside the external or internal files folder.
     */
    public static final String FOLDER_NAME = "iReader";

    /** Chapter files: [chap dir][book id]/[chapter id]CHAP_POSTFIX. */
    private static final String CHAP_POSTFIX = ".zyc";
    private static final String PACK_POSTFIX = ".zyp";
    private static final String SERIALIZED_EPUB_POSTFIX = ".zyepub";

    /**
     * Computed once at class load; with no application yet it stays under the /data/local/tmp
     * fallback.
     */
    public static String mmkv_path = internalRoot() + "mmkv";

    private static Context context() {
        // Null before the application exists; the helpers below fall back for that case.
        return IreaderApplication.getInstance();
    }

    private static String slash(String dir) {
        // Keeps the rule that folder paths end with '/', whatever the platform returns.
        return dir.endsWith("/") ? dir : dir + "/";
    }

    private static String internalRoot() {
        Context c = context();
        if (c == null || c.getFilesDir() == null) {
            // Fallback with no application or files folder yet, so paths are never null.
            return "/data/local/tmp/" + FOLDER_NAME + "/";
        }
        return slash(c.getFilesDir().getAbsolutePath());
    }

    private static String str(Object o) {
        // A null id becomes "null" in the path instead of failing.
        return String.valueOf(o);
    }

    /** Creates the main folders. */
    public static void init() {
        // Only these folders are created here; others such as emot/ or cartoon/ are not.
        String[] dirs = {getWorkDir(), getBookDir(), getCoverDir(), getCacheDir(), getChapDir(), getBackupDir(),
                getFontDir(), getSkinDir(), getLogDir(), getCacheDirInternal(), getBookDirInternal(),
                getCoverDirInternal(), getInsidePluginPath()};
        for (String d : dirs) {
            FILE.createDir(d);
        }
    }

    public static String getSdcardCache() {
        try {
            // External files are used only while mounted; any failure counts as no card.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Context c = context();
                File ext = c == null ? null : c.getExternalFilesDir(null);
                if (ext != null) {
                    return slash(ext.getAbsolutePath());
                }
            }
        } catch (Throwable ignore) {
        }
        // null, not "": callers must check it, as getWorkDir does with isEmpty.
        return null;
    }

    public static String getExternalCacheDir() {
        Context c = context();
        File dir = c == null ? null : c.getExternalCacheDir();
        if (dir == null) {
            // Without an external cache the internal cache folder is used, so this never returns
            // null.
            return getCacheDirInternal();
        }
        return slash(dir.getAbsolutePath());
    }

    public static String getWorkDir() {
        String sd = getSdcardCache();
        // Decided at each call, so the work folder moves when the card is mounted or removed;
        // files written before stay in the other place.
        return TextUtils.isEmpty(sd) ? internalRoot() + FOLDER_NAME + "/" : sd + FOLDER_NAME + "/";
    }

    public static String getBookDir() {
        return getWorkDir() + "books/";
    }

    public static String getBookPath(String fileName) {
        return getBookDir() + fileName;
    }

    public static String getCoverDir() {
        return getWorkDir() + "covers/";
    }

    public static String getCacheDir() {
        return getWorkDir() + "cache/";
    }

    public static String getChapDir() {
        return getWorkDir() + "chaps/";
    }

    public static String getBackupDir() {
        return getWorkDir() + "backup/";
    }

    public static String getFontDir() {
        return getWorkDir() + "fonts/";
    }

    public static String getSkinDir() {
        return getWorkDir() + "skins/";
    }

    public static String getEmotDir() {
        return getWorkDir() + "emot/";
    }

    public static String getIdeaDir() {
        return getWorkDir() + "idea/";
    }

    public static String getLogDir() {
        return getWorkDir() + "log/";
    }

    public static String getImageSaveDir() {
        return getWorkDir() + "images/";
    }

    public static String getMarketDir() {
        return getWorkDir() + "market/";
    }

    public static String getDownloadAtt() {
        return getWorkDir() + "download/";
    }

    public static String getNoteBook() {
        return getWorkDir() + "notebook/";
    }

    public static String getReadingPendantDir() {
        return getWorkDir() + "pendant/";
    }

    public static String getChapVoteDir() {
        return getWorkDir() + "vote/";
    }

    public static String getCloudCachePath() {
        return getCacheDir() + "cloud/";
    }

    public static String getWebViewCacheDir() {
        return getCacheDirInternal() + "webview/";
    }

    public static String getMonitorLogPath() {
        return getLogDir() + "monitor.log";
    }

    public static String getMonitorHttpChannelErrLogPath() {
        return getLogDir() + "http_error.log";
    }

    public static String getColdOpenBookFilePath() {
        return getCacheDirInternal() + "cold_open_book";
    }

    public static String getConfigZipFile_Baidu() {
        return getCacheDirInternal() + "config_baidu.zip";
    }

    // ---- internal folders ----

    public static String getCacheDirInternal() {
        // Always internal, unlike getCacheDir, which follows the work folder.
        return internalRoot() + "cache/";
    }

    public static String getBookDirInternal() {
        return internalRoot() + "books/";
    }

    public static String getCoverDirInternal() {
        return internalRoot() + "covers/";
    }

    public static String getSharePrefsDir() {
        Context c = context();
        if (c == null) {
            // Without an application, a sibling of the fallback root.
            return internalRoot() + "../shared_prefs/";
        }
        return slash(c.getApplicationInfo().dataDir) + "shared_prefs/";
    }

    public static String getSharePrefsPathName(String name) {
        return getSharePrefsDir() + name + ".xml";
    }

    public static String getDataBaseDir() {
        Context c = context();
        if (c == null) {
            return internalRoot() + "../databases/";
        }
        // Only the folder is used; the database name just locates it.
        return slash(c.getDatabasePath("ireader.db").getParent());
    }

    public static boolean isInternalBook(String path) {
        // A plain prefix test: the path must be in the same form that getBookDirInternal gives.
        return path != null && path.startsWith(getBookDirInternal());
    }

    // ---- plugins ----

    public static String getPluginBaseDir() {
        // Plugins stay in internal storage whatever the card state.
        return internalRoot() + "plugins/";
    }

    public static String getInsidePluginPath() {
        return getPluginBaseDir() + "inside/";
    }

    public static String getDexCacheParentDirectPath() {
        return internalRoot() + "dex/";
    }

    public static String getPdfBaseDir() {
        return getPluginBaseDir() + "pdf/";
    }

    public static String getInsidePdfModulePath() {
        return getPdfBaseDir() + "module/";
    }

    public static String getInsidePdfLibPath() {
        return getPdfBaseDir() + "lib/";
    }

    public static String getInsidePdfPluginConfigPath() {
        return getPdfBaseDir() + "config.json";
    }

    public static String getPdfPluginConfigPath() {
        // The pdf config also has an internal place, getInsidePdfPluginConfigPath; this one
        // follows the work folder.
        return getWorkDir() + "pdf/config.json";
    }

    public static String getPdfLibOutsidePath() {
        return getWorkDir() + "pdf/lib/";
    }

    public static String getPdfDataFilesDir() {
        return getPdfBaseDir() + "data/";
    }

    // ---- books, chapters and covers ----

    public static String getChapPathName(Object bookId, Object chapId) {
        // For example book 12, chapter 3 gives [chap dir]12/3.zyc.
        return getChapDir() + str(bookId) + "/" + str(chapId) + CHAP_POSTFIX;
    }

    public static boolean isChapPathName(String path) {
        // Only paths under the current chap folder count, so a path from before a card change does
        // not.
        return path != null && path.startsWith(getChapDir()) && path.endsWith(CHAP_POSTFIX);
    }

    /** The chapter id in a chapter path; -1 when it is none. */
    public static int getChapIDByChapPathName(String path) {
        if (path == null || !path.endsWith(CHAP_POSTFIX)) {
            return -1;
        }
        // The name without .zyc must be a number: "3.zyc" gives 3, "a.zyc" gives -1.
        String name = new File(path).getName();
        try {
            return Integer.parseInt(name.substring(0, name.length() - CHAP_POSTFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The book id in a chapter path; -1 when it is none. */
    public static int getBookIDByChapPathName(String path) {
        if (path == null) {
            return -1;
        }
        // Any path whose parent folder name is a number gives that number: .../12/3.zyc gives 12.
        File parent = new File(path).getParentFile();
        if (parent == null) {
            return -1;
        }
        try {
            return Integer.parseInt(parent.getName());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getChapListPathName_New(Object bookId) {
        return getChapDir() + str(bookId) + "/chaplist.xml";
    }

    public static String getPACKPathName(Object bookId, Object startId) {
        return getChapDir() + str(bookId) + "/" + str(startId) + PACK_POSTFIX;
    }

    public static String getBookChapAdShowFilePath(Object bookId) {
        return getChapDir() + str(bookId) + "/ad_show";
    }

    public static String getCartoonDir(String bookId) {
        // bookId is joined as text, so null gives cartoon/null/.
        return getWorkDir() + "cartoon/" + bookId + "/";
    }

    public static String getPaintPath(Object bookId, Object paintId) {
        return getCartoonDir(str(bookId)) + str(paintId) + ".zpt";
    }

    public static String getCartoonPaintHeadPath(Object bookId, Object paintId) {
        return getCartoonDir(str(bookId)) + str(paintId) + ".hd";
    }

    public static String getPaintListPath(Object cartoonId) {
        return getCartoonDir(str(cartoonId)) + "paintlist";
    }

    public static String getSerializedEpubRootDir() {
        return getWorkDir() + "epub/";
    }

    public static String getSerializedEpubBookDir(Object bookId) {
        return getSerializedEpubRootDir() + str(bookId) + "/";
    }

    public static String getSerializedEpubBookResDir(Object bookId) {
        return getSerializedEpubBookDir(bookId) + "res/";
    }

    public static String getSerializedEpubChapPathName(Object bookId, Object chapId) {
        return getSerializedEpubBookDir(bookId) + str(chapId) + ".zycp";
    }

    public static String getSerializedEpubResPathName(Object bookId, Object version) {
        return getSerializedEpubBookResDir(bookId) + "res_" + str(version) + ".zip";
    }

    public static String getSerializedEpubPreResPathName(Object bookId) {
        return getSerializedEpubBookResDir(bookId) + "pre_res.zip";
    }

    /** The file name of a serialized epub for the book name. */
    public static String getRealSerializedepubBookName(String bookName) {
        return getBookNameNoQuotation(bookName) + SERIALIZED_EPUB_POSTFIX;
    }

    /** The book name without quotation marks and title marks. */
    public static String getBookNameNoQuotation(String bookName) {
        if (bookName == null) {
            return "";
        }
        // Removes straight and curly quotes and the 《》 title marks.
        return bookName.replaceAll("[\"'《》“”‘’]", "");
    }

    public static String getCoverPathName(String bookPath) {
        // The MD5 part keeps same-named books in different folders apart: a.txt in two places gets
        // two covers.
        return getCoverDir() + FILE.getNameNoPostfix(bookPath) + "_" + MD5.getMD5(String.valueOf(bookPath)).substring(0, 8) + ".jpg";
    }

    public static String getBookCoverPath(String bookPath) {
        return getCoverPathName(bookPath);
    }

    /** The cover path of the older naming, by the book's file name alone. */
    public static String getCoverPathByOld(String bookPath) {
        // Named by the file name only, so same-named books in different folders map to one file.
        return getCoverDir() + FILE.getNameNoPostfix(bookPath) + ".jpg";
    }

    public static String getCover(String coverUrl) {
        // The MD5 gives each url one fixed-length name with no characters a file name cannot hold.
        return getCoverDir() + MD5.getMD5(String.valueOf(coverUrl)) + ".jpg";
    }

    public static String getUsrHeadPicPath(String user) {
        return getCacheDir() + "head/" + MD5.getMD5(String.valueOf(user));
    }

    public static String getBookCachePathName(String bookPath) {
        return getCacheDir() + "book/" + MD5.getMD5(String.valueOf(bookPath));
    }

    public static String getBookCachePathNamePostfix(String bookPath) {
        return getBookCachePathName(bookPath) + ".cache";
    }

    /** A marker file beside the book that says its last opening failed. */
    public static String getBookNameCheckOpenFail(String bookPath) {
        // Appends to the full path: /x/a.txt gives /x/a.txt.openfail.
        return bookPath + ".openfail";
    }

    public static String getHHCFilePathName(String bookPath) {
        return getBookCachePathName(bookPath) + ".hhc";
    }

    public static String getBookRecomendPath(String bookPath) {
        // One folder per book, named by the MD5 of the book's path.
        return getCacheDir() + "recommend/" + MD5.getMD5(String.valueOf(bookPath)) + "/";
    }

    public static String getBookRecomendInfoFileName() {
        return "recommend.info";
    }

    public static String getBookRecomendInfoFile(String bookPath) {
        return getBookRecomendPath(bookPath) + getBookRecomendInfoFileName();
    }

    public static String getBookRecomendUpdateFile(String bookPath) {
        return getBookRecomendPath(bookPath) + "recommend.update";
    }

    public static String getBookRecomendTmpFile(String bookPath) {
        return getBookRecomendPath(bookPath) + "recommend.tmp";
    }

    public static String getBookRecomendDelSignalFile(String bookPath) {
        return getBookRecomendPath(bookPath) + "recommend.del";
    }
}
