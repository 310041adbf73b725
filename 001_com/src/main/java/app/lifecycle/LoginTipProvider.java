package app.lifecycle;

/**
 * A page that may show a login hint; other hints wait while it shows.
 */
public interface LoginTipProvider {
    /**
     * Return true only while the hint is on screen; other hints wait meanwhile.
     */
    boolean isLoginTipShowing();
}
