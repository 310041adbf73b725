package com.torbedor.iReader.read.task;

import java.util.ArrayList;

/**
 * The chapter-end coin task: rounds (wheels) of four red packets; a packet pays goldNum coins,
 * some only after watching a video. A new wheel opens wheelIntervalTime ms after the last one was
 * rewarded. doneStatus 2 means all wheels are done.
 */
public class ChapterEndTask {

    /** One red packet of a wheel. rewardStatus 1 means it was claimed. */
    public static class ChapterEndRedPacket implements Comparable<ChapterEndRedPacket> {
        public String subId;
        public int needWatch;
        public int goldNum;
        public int rewardStatus;
        public long rewardTime;
        public int sort;

        public boolean isRewarded() {
            return rewardStatus == 1;
        }

        @Override
        public int compareTo(ChapterEndRedPacket other) {
            // Orders packets by sort, so sorting a wheel's subList puts them in that order.
            return Integer.compare(sort, other.sort);
        }

        @Override
        public String toString() {
            return "{sub=" + subId + ", gold=" + goldNum + ", watch=" + needWatch + ", status=" + rewardStatus + "}";
        }
    }

    /** A round of four packets; nextWheel is the round after it. */
    public static class ChapterEndWheel {
        public int wheelNum;
        public long rewardTime;
        public ArrayList<ChapterEndRedPacket> subList;
        public ChapterEndWheel nextWheel;

        public boolean isAllRewarded() {
            // A wheel without a packet list counts as not done; an empty list counts as all
            // rewarded.
            if (subList == null) {
                return false;
            }
            for (ChapterEndRedPacket packet : subList) {
                if (!packet.isRewarded()) {
                    return false;
                }
            }
            return true;
        }
    }

    public static final int DONE_STATUS_FINISHED = 2;

    public String id;
    public int style;
    public String taskId;
    public String watchVideoTitle;
    public String noWatchVideoTitle;
    public long wheelIntervalTime;
    public int doneStatus;
    public ChapterEndWheel wheel;
    private boolean force;

    /** With force set, the waiting time between wheels is not waited for. */
    public void setForce(boolean force) {
        this.force = force;
    }

    /** The task has a wheel of packets and is not finished. */
    public boolean isValid() {
        // Fewer than four packets makes the task invalid, as does doneStatus 2.
        return wheel != null && wheel.subList != null && wheel.subList.size() >= 4
                && doneStatus != DONE_STATUS_FINISHED;
    }

    /** The task can be shown now: valid, and not waiting between wheels. */
    public boolean isAvailable() {
        if (!isValid()) {
            return false;
        }
        // A rewardTime of 0 or less means the wheel has not been rewarded, so there is nothing to
        // wait for.
        if (force || wheel.rewardTime <= 0) {
            return true;
        }
        // Uses the phone clock in ms. A rewardTime of 10 000 with wheelIntervalTime 60 000 becomes
        // available at 70 000.
        return System.currentTimeMillis() - wheel.rewardTime >= wheelIntervalTime;
    }

    @Override
    public String toString() {
        return "ChapterEndTask{id=" + id + ", taskId=" + taskId + ", style=" + style + ", doneStatus=" + doneStatus
                + ", wheel=" + (wheel == null ? null : wheel.wheelNum + ":" + wheel.subList) + "}";
    }
}
