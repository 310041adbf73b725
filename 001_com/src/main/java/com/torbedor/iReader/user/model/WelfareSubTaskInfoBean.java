package com.torbedor.iReader.user.model;

/**
 * One reward step of a welfare task (reward_list entry): what it pays (reward_type 1 cash,
 * 2 gold coins), how much, and whether it can be collected (reward_status 1).
 */
public class WelfareSubTaskInfoBean {

    public int id;
    public String name;
    /**
     * Only 1 and 2 have a meaning here; any other value is kept as sent.
     */
    public int reward_type;
    /**
     * A double, so a cash amount with a fraction (for example 0.5) fits; the same field carries
     * gold coin counts.
     */
    public double reward_amount;
    /**
     * Compared against 1; any other value counts as not collectable.
     */
    public int reward_status;
    /**
     * Kept as the server's string; nothing here parses it.
     */
    public String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public double getReward_amount() {
        return reward_amount;
    }

    public void setReward_amount(double reward_amount) {
        this.reward_amount = reward_amount;
    }

    public int getReward_status() {
        return reward_status;
    }

    public void setReward_status(int reward_status) {
        this.reward_status = reward_status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
