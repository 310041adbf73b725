package com.torbedor.iReader.task.gold2.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The awards of one run of a gold task, keyed by award type (the reward item's type as text).
 * Each award is given at most once: onGiveAward marks it, a failed report marks it failed so
 * that it can be given again.
 */
public class TaskAward {

    public static final int GIVE_STATUS_NONE = 0;
    public static final int GIVE_STATUS_GIVEN = 1;
    public static final int GIVE_STATUS_FAIL = 2;

    /** Award type of coins. */
    public static final String AWARD_COIN = "1";
    /** Award type of ad-free time. */
    public static final String AWARD_NO_AD_TIME = "2";

    private final GoldTasknd goldTasknd;
    /**
     * Insertion order follows the config order. A later item of the same type overwrites the
     * earlier coins.
     */
    private final Map<String, Integer> configCoins = new LinkedHashMap<>();
    private final Map<String, Integer> giveStatus = new LinkedHashMap<>();

    public TaskAward(GoldTasknd task) {
        goldTasknd = task;
        if (task != null) {
            for (Config config : task.getConfigs()) {
                configCoins.put(String.valueOf(config.getType()), config.getCoinNum());
            }
        }
    }

    public static boolean isCoinAward(String type) {
        return AWARD_COIN.equals(type);
    }

    public static boolean isNoAdTimeAward(String type) {
        return AWARD_NO_AD_TIME.equals(type);
    }

    public GoldTasknd getGoldTasknd() {
        return goldTasknd;
    }

    /**
     * Valid while its task is valid.
     */
    public boolean isValid() {
        // False for an award built without a task.
        return goldTasknd != null && goldTasknd.isValid();
    }

    public boolean isGive(String type) {
        Integer status = giveStatus.get(type);
        // Only GIVEN counts as given. NONE, FAIL or no entry means the award can still be given.
        return status != null && status == GIVE_STATUS_GIVEN;
    }

    public void onGiveAward(String type) {
        setGiveStatus(type, GIVE_STATUS_GIVEN);
    }

    public void setGiveStatus(String type, int status) {
        // A null type is ignored, so it never gets a status.
        if (type != null) {
            giveStatus.put(type, status);
        }
    }

    /**
     * The coins of the award type; 0 when the task has no reward item of that type.
     */
    public Integer getConfigCoin(String type) {
        Integer coin = configCoins.get(type);
        // Declared Integer but never null, so callers can unbox it without a check.
        return coin == null ? 0 : coin;
    }

    @Override
    public String toString() {
        return "TaskAward{configCoins=" + configCoins + ", giveStatus=" + giveStatus + '}';
    }
}
