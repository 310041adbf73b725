package cn.jy.ad.code;

/** Values read once per process. */
public final class AppCache {
    /**
     * Static and unset here, so it reads null until assigned.
     */
    public static String cachedImsi;

    private AppCache() {
    }
}
