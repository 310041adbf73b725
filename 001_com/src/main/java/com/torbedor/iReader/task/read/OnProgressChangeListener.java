package com.torbedor.iReader.task.read;

/**
 * Told when a task progress view's progress changes.
 */
public interface OnProgressChangeListener {

    void onProgressChange();
}
