/*
 * Holds one fee request (owner, book, chapters, fee type and callback) plus a key built from those
 * fields, which identifies the request in ClubFeeHelper's pending map. Tasks are ordered by fee
 * type, then by creation time, the same way FeeTaskComparator orders them.
 */
package audio.fee;

import java.util.ArrayList;

import callback.ActionCallback;

public class FeeTask implements Comparable<FeeTask> {
    /**
     * Fee types. Lower values sort first, so BUY and PLAY run ahead of CACHE (4) and DOWN (5),
     * while PLAY_SIXTH to PLAY_NINTH sort after them.
     */
    public static final int TYPE_BUY = 0;
    public static final int TYPE_PLAY = 1;
    public static final int TYPE_PLAY_SECOND = 2;
    public static final int TYPE_OPEN = 3;
    public static final int TYPE_CACHE = 4;
    public static final int TYPE_DOWN = 5;
    public static final int TYPE_PLAY_SIXTH = 6;
    public static final int TYPE_PLAY_SEVENTH = 7;
    public static final int TYPE_PLAY_EIGHTH = 8;
    public static final int TYPE_PLAY_NINTH = 9;
    public static final int FLAG_TRUE = 1;
    public static final int FLAG_FALSE = 0;
    public static final String DOWN_SUFFIX = "down";
    public static final String EMPTY_SUFFIX = "";
    public static final String PLAY_SUFFIX = "play";
    public static final String DETAIL_SUFFIX = "detail";

    public boolean batch;
    public int bookId;
    public ArrayList<Integer> chapterIds;
    public boolean finished;
    public int feeType;
    public ActionCallback<AudioDownloadInfo> listener;
    /**
     * Built once in the constructor. Changing bookId, chapterIds, feeType, batch or ownerId later
     * does not update it.
     */
    public String key;
    /**
     * Set to 1 by ClubFeeHelper.startNextTask when the task is posted.
     */
    public int state;
    public volatile boolean running;
    /**
     * Creation time in milliseconds, used for ordering within a fee type.
     */
    public long timestamp;
    public int ownerId;
    public String feeInfo;
    public boolean forceFee;

    public FeeTask(int ownerId, boolean batch, int bookId, ArrayList<Integer> chapterIds, String feeInfo,
                   int feeType, ActionCallback<AudioDownloadInfo> audioDownloadInfoActionCallback) {
        this.bookId = bookId;
        this.chapterIds = chapterIds;
        this.feeType = feeType;
        this.listener = audioDownloadInfoActionCallback;
        this.batch = batch;
        this.ownerId = ownerId;
        // The key reads batch, bookId, chapterIds, feeType and ownerId, which are all assigned
        // above it; feeInfo is not part of the key.
        this.key = buildKey();
        this.timestamp = System.currentTimeMillis();
        this.feeInfo = feeInfo;
    }

    private String buildKey() {
        if (this.batch) {
            // Batch keys use the list hashCode. Lists with the same chapters in the same order
            // and the same owner give the same key, for example "12_<hash>_down_batch_0".
            return bookId + "_" + this.chapterIds.hashCode() + "_" + typeName(this.feeType) + "_batch_" + this
                    .ownerId;
        }
        // Single-chapter keys: bookId 12, chapters [34] and PLAY_EIGHTH give "12_34_play". Every
        // play variant maps to "play", so such tasks for one chapter share a key and replace each
        // other. PLAY_SIXTH gives "12_34_", and an empty chapter list gives "12_-1_...".
        return bookId + "_" + getFirstChapterId() + "_" + typeName(this.feeType);
    }

    @Override
    public int compareTo(FeeTask feeTask) {
        long j;
        if (this.feeType == feeTask.feeType) {
            if (this.feeType == TYPE_DOWN || this.feeType == TYPE_CACHE) {
                j = this.timestamp - feeTask.timestamp;
            } else {
                j = feeTask.timestamp - this.timestamp;
            }
            return (int) j;
        }
        return this.feeType - feeTask.feeType;
    }

    public int getFirstChapterId() {
        // Returns -1 for a null or empty list.
        if (this.chapterIds == null || this.chapterIds.size() <= 0) {
            return -1;
        }
        return this.chapterIds.get(0);
    }

    private String typeName(int i) {
        switch (i) {
            case TYPE_BUY:
                return "buy";
            case TYPE_PLAY:
            case TYPE_PLAY_SECOND:
            case TYPE_PLAY_SEVENTH:
            case TYPE_PLAY_EIGHTH:
            case TYPE_PLAY_NINTH:
                return "play";
            case TYPE_OPEN:
                return "open";
            case TYPE_CACHE:
                return "cache";
            case TYPE_DOWN:
                return "down";
            default:
                return "";
        }
    }

    /**
     * True for PLAY, PLAY_SECOND, PLAY_SEVENTH and PLAY_EIGHTH only; PLAY_SIXTH and PLAY_NINTH are
     * not included.
     */
    public static boolean isPlayingType(int feeType) {
        if ((feeType == FeeTask.TYPE_PLAY || feeType == FeeTask.TYPE_PLAY_SECOND || feeType == FeeTask
                .TYPE_PLAY_EIGHTH) || feeType == FeeTask.TYPE_PLAY_SEVENTH) {
            return true;
        }
        return false;
    }
}
