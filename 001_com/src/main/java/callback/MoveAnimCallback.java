package callback;

/**
 * State of a shelf cover's move or position animation: 1 started, 2 ended.
 */
public interface MoveAnimCallback {
    /**
     * state 1 at the start, 2 at the end; no other value is defined here.
     */
    void onStateChanged(int state);
}
