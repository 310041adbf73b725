/*
 * Describes one queued fee or media request for a book. The constructor records the target ids,
 * action and callback, stamps the creation time and derives a task key from those fields.
 * compareTo orders tasks by action and age for sorted or priority collections. Batch tasks get
 * keys that also carry the id list's hash and the task index, so separate batches for the same
 * book and action stay distinct.
 */
package com.dorvadex.ddRead.clubfee;

import com.dorvadex.ddRead.fee.FeeCallback;

import java.util.ArrayList;

public class DownloadTask implements Comparable<DownloadTask> {
    public static final String TAG_EMPTY = "";
    public static final String TYPE_DETAIL = "detail";
    public static final String TYPE_DOWN = "down";
    public static final String TYPE_PLAY = "play";
    public String source;
    public static final int ACTION_BUY = 0;
    public static final int ACTION_CACHE = 4;
    public static final int ACTION_DOWN = 5;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_OPEN = 3;
    public static final int ACTION_PAUSE = 6;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_PLAY_ALT = 1;
    public static final int ACTION_PLAY_LOCAL = 7;
    public static final int ACTION_PLAY_OFFLINE = 9;
    public static final int ACTION_PLAY_ONLINE = 8;
    public static final int ACTION_PLAY_START = 2;

    public int actionType;
    public int bookId;
    public FeeCallback<FeeResult> callback;
    public long createTime;
    public volatile boolean cancelled;
    public boolean isFinished;
    public boolean isWaiting;
    public int itemId;
    public boolean isBatch;
    public String taskKey;
    public ArrayList<Integer> idList;
    public int index;//任务序号

    public DownloadTask(int index, boolean isBatch, int bookId, ArrayList<Integer> list, String source, int action, FeeCallback<FeeResult> callback) {
        this.bookId = bookId;
        this.idList = list;
        this.actionType = action;
        this.callback = callback;
        this.isBatch = isBatch;
        this.index = index;
        // buildKey reads bookId, idList, actionType, isBatch and index, so it must run after they
        // are assigned; source is not part of the key.
        this.taskKey = buildKey();
        createTime = System.currentTimeMillis();
        this.source = source;
    }

    private String buildKey() {
        if (isBatch) {
            return bookId + "_" + idList.hashCode() + "_" + getActionName(actionType) + "_batch_" + index;
        }
        // For a single task with bookId 12, ids [3, 4] and ACTION_DOWN, the key is "12_3_down",
        // and an empty or null list gives "12_-1_down". All play-type actions map to "play", so
        // PLAY_START and PLAY_LOCAL on the same first id build equal keys.
        return bookId + "_" + getFirstId() + "_" + getActionName(actionType);
    }

    @Override
    public int compareTo(DownloadTask o) {
        // Tasks with the lower actionType sort first. Within one type, download and cache tasks
        // run oldest first and all others newest first: two DOWN tasks created at 1000 and 1500 ms
        // compare negative, which puts the 1000 one ahead.
        if (actionType == o.actionType) {
            if (actionType == ACTION_DOWN || actionType == ACTION_CACHE) {
                return (int) (createTime - o.createTime);
            }
            return (int) (o.createTime - createTime);
        }
        return actionType - o.actionType;
    }

    public int getFirstId() {
        if (idList != null && idList.size() > 0) {
            return idList.get(0);
        }
        return -1;
    }

    /**
     * Types with no case here, such as ACTION_PAUSE (6), map to TAG_EMPTY.
     */
    private String getActionName(int type) {
        switch (type) {
            case ACTION_BUY:
                return "buy";
            case ACTION_PLAY_START:
            case ACTION_PLAY_LOCAL:
            case ACTION_PLAY_ONLINE:
            case ACTION_PLAY_OFFLINE:
            case ACTION_PLAY_ALT:
                return "play";
            case ACTION_CACHE:
                return "cache";
            case ACTION_OPEN:
                return "open";
            case ACTION_DOWN:
                return "down";
            default:
                break;
        }
        return TAG_EMPTY;
    }

    public static boolean isPlayAction(int action) {
        if (action == ACTION_PLAY || action == ACTION_PLAY_START || action == ACTION_PLAY_ONLINE || action == ACTION_PLAY_LOCAL) {
            return true;
        }
        return false;
    }
}
