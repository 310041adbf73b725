package cn.evvitra.ad.inland.base.adapter;

/**
 * 竞价失败原因：失败码与胜出价格
 */
public class EvvitraLossBiddingReason {
    /** Another ad won on price. */
    public static final int LOW_PRICE = 1;
    /** The ad came back after the bidding had ended. */
    public static final int TIMEOUT = 2;
    /**
     * For any cause the two codes above do not cover.
     */
    public static final int OTHER = 10001;

    /**
     * Not checked against the constants; any int is kept.
     */
    public final int reason;
    public final double winPrice;

    public EvvitraLossBiddingReason(int reason, double winPrice) {
        this.reason = reason;
        this.winPrice = winPrice;
    }
}
