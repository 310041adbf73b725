package app.lifecycle;

import android.view.View;

/**
 * A touch of the shelf frame outside the item being edited or dragged. An owner takes it as a
 * click (onFrameClick) or as a touch (onFrameTouch).
 */
public interface FrameTouchListener {

    default void onFrameClick(View view) {
    }

    default void onFrameTouch(View view) {
    }

    /**
     * Calls both hooks, touch first and then click; each does nothing unless overridden.
     */
    default void onOutsideTouch(View view) {
        onFrameTouch(view);
        onFrameClick(view);
    }
}
