package app.lifecycle;

/**
 * The shelf's scroll state changed (1 scrolling, 2 at rest).
 */
public interface ScrollStateListener {
    /**
     * Takes a single int; 1 and 2 are the only states named here.
     */
    void onStateChanged(int state);
}
