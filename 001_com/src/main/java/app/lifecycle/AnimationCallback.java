package app.lifecycle;

/**
 * State of a cover's drawing animation: 1 running, 2 ended.
 */
public interface AnimationCallback {
    /**
     * Both states come through this one method, so branch on the value.
     */
    void onStateChanged(int state);
}
