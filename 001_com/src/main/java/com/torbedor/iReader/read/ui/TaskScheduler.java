package com.torbedor.iReader.read.ui;

import android.view.KeyEvent;

/**
 * Adjusts the reading brightness step by step while it runs; the volume keys step it.
 */
public class TaskScheduler {

    private boolean running;

    public boolean isRunning() {
        return running;
    }

    /** While it runs, the volume keys are its own. */
    public boolean handleKey(int keyCode, KeyEvent event) {
        return running && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
    }
}
