package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.bookshelf.item.PriceRemindBook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the shelf's lists that their books changed (an update check, a reload, a book that
 * changed or left) and holds the shelf books whose price went down, for the price remind list.
 * Listeners are called on the main thread.
 */
public class BookshelfManager {

    /** A shelf list that shows price remind marks. */
    public interface PriceRemindListener {
        void onPriceRemindUpdate(List<PriceRemindBook> books, String from);

        void onError();
    }

    /** The price remind page, told when its list is ready. */
    public interface LoadCallback {
        void onSuccess();

        void onError(String msg);
    }

    public static final String FROM_LOAD = "load";
    public static final String FROM_UPDATE = "update";
    public static final String FROM_REMOVE = "remove";

    private static volatile BookshelfManager instance;

    /**
     * The handler is bound to the main looper, so every notify runs there whatever thread calls.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or cleared while a notify loop runs; the loop keeps
     * seeing the list as it was when it started.
     */
    private final CopyOnWriteArrayList<PriceRemindListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PriceRemindBook> priceRemindBooks = new CopyOnWriteArrayList<>();
    private LoadCallback loadCallback;
    /** From the remote config: when price cuts are told on the shelf (0: never). */
    private long bookshelfCutNotify;

    private BookshelfManager() {
    }

    public static BookshelfManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfManager.class) {
                if (instance == null) {
                    instance = new BookshelfManager();
                }
            }
        }
        return instance;
    }

    public void addPriceRemindListener(PriceRemindListener listener) {
        // A listener added twice is still told once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** One load callback at a time: a new one replaces the old. */
    public void setLoadCallback(LoadCallback callback) {
        loadCallback = callback;
    }

    public List<PriceRemindBook> getPriceRemindBooks() {
        // This returns a copy, so callers cannot change the list held here.
        return new ArrayList<>(priceRemindBooks);
    }

    public void setBookshelfCutNotify(long bookshelfCutNotify) {
        this.bookshelfCutNotify = bookshelfCutNotify;
    }

    /** Hands the price remind list to the page and the shelf lists. */
    public void loadPriceRemindBooks() {
        // This is posted before the listeners' update on the same handler, so the page is told
        // first.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the post runs, not when it is made. A release in
                // between means no callback is called.
                if (loadCallback != null) {
                    loadCallback.onSuccess();
                }
            }
        });
        notifyListeners(FROM_LOAD);
    }

    /** The shelf was pulled to refresh: the lists show the books again. */
    public void refresh() {
        loadPriceRemindBooks();
    }

    /** The book left the shelf. */
    public void removeByBookId(String bookId) {
        boolean removed = false;
        // The iterator walks a snapshot, so removing from the list inside the loop is allowed, and
        // every entry with the id is removed.
        Iterator<PriceRemindBook> it = priceRemindBooks.iterator();
        while (it.hasNext()) {
            PriceRemindBook book = it.next();
            // Ids are compared as text: a bookId of 7 matches only "7", and a null bookId never
            // matches.
            if (String.valueOf(book.bookId).equals(bookId)) {
                priceRemindBooks.remove(book);
                removed = true;
            }
        }
        // Listeners hear about a removal only when something was actually removed.
        if (removed) {
            notifyListeners(FROM_REMOVE);
        }
    }

    /**
     * This, notifyBookUpdated and onShelfReloaded send the same update; the book id is not passed
     * on.
     */
    public void onBookChanged(String bookId) {
        notifyListeners(FROM_UPDATE);
    }

    public void notifyBookUpdated(String bookId) {
        notifyListeners(FROM_UPDATE);
    }

    /** The update check found new chapters. */
    public void notifyUpdate() {
        notifyListeners(FROM_UPDATE);
    }

    public void onShelfReloaded() {
        notifyListeners(FROM_UPDATE);
    }

    /** The shelf page is gone: nobody is told any more. */
    public void release() {
        // Posts already queued still run, but they find no listener and do nothing.
        listeners.clear();
        loadCallback = null;
    }

    private void notifyListeners(final String from) {
        // The books are copied now, so each listener sees the list as it was at the call, even if
        // it changes before the post runs.
        final List<PriceRemindBook> books = getPriceRemindBooks();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PriceRemindListener listener : listeners) {
                    listener.onPriceRemindUpdate(books, from);
                }
            }
        });
    }
}
