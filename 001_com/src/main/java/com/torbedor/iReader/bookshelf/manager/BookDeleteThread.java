/*
 * Runs a one-shot background deletion of every bookshelf item in a map copied from
 * ShelfItemManager, and reports progress to a Handler with message 201 at the start, 204 after
 * each finished book and 202 at the end. All database work for the batch happens inside one
 * DBAdapter transaction, entered while holding a lock on the adapter instance. Folder entries lose
 * only their shelf rows. Books also have downloads cancelled, player state stopped, caches dropped
 * and, when deleteFiles is set, their files removed. After the loop, the collected ids feed an
 * analytics event, some local DAO clean-ups and an HTTP report built in reportDeletedBooks.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonRecordStore;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.ebk3.PackageDownloadManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;

import app.idea.ServerIdeaDao;
import app.idea.ServerIdeaNumDao;
import app.relation.RelationDao;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BookDeleteThread extends Thread {
    /**
     * 是否已取消删除
     */
    private boolean cancelled = false;
    /**
     * Receives the 201/202/204 progress messages, and runs the VoicePlayer stop posted from the
     * worker thread.
     */
    private Handler handler;
    /**
     * When false, files on disk are kept and only database rows, download tasks and in-memory
     * shelf entries are cleared.
     */
    private boolean deleteFiles = false;
    /**
     * When false, each entry is only removed from ShelfItemManager and passed to
     * delete2DramaInCreatId; book rows, files and reports are left alone.
     */
    private boolean deleteBook = true;

    /**
     * A Thread can be started only once, so a second begin() on the same instance throws
     * IllegalThreadStateException; create a new instance for each batch.
     */
    public void begin() {
        cancelled = false;
        this.start();
    }

    /**
     * The flag is read only at the top of each entry, so the entry in progress finishes. Entries
     * already processed are still committed, because the loop exits normally and the transaction
     * is marked successful.
     */
    public void cancel() {
        cancelled = true;
    }


    /**
     * 上报删除的书籍
     *
     * @param bookIds 删除的ebook_id ,正常是一个，批量删除时是多个(eg:"223344,343434,55656")
     */
    private void reportDeletedBooks(final StringBuffer bookIds) {

        // Builds URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + ids + "&set=0". With ids "223344,343434"
        // the query ends "&bookId=223344,343434&set=0".
        StringBuilder request = new StringBuilder();
        request.append(URL.URL_CHANGE_UPDATE_NOTIFY);
        request.append("&bookId=" + bookIds.toString());
        request.append("&set=0");

        PluginRely.IPluginHttpListener mlistener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int CacheType, Object Result, Object... obj) {
                String textResult = String.valueOf(Result);
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(request.toString()), mlistener, null);
    }

    private void clearChapterCache(long bookId) {
        //删除目录缓存
        FILE.clearChapCache((int) bookId);
    }

    @Override
    public void run() {
        super.run();

        // 删除开始
        handler.sendEmptyMessage(201);

        // The loop walks the map returned by copyItemMap, while each deletion calls removeById on
        // the manager itself.
        ConcurrentHashMap<Long, BookShelfBook> deleteItemsCopy = ShelfItemManager.getInstance().copyItemMap();

        if (deleteItemsCopy != null && deleteItemsCopy.size() > 0) {
            int deleteNum = 0;
            // These four buffers each gain one comma-terminated field per deleted book (folders
            // excluded), so they stay aligned index by index. Their trailing commas are removed
            // after the transaction.
            StringBuffer item_ids = new StringBuffer();// "32,343,533"
            StringBuffer book_srcs = new StringBuffer();
            StringBuffer book_names = new StringBuffer();
            StringBuffer book_type = new StringBuffer();
            // Filled only by complete cartoons whose mBookOverStatus is not 1 and by type 24
            // books; voice and other books are never reported.
            StringBuffer bookIds = new StringBuffer();// 需要上报删除的书籍ID


            Set<Entry<Long, BookShelfBook>> set = deleteItemsCopy.entrySet();

            // One transaction covers the whole batch. If anything in the loop throws,
            // setTransactionSuccessful is skipped and the finally block only ends the transaction.
            synchronized (DBAdapter.getInstance()) {
                DBAdapter.getInstance().beginTransaction();
                try {
                for (Entry<Long, BookShelfBook> m : set) {
                    long keyId = m.getKey();
                    BookShelfBook bookToBeDeleted = m.getValue();
                    if (cancelled) {
                        break;
                    }

                    if (deleteBook) {
                        // Clears any queued 204 before this book's own 204 is sent, so progress
                        // messages do not pile up while the batch runs.
                        handler.removeMessages(204);
                        BookItem book = DBAdapter.getInstance().queryBook(keyId);

                        //当前删除的是目录
                        if (null == book) {

                            String shelfItemClass = DBAdapter.getInstance().queryShelfItemClassById(keyId);
                            DBAdapter.getInstance().deleteShelfItemBookById(keyId);
                            if (!DBAdapter.isFolderTypeBookShelf(shelfItemClass)) {
                                LinkedList<String> delClassStack = new LinkedList<String>();
                                delClassStack.add(shelfItemClass);
                                DBAdapter.getInstance().clearInvalidClass(delClassStack);
                            }
                            ShelfItemManager.getInstance().removeById(keyId);
                            continue; // 当前是目录则直接跳过
                        }
                        // Example: books 32 and 343 leave item_ids as "32,343," until the trailing
                        // comma is trimmed.
                        item_ids.append(book.mBookID + ",");
                        book_srcs.append(book.mBookSrc + ",");
                        book_names.append(book.mName + ",");
                        // The "ct" field is "2" for type 26 and "1" for every other type.
                        book_type.append(book.mType == 26 ? "2," : "1,");
                        deleteNum++;

                        FileDownloadManager.getInstance().removeRecommedData(bookToBeDeleted);
                        final String path = book.mFile;
                        // This branch is chosen by the shelf item's totalSize, not by book.mType,
                        // so a cartoon-complete item never reaches the voice or type 24 branches.
                        if (CartoonUtil.isCompleteState(bookToBeDeleted.totalSize)) {
                            //停止下载及取消回调
                            CartoonDownloadManager.getInstance().cancelDownload(String.valueOf(bookToBeDeleted.bookId));
                            //删除漫画文件
                            String cartoondir = PATH.getCartoonDir(String.valueOf(bookToBeDeleted.bookId));
                            if (deleteFiles) {
                                FILE.deleteDirectorySafe(new File(cartoondir));
                                ArrayList<String> urls = CartoonHelper.getPictureFilePaths(bookToBeDeleted.bookId);
                                // A null path list counts as zero entries, so nothing is deleted
                                // for it.
                                int count = urls == null ? 0 : urls.size();
                                for (int i = 0; i < count; i++) {
                                    FILE.deleteFileSafe(urls.get(i));
                                }
                                ArrayList<String> thumb = CartoonHelper.getThumbnailPaths(bookToBeDeleted.bookId);
                                int count3 = thumb == null ? 0 : thumb.size();
                                for (int i = 0; i < count3; i++) {
                                    FILE.deleteFileSafe(thumb.get(i));
                                }
                                FILE.deleteDirectorySafe(new File(DrmPathUtil.getBookDrmDir(bookToBeDeleted.bookId)));
                            }
                            //删除漫画本地存储的数据
                            CartoonDownloadHelper.getInstance().deleteCartoonData(String.valueOf(bookToBeDeleted.bookId));
                            if (book.mBookOverStatus != 1) {
                                bookIds.append(book.mBookID + ",");
                            }
                        } else if (book.mType == 26 || book.mType == 27) {
                            VoiceDownloadManager.getInstance().getDownloader(book.mType).cancelDownload(String.valueOf(book.mBookID));
                            final ChapterBean chapterBean = VoicePlayer.getInstance().getCurrentChapter();
                            // Stops playback only when the current chapter has both this book's id
                            // and this book's type. The stop is posted to the handler rather than
                            // called on this worker thread.
                            if (chapterBean != null && book.mBookID == chapterBean.mBookId && chapterBean.mType == book.mType) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        VoicePlayer.getInstance().stop();
                                    }
                                });
                            }
                        } else if (book.mType == 24) {
                            BaseBook.onBookDeleted(book);
                            bookIds.append(book.mBookID + ",");
                        }
                        FeeDownloadManager.getInstance().remove(path);
                        // A book whose mFile equals "Net_Book_Path" skips this whole block: its
                        // row is not deleted, it stays in ShelfItemManager and no 204 is sent for
                        // it.
                        if (!path.equals("Net_Book_Path")) {
                            FILE.deleteFileSafe(PATH.getBookCachePathName(path) + ".cache");
                            // A fee download is cancelled only when mDownStatus is non-zero.
                            if (book.mDownStatus != 0)
                                FeeDownloadManager.getInstance().cancel(book.mFile);
                            if (deleteFiles) {
                                if (book != null) {
                                    FILE.deleteFileSafe(PATH.getChapListPathName_New(book.mBookID));
                                    FILE.deleteFileSafe(book.mCoverPath);
                                    // Looks up the cover bitmap cached at shelf-cell size and
                                    // recycles it unless it is already recycled.
                                    Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(book.mCoverPath, BookImageView.bookWidth, BookImageView.bookHeight);
                                    if (!BitmapUtil.isRecycled(bitmap)) {
                                        bitmap.recycle();
                                    }
                                    // Type 24 books live in a directory that is removed whole
                                    // after their pending tasks are cancelled and removed. Other
                                    // books lose the main file, its temp download file, both DRM
                                    // files and the chapter cache.
                                    if (book.mType == 24) {
                                        SerializedEpubHelper.cancelIxbeBexTasks(book.mBookID);
                                        SerializedEpubHelper.removeIxbeBexTasks(book.mBookID);
                                        String dir = PATH.getSerializedEpubBookDir(book.mBookID);
                                        FILE.deleteDirectorySafe(new File(dir));

                                    } else {
                                        FILE.deleteFileSafe(path);
                                        FILE.deleteFileSafe(DOWNLOAD_INFO.createTmpPathName(path));

                                        FILE.deleteFileSafe(DrmPathUtil.getDrmFilePath(book.mBookID));
                                        FILE.deleteFileSafe(DrmPathUtil.getDrmInfoPath(book.mBookID));

                                        clearChapterCache(book.mBookID);
                                    }
                                }
                            }

                            // A failure here is only printed. The loop goes on and the transaction
                            // is still committed for the other entries.
                            try {
                                DBAdapter.getInstance().deleteBook(book.mID);

                                CommonDbAdapter.getInstance().insertIntRecord(book.mBookID);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }


                            // 从缓存中删除
                            ShelfItemManager.getInstance().removeById(keyId);

                            File f = new File(PATH.getBookRecomendPath(book.mFile));
                            if (f.exists() && f.isDirectory()) {
                                FILE.deleteDirectorySafe(f);
                            }
                            // Cartoon reading records go only with deleteFiles, while the
                            // SPCartoonStore entry and the package download are always cleared.
                            if (deleteFiles) {
                                CartoonRecordStore.getInstance().deleteRecord(String.valueOf(book.mBookID));
                            }
                            SPCartoonStore.getInstance().remove(String.valueOf(book.mBookID));
                            PackageDownloadManager.getInstance().cancel(path);
                            handler.sendEmptyMessage(204);
                        }
                    } else {
                        //不删book表
                        ShelfItemManager.getInstance().removeById(keyId);
                        DBAdapter.getInstance().delete2DramaInCreatId(keyId);
                    }
                }
                DBAdapter.getInstance().setTransactionSuccessful();
                } finally {
                DBAdapter.getInstance().endTransaction();
                }
            }


            // Non-empty item_ids means at least one book was handled, so every parallel buffer has
            // a trailing comma to trim. Example: "32,343," becomes "32,343".
            if (item_ids.length() > 0) {
                item_ids.deleteCharAt(item_ids.lastIndexOf(","));
                book_srcs.deleteCharAt(book_srcs.lastIndexOf(","));
                book_names.deleteCharAt(book_names.lastIndexOf(","));
                book_type.deleteCharAt(book_type.lastIndexOf(","));
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("num", String.valueOf(deleteNum));
                map.put("bid", item_ids.toString());
                map.put("src", book_srcs.toString());
                map.put("bookname", book_names.toString());
                map.put("ct", book_type.toString());
                map.put("ti", String.valueOf(System.currentTimeMillis()));
                map.put("uid", Account.getInstance().getUserName());
                // Sends "ps05" with the count, ids, sources, names, types, the current time and
                // the user name, then removes the same comma-joined ids from the idea and relation
                // DAOs.
                BEvent.event("ps05", map);

                ServerIdeaDao.getInstance().delete(item_ids.toString());
                ServerIdeaNumDao.getInstance().delete(item_ids.toString());

                // 删除缓存的关联推荐的数据
                RelationDao.getInstance().delete(item_ids.toString());
            }

            // The report is sent only when at least one cartoon or type 24 book was collected.
            if (bookIds.length() > 0) {
                bookIds.deleteCharAt(bookIds.lastIndexOf(","));
                reportDeletedBooks(bookIds);
            }
        }
        deleteItemsCopy.clear();
        // 删除结束
        handler.sendEmptyMessage(202);
    }

    /**
     * Defaults deleteBook to true, so the full delete path runs.
     */
    public BookDeleteThread(Handler handler, boolean deleteFiles) {
        this(handler, deleteFiles, true);
    }

    public BookDeleteThread(Handler handler, boolean deleteFiles, boolean deleteBook) {
        this.handler = handler;
        this.deleteFiles = deleteFiles;
        this.deleteBook = deleteBook;
    }

}
