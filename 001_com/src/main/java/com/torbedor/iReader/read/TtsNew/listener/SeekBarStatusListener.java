package com.torbedor.iReader.read.TtsNew.listener;

/** The bubble that shows the time over the player's progress bar while it is dragged. */
public interface SeekBarStatusListener {
    int getSeekBarIndicatorVisibility();

    int getWidth();

    /**
     * Moves the time bubble to follow the thumb while dragging.
     */
    void setSeekBarIndicatorLocation(float x, float y);

    void setSeekBarIndicatorText(String text);

    void setSeekBarIndicatorVisibility(int visibility);
}
