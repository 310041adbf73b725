/*
 * Counts notes per chapter and percent position, keeping a total and a private tally for each
 * position, so a caller can ask how many notes fall in a span of a chapter. The map is read from
 * PercentIdeaDao for the book on construction, flush and loadCounts, and add, delete and update
 * then change it in memory only. After clear the map is null, so countInRange returns 0, delete
 * and update do nothing, and the next add starts from an empty map.
 */
package com.torbedor.iReader.idea.bean;

import android.annotation.SuppressLint;

import app.idea.PercentIdeaDao;

import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;
import java.util.Set;

public class IdeaCountSource {

    private HashMap<Integer, HashMap<Double, PercentCount>> countsByChapter;
    private BookItem bookItem;
    public static final int KIND_ALL = 0; // 全部
    public static final int KIND_PUBLIC = 1; // 公开笔记
    public static final int KIND_PRIVATE = 2; // 私密笔记

    /**
     * The stored counts are read here, so building this object already queries the DAO for
     * bookItem.mID.
     */
    public IdeaCountSource(BookItem bookItem) {
        this.bookItem = bookItem;
        loadCounts();
    }

    /**
     * Creates the chapter map and the percent entry on first use, then adds one to the total, and
     * to the private tally when the note is private.
     */
    @SuppressLint("UseSparseArrays")
    public void add(PercentIdeaBean b) {
        if (countsByChapter == null) {
            countsByChapter = new HashMap<>();
        }
        HashMap<Double, PercentCount> aChapter = countsByChapter.get(b.chapterId);
        if (aChapter == null) {
            aChapter = new HashMap<>();
            countsByChapter.put(b.chapterId, aChapter);
        }
        PercentCount count = aChapter.get(b.percent);
        if (count == null) {
            count = new PercentCount();
            aChapter.put(b.percent, count);
        }
        count.count++;
        if (b.isPrivate()) {
            count.privateCount++;
        }
    }

    public void clear() {
        countsByChapter = null;
    }

    /**
     * Sums every percent key p with rangeStart <= p <= rangeEnd, taking privateCount when isPrivae
     * is set and count otherwise; the end comes before the start in the argument list. Example:
     * keys 0.2 (count 3) and 0.5 (count 1) with start 0.2 and end 0.4 give 3.
     */
    public int countInRange(int chapterId, Double rangeEnd, Double rangeStart, boolean isPrivae) {
        if (countsByChapter == null) {
            return 0;
        }
        HashMap<Double, PercentCount> aChapter = countsByChapter.get(chapterId);
        if (aChapter == null) {
            return 0;
        }
        int total = 0;
        Set<Double> percents = aChapter.keySet();
        for (Double p : percents) {
            if (p == null) {
                continue;
            }
            // Both bounds are compared as doubles, so an entry at exactly the start is included.
            if (p >= rangeStart && p <= rangeEnd) {
                PercentCount count = aChapter.get(p);
                if (count != null) {
                    total += isPrivae ? count.privateCount : count.count;
                }
            }
        }

        return total;
    }

    /** Drops the counts kept in memory and reads the stored ones again. */
    public void flush() {
        loadCounts();
    }

    public void loadCounts() {
        this.countsByChapter = PercentIdeaDao.getInstance().getPercentMap(bookItem.mID);
    }

    /**
     * Lowers the tallies only on an existing entry, and the entry stays in the map even at zero.
     */
    public void delete(PercentIdeaBean b) {
        if (countsByChapter == null) {
            return;
        }
        HashMap<Double, PercentCount> aChapter = countsByChapter.get(b.chapterId);
        if (aChapter == null) {
            return;
        }
        PercentCount count = aChapter.get(b.percent);
        if (count == null) {
            return;
        }
        count.count--;
        if (b.isPrivate()) {
            count.privateCount--;
        }
    }

    /**
     * Changes only an existing entry: KIND_ALL adds one to the total (and to the private tally for
     * a private note), KIND_PUBLIC lowers the private tally, KIND_PRIVATE raises it, and any other
     * value changes nothing.
     */
    public void update(PercentIdeaBean b, int oldKind) {

        if (countsByChapter == null) {
            return;
        }
        HashMap<Double, PercentCount> aChapter = countsByChapter.get(b.chapterId);
        if (aChapter == null) {
            return;
        }
        PercentCount count = aChapter.get(b.percent);
        if (count == null) {
            return;
        }

        switch (oldKind) {
            case KIND_ALL: // 全部
                count.count++;
                if (b.isPrivate()) {
                    count.privateCount++;
                }
                break;
            case KIND_PUBLIC: // 公开笔记
                count.privateCount--;
                break;
            case KIND_PRIVATE: // 私密笔记
                count.privateCount++;
                break;
            default:
                break;
        }
    }

    public static class PercentCount {
        public int count;
        public int privateCount;
    }
}
