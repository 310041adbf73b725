package com.torbedor.iReader.task;

/**
 * The reader's listener of its reading timer (a ReadStateListener).
 */
public interface ReadTimerListener extends ReadStateListener {
}
