package app.lifecycle;

/**
 * State of a book cover's animation: 1 running, 2 ended.
 */
public interface BookAnimCallback {
    /**
     * Running and ended both arrive here; check for 1 or 2.
     */
    void onStateChanged(int state);
}
