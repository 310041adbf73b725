package com.torbedor.iReader.View.box.listener;

/**
 * The step buttons beside a seek bar: the new value, the direction, and whether the next or the
 * previous button was pressed.
 */
public interface ListenerSeekBtnClick {
    void onClick(int value, int direction, boolean isNext, boolean isPre);
}
