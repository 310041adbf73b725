package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Readers' idea counts of the book, by chapter and group (paragraph id or percent), as loaded from
 * the server, plus the changes the user made since (changed counts). A loaded page also carries
 * the ideas themselves (records) so they can be cached in the database.
 */
public class PageIdeas {
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> counts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> changedCounts = new ConcurrentHashMap<>();
    private final Set<Integer> loadedChapters = new HashSet<>();
    private final ArrayList<ServerIdea> records = new ArrayList<>();

    /** Counts by chapter, then group. */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getIdeas() {
        return counts;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getPages() {
        return counts;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getCounts() {
        return counts;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getChangedCounts() {
        return changedCounts;
    }

    public boolean containsPage(int chapterId) {
        return counts.containsKey(chapterId);
    }

    public synchronized boolean isLoadedFromServer(int chapterId) {
        return loadedChapters.contains(chapterId);
    }

    public synchronized ArrayList<Integer> getChapterIds() {
        return new ArrayList<>(loadedChapters);
    }

    public synchronized ArrayList<ServerIdea> getRecords() {
        return records;
    }

    /** Adds counts loaded from the database cache. */
    public void addIdeas(Map<Integer, ConcurrentHashMap<Double, Integer>> ideas) {
        if (ideas != null) {
            counts.putAll(ideas);
        }
    }

    /** The ideas of a chapter loaded from the server: their number by group becomes the count. */
    public synchronized void putIdeas(int chapterId, Map<Double, ArrayList<ServerIdea>> ideas, int total) {
        ConcurrentHashMap<Double, Integer> chapter = new ConcurrentHashMap<>();
        if (ideas != null) {
            for (Map.Entry<Double, ArrayList<ServerIdea>> entry : ideas.entrySet()) {
                ArrayList<ServerIdea> list = entry.getValue();
                chapter.put(entry.getKey(), list == null ? 0 : list.size());
                if (list != null) {
                    records.addAll(list);
                }
            }
        }
        counts.put(chapterId, chapter);
        loadedChapters.add(chapterId);
    }

    public void put(int chapterId, Map<Double, ArrayList<ServerIdea>> ideas, int total) {
        putIdeas(chapterId, ideas, total);
    }

    /** Takes over what another load brought. */
    public synchronized void merge(PageIdeas other) {
        if (other == null) {
            return;
        }
        counts.putAll(other.counts);
        loadedChapters.addAll(other.loadedChapters);
    }

    /** The user added (add true) or removed an idea in the group. */
    public void changeCount(int chapterId, double groupId, boolean add) {
        ConcurrentHashMap<Double, Integer> chapter = changedCounts.get(chapterId);
        if (chapter == null) {
            chapter = new ConcurrentHashMap<>();
            changedCounts.put(chapterId, chapter);
        }
        Integer old = chapter.get(groupId);
        chapter.put(groupId, (old == null ? 0 : old) + (add ? 1 : -1));
    }
}
