package app.lifecycle;

import android.view.MotionEvent;

/**
 * Touch events of a book dragged on the shelf, not out of a folder (BookDragView.mFromFolder false):
 * action 1 a move, 2 the release.
 */
public interface ShelfDragTouchListener {
    void onDragTouch(int action, MotionEvent event);

    /** The same event under the name the second shelf view uses. */
    default void onTouchAction(int action, MotionEvent event) {
        onDragTouch(action, event);
    }
}
