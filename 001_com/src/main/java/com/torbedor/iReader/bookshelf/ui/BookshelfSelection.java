/*
 * Holds one process-wide set of selected bookshelf items, keyed by each item's getId() value, plus
 * a second map of the selected items whose bookClass DBAdapter reports as a folder type. The add
 * and remove methods keep both maps and lastAddedId in step. Each real change posts the new
 * selection size to every registered CountListener on the main looper. Query methods copy or scan
 * the selection to build share lists, count or classify entries by bookType, and match the voice
 * chapter now playing against selected bookIds.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Handler;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookshelfSelection {

    /**
     * getShareableBooks stops collecting once the list already holds this many items and another
     * shareable item is met.
     */
    private static final int MAX_SHARE_COUNT = 100;
    private static BookshelfSelection instance;

    public boolean multiSelect;
    /**
     * Holds -1 when there is none; either remove method resets it to -1 when it removes that same
     * id.
     */
    private long lastAddedId = -1;
    /**
     * Keyed by getId() cast to long, which is a different value from the bookId field that the
     * type checks below test.
     */
    private ConcurrentHashMap<Long, BookShelfBook> allBooks = new ConcurrentHashMap<>();
    /**
     * Always a subset of allBooks, filled by addBook and markFolder; removeFolder can shrink it
     * without touching allBooks or the count.
     */
    private ConcurrentHashMap<Long, BookShelfBook> folderBooks = new ConcurrentHashMap<>();
    private final LinkedList<CountListener> listeners = new LinkedList<>();
    private ShelfMode mode = ShelfMode.Normal;

    private BookshelfSelection() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static BookshelfSelection getInstance() {
        if (instance == null) {
            synchronized (BookshelfSelection.class) {
                if (instance == null) {
                    return instance = new BookshelfSelection();
                }
            }
        }
        return instance;
    }

    /**
     * Each listener gets its own posted runnable, and allBooks.size() is read when that runnable
     * runs, not when it is posted, so several quick changes may all report the same final count.
     */
    private synchronized void notifyListeners() {
        Handler handler = new Handler(APP.getAppContext().getMainLooper());
        for (final CountListener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCountChanged(allBooks.size());
                }
            });
        }
    }
    public synchronized int getBookCount() {
        return (allBooks == null) ? 0 : allBooks.size();
    }
    /**
     * Tracks an already-selected folder-type item that is not yet in folderBooks; the total count
     * is unchanged, so no listener is called.
     */
    public synchronized void markFolder(BookShelfBook bookShelfItem) {
        if (bookShelfItem == null) {
            return;
        }

        if (!folderBooks.containsKey((long) bookShelfItem.getId()) && allBooks.containsKey((long) bookShelfItem.getId())) {
            if (DBAdapter.isFolderTypeBookShelf(bookShelfItem.bookClass)) {
                folderBooks.put((long) bookShelfItem.getId(), bookShelfItem);
            }
        }
    }
    /**
     * Returns false without notifying for null or an id already selected, so adding id 5 twice
     * gives true then false and only one notification.
     */
    public synchronized boolean addBook(BookShelfBook bookShelfItem) {
        if (bookShelfItem == null) return false;

        if (!allBooks.containsKey((long) bookShelfItem.getId())) {
            lastAddedId = (long) bookShelfItem.getId();
            allBooks.put((long) bookShelfItem.getId(), bookShelfItem);
            if (DBAdapter.isFolderTypeBookShelf(bookShelfItem.bookClass)) {
                folderBooks.put((long) bookShelfItem.getId(), bookShelfItem);
            }
            notifyListeners();
            return true;
        }
        return false;
    }
    public synchronized void addListener(final CountListener param) {
        listeners.add(param);
    }
    /**
     * Snapshot taken in ConcurrentHashMap iteration order, which need not match the order items
     * were added.
     */
    public synchronized List<Long> getBookIds() {
        List<Long> list = new ArrayList();
        for (Map.Entry<Long, BookShelfBook> item : allBooks.entrySet()) {
            list.add(item.getKey());
        }
        return list;
    }
    /**
     * Listeners receive 0 unless another book is added before their posted runnables run.
     */
    public synchronized void clear() {
        allBooks.clear();
        folderBooks.clear();
        notifyListeners();

    }
    public synchronized List<BookShelfBook> getBooks() {
        List<BookShelfBook> list = new ArrayList();
        for (Map.Entry<Long, BookShelfBook> item : allBooks.entrySet()) {
            list.add(item.getValue());
        }
        return list;
    }
    /**
     * Items with bookId 0 are skipped before the cap check. With exactly 100 shareable items the
     * loop ends without a toast; a 101st shows the toast and stops the loop.
     */
    public synchronized ArrayList<BookShelfBook> getShareableBooks() {
        ArrayList<BookShelfBook> list = new ArrayList();
        for (Map.Entry<Long, BookShelfBook> item : allBooks.entrySet()) {
            BookShelfBook bsi = item.getValue();
            if ("0".equalsIgnoreCase(String.valueOf(bsi.bookId))) {
                continue;
            }
            if (list.size() >= MAX_SHARE_COUNT) {
                APP.showToast(APP.getString(R.string.bookshelf_share_most_book));
                break;
            }
            list.add(bsi);
        }
        return list;
    }
    public synchronized int getFolderCount() {
        return folderBooks.size();
    }
    /**
     * Shallow copy: a new map that holds the same BookShelfBook objects, so edits to an entry show
     * in both maps.
     */
    public ConcurrentHashMap<Long, BookShelfBook> copyBooks(){
        ConcurrentHashMap<Long, BookShelfBook> result = new ConcurrentHashMap<>();
        result.putAll(allBooks);
        return result;
    }
    /**
     * Returns the live map, so changes made through it skip the lock, folderBooks, lastAddedId and
     * listener notification.
     */
    public ConcurrentHashMap<Long, BookShelfBook> getBookMap() {
        return allBooks;
    }

    public synchronized int getTotalCount(){
        return allBooks.size();
    }
    public interface CountListener {
        void onCountChanged(int total);
    }

    public long getLastAddedId() {
        return lastAddedId;
    }

    public synchronized LinkedList<BookShelfBook> getBookList(){
        LinkedList<BookShelfBook> linkedList = new LinkedList<>();
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            linkedList.add(bookShelfItem);
        }
        return linkedList;
    }
    /**
     * 获取已选书籍的数量
     */
    public int getBookSize() {
        return allBooks == null ?0:allBooks.size();
    }

    /**
     * "First" means whatever the map iteration yields first, not the earliest added; returns -1
     * when nothing is selected.
     */
    public long getFirstBookId() {
        if (allBooks == null) {
            return -1;
        }
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            if (bookShelfItem != null) {
                return (long) bookShelfItem.getId();
            }
        }
        return -1;
    }

    /**
     * Null entries are skipped; for bookTypes 26, 3, 27 and 5 the result is 2.
     */
    public int countNormalBooks() {
        if (allBooks == null) {
            return 0;
        }
        int count = 0;
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            if (bookShelfItem==null) continue;

            if (bookShelfItem.bookType != 26
                    &&bookShelfItem.bookType != 27)
                count++;
        }
        return count;
    }

    /**
     * An empty selection returns true because the loop never runs; a null entry, another bookType
     * or a bookId of 0 or less returns false.
     */
    public boolean isAllSpecial() {
        if (allBooks == null) {
            return false;
        }
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            if (bookShelfItem== null
                    || (bookShelfItem.bookType != 26 && bookShelfItem.bookType != 27)
                    || bookShelfItem.bookId <= 0)
                return false;
        }
        return true;
    }

    public synchronized boolean containsBook(Long id) {
        return allBooks.containsKey(id);
    }

    public synchronized ShelfMode getMode() {
        return mode;
    }

    /**
     * True when every entry has bookId 0 or bookType 29, and true for an empty selection; a null
     * entry returns false.
     */
    public boolean isAllNonSelectable() {
        if (allBooks == null) {
            return false;
        }
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            if (bookShelfItem==null) return false;
            if (bookShelfItem.bookId != 0 && bookShelfItem.bookType != 29)
                return false;
        }
        return true;
    }

    /**
     * Matches the player's current chapter mBookId against each entry's bookId field, not its map
     * key.
     */
    public boolean isVoicePlayingInShelf() {
        if (allBooks == null) return false;
        ChapterBean chapterBean = VoicePlayer.getInstance().currentChapter;
        if (chapterBean == null) return false;
        long bookId = chapterBean.mBookId;
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            if (bookShelfItem!=null && bookShelfItem.bookId == bookId) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        if (allBooks == null)
            return false;
        return false;
    }

    /**
     * Each entry passes if its bookId is 0, or if it has bookType 26 or 27 with a positive bookId;
     * a type 26 entry with bookId -3 fails.
     */
    public boolean isAllFreeOrSpecial() {
        if (allBooks == null) {
            return false;
        }
        for (BookShelfBook bookShelfItem : allBooks.values()) {
            if (bookShelfItem == null)
                return false;
            if (bookShelfItem.bookId == 0)
                continue;
            if ((bookShelfItem.bookType == 26
                      || bookShelfItem.bookType == 27) && bookShelfItem.bookId > 0)
                continue;
            else
                return false;
        }
        return true;
    }

    /**
     * Listeners are notified only when the id was present, and folder tracking for it is dropped
     * too.
     */
    public synchronized void removeBookById(Long id) {
        if (allBooks.containsKey(id)) {
            if (lastAddedId == id)
                lastAddedId = -1;
            allBooks.remove(id);
            if (folderBooks.containsKey(id))
                folderBooks.remove(id);
            notifyListeners();
        }
    }

    /**
     * Only folder tracking is removed; the item stays selected, so no listener is notified.
     */
    public synchronized void removeFolder(Long id) {
        if (folderBooks.containsKey(id))
            folderBooks.remove(id);
    }

    /**
     * Same steps as removeBookById, keyed by the item's getId(); reports whether anything was
     * removed.
     */
    public synchronized boolean removeBookItem(BookShelfBook bsi) {
        if (bsi == null) return false;

        if (allBooks.containsKey((long) bsi.getId())) {
            if (lastAddedId == (long) bsi.getId())
                lastAddedId = -1;
            allBooks.remove((long) bsi.getId());
            if (folderBooks.containsKey((long) bsi.getId()))
                folderBooks.remove((long) bsi.getId());
            notifyListeners();
            return true;
        }
        return false;
    }

    public synchronized void removeListener(CountListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setMode(ShelfMode mode) {
        this.mode = mode;
    }

    /**
     * Copies name, class and cover onto the stored object in place; folderBooks membership is not
     * re-checked after a bookClass change, and listeners are not notified.
     */
    public synchronized void updateBook(BookShelfBook bookShelfItem) {
        if (bookShelfItem == null || allBooks == null) return;

        BookShelfBook item = allBooks.get((long) bookShelfItem.getId());
        if (item != null && ((long) item.getId()) == (long) bookShelfItem.getId()) {
            item.bookName = bookShelfItem.bookName;
            item.bookClass = bookShelfItem.bookClass;
            item.coverPath = bookShelfItem.coverPath;
        }
    }
}
