package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Animation of a book-city window: 1 show starts, 2 show ends, 3 hide starts, 4 hide ends.
 */
public interface AnimationStateListener {
    /**
     * A show reports 1 then 2, and a hide reports 3 then 4.
     */
    void onAnimationState(int state);
}
