package com.torbedor.iReader.task.listener;

/**
 * Told when a floating view starts and stops being dragged.
 */
public interface OnFloatDraggableListener {

    /**
     * FloatingLayout calls this once per change of state, not on every move event.
     */
    void onDraggingStatus(boolean isDragging);
}
