package app.lifecycle;

/**
 * The drag view's animation ended (drawn in its final place), with its status.
 */
public interface AnimationEndCallback {

    void onAnimationEnd(int status);

    /**
     * onDrawn forwards here, so implementing onAnimationEnd covers both calls.
     */
    default void onDrawn(int status) {
        onAnimationEnd(status);
    }
}
