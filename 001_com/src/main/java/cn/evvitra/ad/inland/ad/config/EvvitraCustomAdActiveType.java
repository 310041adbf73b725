package cn.evvitra.ad.inland.ad.config;

/**
 * The kinds of ad actions the SDK knows.
 */
public final class EvvitraCustomAdActiveType {
    private EvvitraCustomAdActiveType() {
    }

    /** Where a click leads; compared by name with {@code EvvitraADClickType.getTarget()}. */
    public enum EvvitraCustomTarget {
        /**
         * The lower-case name is what gets compared with the click target, so renaming it breaks
         * deeplink matching.
         */
        deeplink
    }
}
