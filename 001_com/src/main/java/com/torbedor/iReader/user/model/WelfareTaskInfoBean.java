/*
 * Carries one welfare task as parsed from its fields, plus two running totals of the cash and
 * coins it can pay out. setRewardMount fills those totals from reward_list, or from the task's own
 * amount when the list is empty, and only while reward_status is 1. The new-user helpers read
 * condition and new_gift_pop_window to decide whether the ad dialog shows and which red packet
 * amount to display, falling back to showAmount. welfareDef overwrites several fields with a fixed
 * default and returns the same bean for chaining.
 */
package com.torbedor.iReader.user.model;

import java.util.ArrayList;
import java.util.List;

import app.newuser.NewUserDialogHelper;

public class WelfareTaskInfoBean {
    /**
     * Both totals start at zero, and within this class only setRewardMount changes them.
     */
    public double rewardMountCrash = 0; // 将要发放的现金总和
    public int rewardMountGold = 0; // 将要发放的金币总和
    public static final int WEEK_LENGTH = 7;

    public String main_title;
    public String sub_title;
    public long id;
    public String name;
    public long task_version;
    public int reward_status;//0,不可领，1可领
    public double reward_amount;
    public int reward_type;
    public int done_status;//0已领取1已完成2未完成
    public int task_type;
    public List<WelfareSubTaskInfoBean> reward_list;
    public Extra extra;
    public Long todayWithdrawUv=null;
    /** How many of the new-user ad rewards are done, of how many. */
    public Condition condition;
    /** The new-user gift pop-up's titles and amounts. */
    public NewGiftPopWindowInfo new_gift_pop_window;
    private List<WelfareSubTaskInfoBean> matchWeekList;

    /**
     * Returns reward_list itself, not a filtered copy, so the 1004 branch of setRewardMount sums
     * the same items by the same rules as the other branch.
     */
    private  List<WelfareSubTaskInfoBean> getMatchMonthList(){
        return reward_list;
    }

    public double getRewardMountCrash() {
        return rewardMountCrash;
    }


    public int getRewardMountGold() {
        return rewardMountGold;
    }

    /**
     * Nested holder for expected_income; welfareDef sets it to 181.6.
     */
    public static class Extra {

        public double expected_income;

        public double getExpected_income() {
            return expected_income;
        }

        public void setExpected_income(double expected_income) {
            this.expected_income = expected_income;
        }
    }

    public int getDone_status() {
        return done_status;
    }

    public Extra getExtra() {
        return extra;
    }

    public long getId() {
        return id;
    }

    public String getMain_title() {
        return main_title;
    }

    public String getName() {
        return name;
    }

    public double getReward_amount() {
        return reward_amount;
    }

    public List<WelfareSubTaskInfoBean> getReward_list() {
        return reward_list;
    }

    public int getReward_status() {
        return reward_status;
    }

    public int getReward_type() {
        return reward_type;
    }

    public String getShowAmount() {
        return showAmount;
    }

    /**
     * Display text for the amount; welfareDef sets it, and getStrRedPackAmount returns it when
     * there is no gift pop-up.
     */
    public String showAmount;

    public String getSub_title() {
        return sub_title;
    }

    public int getTask_type() {
        return task_type;
    }

    public long getTask_version() {
        return task_version;
    }

    /**
     * The new-user ad dialog shows while the task has its pop-up and a count of ads, and not all
     * of them are done.
     */
    public boolean enableShowNewUserAdDialog() {
        // Example: countTotal 3 with countDone 2 gives true, while countDone 3 or countTotal 0
        // gives false. A null pop-up or null condition gives false before any count is read.
        return new_gift_pop_window != null && condition != null && condition.countTotal() > 0
                && condition.countDone() < condition.countTotal();
    }

    /**
     * The red packet amount to show: with the gift pop-up's amounts, the total with the extra
     * amount once the user finished retention, else the pop-up amount alone; without them, the
     * calculated showAmount.
     */
    public String getStrRedPackAmount(boolean retentionDone) {
        if (new_gift_pop_window != null) {
            return retentionDone ? new_gift_pop_window.getAmountStr() : new_gift_pop_window.getPopAmountStr();
        }
        return showAmount;
    }

