package task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The order in which queued book downloads are started, the books bought through an order, and
 * the downloads that run silently (no toast or dialog when they end). Cleared on a fresh start.
 */
public final class TaskOrder {

    /**
     * Concurrent collections, so any thread may read or change them without a lock.
     */
    private static final List<String> sOrderedKeys = new CopyOnWriteArrayList<>();
    private static final Set<Integer> sOrderBooks = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> sSilentTasks = ConcurrentHashMap.newKeySet();

    private TaskOrder() {
    }

    /**
     * Queues a download key after the ones already queued; the book counts as an order book.
     */
    public static void addOrder(int bookId, String downloadKey) {
        sOrderBooks.add(bookId);
        // A null key queues nothing, but the book is still marked. A key that is already queued
        // keeps its first place.
        if (downloadKey != null && !sOrderedKeys.contains(downloadKey)) {
            sOrderedKeys.add(downloadKey);
        }
    }

    public static void addSilentTask(int bookId) {
        sSilentTasks.add(bookId);
    }

    public static boolean isOrderBook(int bookId) {
        return sOrderBooks.contains(bookId);
    }

    public static boolean isSilentTask(int bookId) {
        return sSilentTasks.contains(bookId);
    }

    /**
     * The queued download keys in order, or null when none is queued.
     */
    public static List<String> getOrderedKeys() {
        // Returns a copy, and null rather than an empty list, so callers must check for null.
        return sOrderedKeys.isEmpty() ? null : new ArrayList<>(sOrderedKeys);
    }

    /**
     * Clears the queue and both book sets.
     */
    public static void reset() {
        sOrderedKeys.clear();
        sOrderBooks.clear();
        sSilentTasks.clear();
    }
}
