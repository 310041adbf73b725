package com.torbedor.iReader.read.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * A layer the reader puts over its page (the picture viewer): while it is up, the reader hands it
 * multi-finger touches and keys before its own handling, and closes it when the window changes.
 */
public abstract class BookBrowserDelegate {

    /**
     * Off screen; only this state makes isActive false.
     */
    protected static final int STATE_IDLE = 0;
    /** On screen and taking input. */
    protected static final int STATE_RUNNING = 1;
    /** Still on screen but on its way out; input still goes to it. */
    protected static final int STATE_PAUSED = 2;

    /**
     * The base class never changes the state; subclasses move it between the three values.
     */
    protected int state = STATE_IDLE;
    /**
     * Set only through setTouching; nothing here clears it when the layer closes.
     */
    protected boolean touching;

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    /** On screen, running or on its way out. */
    public boolean isActive() {
        return state != STATE_IDLE;
    }

    /** Whether a finger of the gesture the reader hands over is still down. */
    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /**
     * Puts the layer up for the page item the engine named (path and text), read through the
     * core; isFromTxt when the book is a TXT book.
     */
    public abstract void show(LayoutCore core, String path, String text, boolean isFromTxt, boolean animateOnShow);

    /** A touch the reader hands over; true when it was used. */
    public abstract boolean onTouch(View v, MotionEvent event);

    /** A key the reader hands over; true when it was used. */
    public abstract boolean handleKeyDown(int keyCode, KeyEvent event);

    /** Closes the layer at once, without its closing animation. */
    public abstract void close();

    /** Stops the layer: the same as close. */
    public void stop() {
        // A subclass that overrides close changes stop as well.
        close();
    }
}