    /**
     * Fills this bean with the fixed default task (as for users who have not accepted the privacy
     * agreement): claimable, 4.3 shown, 181.6 expected income.
     */
    public WelfareTaskInfoBean welfareDef() {
        setReward_status(1);
        Extra defExtra = new Extra();
        defExtra.setExpected_income(181.6);
        setExtra(defExtra);
        setReward_amount(4.3);
        setShowAmount("4.3");
        return this;
    }

    /**
     * True when reward_status is 1, which the field note calls claimable; done_status plays no
     * part.
     */
    public boolean isUnDone(){
        return getReward_status() == 1;
    }

    public void setDone_status(int done_status) {
        this.done_status = done_status;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReward_amount(double reward_amount) {
        this.reward_amount = reward_amount;
    }

    /**
     * The int overload widens the value to double, so 4 is stored as 4.0.
     */
    public void setReward_amount(int reward_amount) {
        this.reward_amount = reward_amount;
    }

    public void setReward_list(List<WelfareSubTaskInfoBean> reward_list) {
        this.reward_list = reward_list;
    }

    public void setReward_status(int reward_status) {
        this.reward_status = reward_status;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public void setShowAmount(String showAmount) {
        this.showAmount = showAmount;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTask_type(int task_type) {
        this.task_type = task_type;
    }

    public void setTask_version(long task_version) {
        this.task_version = task_version;
    }

    private ArrayList<ArrayList<Integer>> weeks = new ArrayList<>();


    // 累加可领取的现金与金币
    public void setRewardMount() {
        NewUserDialogHelper.log("当前任务 ："+getName()+" reward_list 不为null？ "+(reward_list != null && reward_list.size()>0));
        if (reward_status== 1){
            if (reward_list != null && reward_list.size()>0){
                if (getTask_type() == 1004) {
                    List<WelfareSubTaskInfoBean> matchMonthList = getMatchMonthList();
                    if (matchMonthList != null && matchMonthList.size() > 0) {
                        for (int i = 0; i< matchMonthList.size(); i++){
                            // Only sub-items that are non-null and have reward_status 1 count.
                            // reward_type 1 goes to cash, 2 goes to gold, and any other type is
                            // skipped.
                            if(matchMonthList.get(i) !=null && matchMonthList.get(i).getReward_status() == 1){
                                if (matchMonthList.get(i).reward_type == 1){
                                    rewardMountCrash += matchMonthList.get(i).reward_amount;
                                }else if (matchMonthList.get(i).reward_type ==2){
                                    rewardMountGold += matchMonthList.get(i).getReward_amount();
                                }
                            }
                        }
                    }
                } else { //领取记录值 累加
                    for (int i = 0; i <reward_list.size(); i++){
                        if(reward_list.get(i) != null && reward_list.get(i).getReward_status() == 1){
                            if (reward_list.get(i).reward_type == 1){
                                rewardMountCrash += reward_list.get(i).reward_amount;
                            }else if (reward_list.get(i).reward_type ==2){
                                rewardMountGold += reward_list.get(i).getReward_amount();
                            }
                        }
                    }
                }
            } else {
                // With no sub-items the task's own amount is used. Example: reward_type 2 with
                // reward_amount 12.9 gives rewardMountGold 12, because the cast drops the
                // fraction, while reward_type 1 keeps 12.9 as cash.
                if (reward_type ==1){
                    rewardMountCrash= getReward_amount();
                }else if (reward_type ==2){
                    rewardMountGold= (int) getReward_amount();
                }

            }

        }
        NewUserDialogHelper.log("当前任务 ："+getName()+" 现金  "+ rewardMountCrash);
        NewUserDialogHelper.log("当前任务 ："+getName()+" 金币  "+ rewardMountGold);
    }
}
