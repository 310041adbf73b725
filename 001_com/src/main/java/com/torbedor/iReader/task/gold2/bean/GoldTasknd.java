package com.torbedor.iReader.task.gold2.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A gold-coin task from the task config: its group (incrId), type, total and remaining counts and
 * its reward items. createAward() turns the reward items into the TaskAward that is reported when
 * the task is done.
 */
public class GoldTasknd {

    /** 活动开启状态 */
    public static final int STATUS_ACTIVE = 1;

    private int groupId;
    private int type;
    private int totalCount;
    private int remainCount;
    private int cliShowNum = -1;
    /**
     * A new task is active until the config says otherwise.
     */
    private int status = STATUS_ACTIVE;
    /**
     * Final, and getConfigs returns this list itself, so callers change it directly. addConfig
     * skips null.
     */
    private final List<Config> configs = new ArrayList<>();
    private TaskAward taskAward;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    /**
     * How often the client may show the task; -1 when the config does not say.
     */
    public int getCliShowNum() {
        return cliShowNum;
    }

    public void setCliShowNum(int cliShowNum) {
        this.cliShowNum = cliShowNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void addConfig(Config config) {
        if (config != null) {
            configs.add(config);
        }
    }

    public List<Config> getConfigs() {
        return configs;
    }

    /**
     * A task is valid while it is active and has runs left.
     */
    public boolean isValid() {
        // Both must hold. An active task with remainCount 0 or below is not valid.
        return status == STATUS_ACTIVE && remainCount > 0;
    }

    /**
     * Builds a fresh award from the reward items.
     */
    public TaskAward createAward() {
        // Replaces any earlier award and drops its give status. The new award takes the coins of
        // the configs present now, so configs added later are not in it.
        taskAward = new TaskAward(this);
        return taskAward;
    }

    public TaskAward getTaskAward() {
        // Built on first use. After resetConfigCoin, the next call builds a fresh one.
        if (taskAward == null) {
            createAward();
        }
        return taskAward;
    }

    /**
     * After a reported award, the next run starts from a fresh award.
     */
    public void resetConfigCoin() {
        taskAward = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{groupId=" + groupId + ", type=" + type + ", totalCount="
                + totalCount + ", remainCount=" + remainCount + ", cliShowNum=" + cliShowNum
                + ", status=" + status + ", configs=" + configs + '}';
    }
}
