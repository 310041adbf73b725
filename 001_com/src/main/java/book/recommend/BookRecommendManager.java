/*
 * Keeps a book's recommendation pages on disk as numbered version directories and reports every
 * insertion point to a listener. updateRecommend runs the whole cycle. It first clears the book's
 * directory when a delete-signal file exists. It then unpacks a waiting temp archive into a new
 * version directory, or falls back to the newest existing one, and reports its positions through
 * notifyPositions. After that it prunes older versions and queues a background refresh. A static
 * pending list, shared by all instances and guarded by static synchronized methods, marks files
 * whose refresh has started; the download callback removes them again.
 */
package book.recommend;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.BookDownloadHandler;
import com.torbedor.iReader.online.BookShelfManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRecommendManager {
    /**
     * Receives each position read from a version's info file, with an id built as version * 1000
     * plus a running counter.
     */
    public interface ReadPositionListener {
        public void onPosition(String fileName, int firstPosotion, int id);
    }

    /**
     * Shared by all instances; it may hold the same name more than once, and each remove drops
     * only one occurrence.
     */
    private static List<String> pendingFiles = new ArrayList<String>();
    private static final int INVALID_VERSION = -1;
    private static final String PERF_KEY_BOOKRECOMMEND_UPDATE_DELAY = "BookRecommendUpdateDelay";
    /**
     * Minimum number of days between timed refreshes, read from preferences in the constructor
     * with a default of 1.
     */
    private int updateDelayDays = 1;
    /**
     * Both outcomes clear the pending mark, so the next updateRecommend may unpack the temp
     * archive again and queue another refresh.
     */
    private BookDownloadHandler.RecommendBook callback = new BookDownloadHandler.RecommendBook() {

        @Override
        public void onSuccess(String fileName) {
            removePendingFile(fileName);
        }

        @Override
        public void onError(String fileName) {
            removePendingFile(fileName);
        }
    };
    private ReadPositionListener listener;

    public BookRecommendManager() {
        updateDelayDays = SPHelper.getInstance().getInt(PERF_KEY_BOOKRECOMMEND_UPDATE_DELAY, 1);
    }

    static void markFileStarted(String fileName) {
        addPendingFile(fileName);
    }

    private synchronized static void addPendingFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        pendingFiles.add(fileName);
    }

    private synchronized static void removePendingFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        pendingFiles.remove(fileName);
    }

    /**
     * Removes each directory that FILE.getVersionDirBelowMax returns, skipping empty entries and
     * paths that are not existing directories; called only after notifyPositions succeeded.
     */
    private void deleteOldVersions(String bookPath) {
        String[] files = FILE.getVersionDirBelowMax(bookPath);
        for (String file : files) {
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            if (FILE.isDirExist(file)) {
                FILE.deleteDirectory(new File(file));
            }
        }
    }

    /**
     * Builds one RecommendFile per entry of the info file's files array, prefixing each html name
     * with path. Any parse error ends the loop silently and returns the entries built so far, so a
     * broken file can yield an empty list.
     */
    private List<RecommendFile> parseRecommendFiles(String path, String infoFile) {
        List<RecommendFile> files = new ArrayList<RecommendFile>();
        String content = Util.readJson(infoFile);
        try {
            JSONObject obj = new JSONObject(content);
            JSONArray arrays = obj.getJSONArray("files");
            for (int i = 0; i < arrays.length(); i++) {
                RecommendFile recommendFile = new RecommendFile();
                JSONObject jsonObject = (JSONObject) arrays.get(i);
                recommendFile.htmlPath = path + jsonObject.getString("html");
                JSONArray positions = jsonObject.getJSONArray("position");
                recommendFile.positions = new int[positions.length()];
                for (int j = 0; j < positions.length(); j++) {
                    recommendFile.positions[j] = positions.getInt(j);
                }
                files.add(recommendFile);
            }
        } catch (Exception exception) {
        }
        return files;
    }

    /**
     * An empty name counts as pending, so updateRecommend never queues a refresh for an item
     * without a file name.
     */
    private synchronized static boolean isPending(String fileName) {
        return TextUtils.isEmpty(fileName) || pendingFiles.contains(fileName);
    }

    /**
     * Returns false only when the info file is missing, after deleting that whole version
     * directory; an empty list or a null listener still returns true. Ids grow only while a
     * listener is set: for version 3, the third reported position gets 3 * 1000 + 2 = 3002.
     */
    private boolean notifyPositions(int version, String bookPath) {
        String filePath = PATH.getBookRecomendInfoFile(bookPath);
        boolean ret = true;
        if (!FILE.isExist(filePath)) {
            FILE.deleteDirectory(new File(bookPath));
            ret = false;
        } else {
            List<RecommendFile> list = parseRecommendFiles(bookPath, filePath);
            int id = 0;
            for (RecommendFile p : list) {
                if (p == null) {
                    continue;
                }
                for (int pos : p.positions) {
                    if (listener != null) {
                        listener.onPosition(p.htmlPath, pos, version * 1000 + id);
                        ++id;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reads the version number from the info entry inside the zipped temp file without unpacking
     * it; a missing file, an empty entry, bad JSON or an absent key all give INVALID_VERSION.
     */
    private int readVersion(String filePath) {
        if (!FILE.isExist(filePath)) {
            return INVALID_VERSION;
        }
        ApkUtil apk = new ApkUtil();
        String content = apk.readZipEntry(filePath,
                              PATH.getBookRecomendInfoFileName());
        if (TextUtils.isEmpty(content)) {
            return INVALID_VERSION;
        }
        try {
            JSONObject obj = new JSONObject(content);
            return obj.getInt("version");
        } catch (Exception exception) {
            return INVALID_VERSION;
        }
    }

    /**
     * The update file's modification time serves as the timestamp of the last refresh; rewriting
     * it resets the clock.
     */
    private void scheduleTimedUpdate(final BookItem item, final ArrayList<String> adList,
            final int firstMarkPos, final String bookPath, final String tmpFile, final int version) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    String delFile = PATH.getBookRecomendUpdateFile(bookPath);
                    long lastModify = FILE.getLastModified(delFile);
                    long curTime = System.currentTimeMillis();
                    long days = curTime - lastModify;
                    // The cast keeps the product in long: 25 days is 2,160,000,000 ms, beyond int
                    // range. With the default of one day the threshold is 86,400,000 ms.
                    if (days < (long) updateDelayDays * 24 * 3600 * 1000) {
                        return;
                    }

                    FILE.createDir(bookPath);
                    FILE.writeFile(new byte[] {
                                0, 0
                            }, delFile);
                    // On success the file stays in the pending list; only a thrown exception
                    // clears it here.
                    markFileStarted(item.mFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    removePendingFile(item.mFile);
                }
            }
        });
    }

    /**
     * Unlike the timed path, this refreshes on every call that is not pending, with no delay
     * check.
     */
    private void scheduleMagazineUpdate(final BookItem item, final String bookPath,
                                        final String tmpFile, final int version) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    String delFile = PATH.getBookRecomendUpdateFile(bookPath);
                    FILE.createDir(bookPath);
                    FILE.writeFile(new byte[] {
                                0, 0
                            }, delFile);
                    markFileStarted(item.mFile);
                    // The callback field clears the pending mark when the download reports success
                    // or error; version is INVALID_VERSION when nothing was reported.
                    BookShelfManager manager = new BookShelfManager(URL.URL_MAGAZINE_BOOK_RECOMEND);
                    manager.setCallback(callback);
                    manager.update(item, tmpFile, version);
                } catch (Exception e) {
                    e.printStackTrace();
                    removePendingFile(item.mFile);
                }
            }
        });
    }

    /**
     * Does nothing for a null item. The pending state is read once at the start, so the unpack
     * step and the scheduling step see the same value.
     */
    public void updateRecommend(final BookItem item, final ArrayList<String> adList,
                                final int firstMarkPos) {
        if (item == null) {
            return;
        }
        boolean isPending = isPending(item.mFile);
        final String bookPath = PATH.getBookRecomendPath(item.mFile);
        final String tmpFile = PATH.getBookRecomendTmpFile(item.mFile);

        boolean notified = false;

        String deleteFile = PATH.getBookRecomendDelSignalFile(item.mFile);
        // A delete-signal file wipes every stored version before the newest one is looked up.
        if (FILE.isExist(deleteFile)) {
            FILE.deleteDirectory(new File(bookPath));
        }
        int version = FILE.getMaxVersion(bookPath);
        String latestPath = FILE.getMaxVersionDir(bookPath);

        // The temp archive is unpacked only when no refresh is pending for this file, and the same
        // temp path is handed to the magazine refresh. The archive is deleted whether or not its
        // version could be read.
        if (FILE.isExist(tmpFile) && !isPending) {
            version = readVersion(tmpFile);
            if (version != INVALID_VERSION) {
                // For example, version 7 unpacks into bookPath followed by 7/.
                String newPath = bookPath + "" + version + "/";
                FILE.createDir(newPath);
                ApkUtil apk = new ApkUtil();
                apk.unzip(tmpFile, newPath, true);
                notified = notifyPositions(version, newPath);
            }
            FILE.delete(tmpFile);
        } else if (!TextUtils.isEmpty(latestPath)) {
            notified = notifyPositions(version, latestPath);
        }

        // A failed or missing notification turns version into INVALID_VERSION for the refresh, and
        // old versions are pruned only after a success.
        if (!notified) {
            version = INVALID_VERSION;
        } else {
            deleteOldVersions(bookPath);
        }

        if (!isPending) {
            if (item.isMagazine()) {
                scheduleMagazineUpdate(item, bookPath, tmpFile, version);
            } else {
                scheduleTimedUpdate(item, adList, firstMarkPos, bookPath, tmpFile, version);
            }
        }
    }

    public void setListener(ReadPositionListener listener) {
        this.listener = listener;
    }


    /** One recommendation page of a book: its html file and the positions it is inserted at. */
    static final class RecommendFile {
        String htmlPath;
        int[] positions;
    }
}
