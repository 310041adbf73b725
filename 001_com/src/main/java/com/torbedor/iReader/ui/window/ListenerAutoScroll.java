package com.torbedor.iReader.ui.window;

/** Told by the auto-scroll window when scrolling stops and when its speed changes. */
public interface ListenerAutoScroll {
    /** Auto scroll ends; isCancel is true when the user cancelled it. */
    void changeScrollStatus(boolean isCancel);

    /** The speed slider moved to value; changeValue is 1 for faster and -1 for slower by a step button. */
    void changeSpeed(int value, int changeValue);
}
