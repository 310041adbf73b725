package app.lifecycle;

/**
 * Changes of a drag: type 1 the book moved over another place, 2 it was dropped; with the source
 * and the target position.
 */
public interface DragStateListener {

    void onDragStateChanged(int type, int source, int target);

    /**
     * Forwards unchanged; implementing onDragStateChanged alone serves both names.
     */
    default void onStateChanged(int type, int source, int target) {
        onDragStateChanged(type, source, target);
    }
}
