package com.miui.zeus.mimo.sdk.base;

/**
 * What every mimo ad shares with the media app: why the ad lost a bidding, which the app reports
 * back and the SDK sends with the ad's loss event.
 */
public abstract class BaseAd {

    /**
     * Why the ad was not shown after a bidding: a code the server knows and a message.
     */
    public enum LossReason {
        TYPE_LOW_PRICE(1, "lower price than the winner"),
        TYPE_NOT_COMPETE(2, "did not take part"),
        TYPE_TIMEOUT(3, "returned too late"),
        /**
         * The message ends in ": " and gives no reason of its own, unlike the other three.
         */
        TYPE_OTHER(4, "other: ");

        /**
         * This is the code sent to the server. It runs 1 to 4, while ordinal() runs 0 to 3, so
         * send getValue() and not the ordinal.
         */
        private final long value;
        private final String message;

        LossReason(long value, String message) {
            this.value = value;
            this.message = message;
        }

        public long getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
