package app.lifecycle;

import android.view.MotionEvent;

/**
 * Touch events of a dragged book for the second kind of owner: action 1 a move, 2 the release.
 */
public interface DragTouchListener2 {
    /**
     * Same shape as DragTouchListener but a separate type, so one owner can implement both.
     */
    void onDragTouch(int action, MotionEvent event);

    /** The same event under the name the second shelf view uses. */
    default void onTouchAction(int action, MotionEvent event) {
        onDragTouch(action, event);
    }
}
