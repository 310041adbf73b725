package app.lifecycle;

import android.view.MotionEvent;

/**
 * Moves of a dragged book with the previous y and event time (-1 on the release), for owners
 * that scroll while the book is held at an edge.
 */
public interface DragMotionListener {
    void onDragMotion(int action, MotionEvent event, float lastY, long lastEventTime);

    /** The same move under the name the second shelf view uses. */
    default void onDragEvent(int action, MotionEvent event, float lastY, long lastEventTime) {
        // Forwards unchanged, so an owner implements only onDragMotion and both names reach it.
        onDragMotion(action, event, lastY, lastEventTime);
    }
}
