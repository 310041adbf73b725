package com.torbedor.iReader.service;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The fetched notices waiting to be shown, by kind (1 the app's, 2 a user's book updates, 3 the
 * operators'), and the server's poll interval in days (0: no polling).
 */
public class NotificationStore {

    private static final NotificationStore INSTANCE = new NotificationStore();

    /**
     * One list per kind, in arrival order. A list is created on first add and kept even when
     * emptied.
     */
    private final Map<Integer, LinkedList<NotificationItem>> pending = new HashMap<>();
    private int pollInterval;

    public static NotificationStore getInstance() {
        return INSTANCE;
    }

    /**
     * Null items are dropped. The same item added twice is kept twice.
     */
    public synchronized void addItem(int kind, NotificationItem item) {
        if (item == null) {
            return;
        }
        LinkedList<NotificationItem> list = pending.get(kind);
        if (list == null) {
            list = new LinkedList<>();
            pending.put(kind, list);
        }
        list.add(item);
    }

    /**
     * Holds the lock for the whole batch, so other calls see all the items or none. Null elements
     * are skipped by addItem.
     */
    public synchronized void addItems(int kind, List<NotificationItem> items) {
        if (items == null) {
            return;
        }
        for (NotificationItem item : items) {
            addItem(kind, item);
        }
    }

    /** The kind's waiting notices (a copy). */
    public synchronized LinkedList<NotificationItem> getItems(int kind) {
        LinkedList<NotificationItem> list = pending.get(kind);
        // Changing the returned list does not change the store.
        return list == null ? new LinkedList<NotificationItem>() : new LinkedList<>(list);
    }

    /** The kind's first waiting notice, or null. */
    public synchronized NotificationItem getNextItem(int kind) {
        LinkedList<NotificationItem> list = pending.get(kind);
        // Does not remove the item. Call markItemShown once it has been shown.
        return list == null || list.isEmpty() ? null : list.getFirst();
    }

    public synchronized void markItemShown(int kind, NotificationItem item) {
        LinkedList<NotificationItem> list = pending.get(kind);
        if (list != null) {
            // NotificationItem has no equals of its own, so this removes the same instance, first
            // occurrence only.
            list.remove(item);
        }
    }

    public synchronized void markItemsShown(int kind, List<NotificationItem> items) {
        LinkedList<NotificationItem> list = pending.get(kind);
        if (list != null && items != null) {
            // Removes every occurrence of each given item.
            list.removeAll(items);
        }
    }

    public synchronized boolean hasPendingNotices() {
        // Emptied lists stay in the map, so each one must be checked.
        for (LinkedList<NotificationItem> list : pending.values()) {
            if (!list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        // The poll interval is kept.
        pending.clear();
    }

    public synchronized int getPollInterval() {
        return pollInterval;
    }

    public synchronized void setPollInterval(int days) {
        pollInterval = days;
    }
}
