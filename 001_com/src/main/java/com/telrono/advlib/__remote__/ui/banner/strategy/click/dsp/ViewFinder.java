package com.telrono.advlib.__remote__.ui.banner.strategy.click.dsp;

/**
 * The DSP click setting of the ad shown last: whether its first click goes to the DSP (1) or not
 * (0). Set when an ad is shown, read by the click handling.
 */
public final class ViewFinder {
    /**
     * volatile so a value set on one thread is seen on the others; any value but 1 reads as false.
     */
    private static volatile int dspFirstClick;

    private ViewFinder() {
    }

    public static void setDspFirstClick(int value) {
        dspFirstClick = value;
    }

    public static boolean isDspFirstClick() {
        return dspFirstClick == 1;
    }
}
