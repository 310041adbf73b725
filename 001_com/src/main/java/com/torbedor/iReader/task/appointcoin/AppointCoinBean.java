package com.torbedor.iReader.task.appointcoin;

/**
 * The appointment-coin task as the server answers it (parsed with fastjson): the task's done
 * state and the details of the booked reward.
 */
public class AppointCoinBean {

    /** 2 when the task is over. */
    public int done_status;
    /**
     * The field names follow the answer's keys, as fastjson maps them. The field is left null when
     * the answer has no detail_list.
     */
    public DetailList detail_list;

    public static class DetailList {
        /** 1 for cash (yuan), otherwise coins. */
        public int reward_type;
        /**
         * An amount in yuan or in coins, as reward_type says.
         */
        public double reward_amount;
        /** 1 when the reward can be claimed. */
        public int reward_status;
        /** 1 when the reading part is done. */
        public int done_status;
        /** 2 when the booking was applied. */
        public int apply_status;
        /** When the booking was made, in milliseconds; 0 when not booked. */
        public long appointment_time;
        /** The day (yyyy-MM-dd) the details are for. */
        public String days;
    }
}
