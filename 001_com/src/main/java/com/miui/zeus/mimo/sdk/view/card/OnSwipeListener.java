package com.miui.zeus.mimo.sdk.view.card;

/**
 * The course of a swipe through the card stack.
 */
public interface OnSwipeListener {
    void onPageSwipeStart();

    void onPageSwiping();

    void onPageSwiped();

    void onPageSwipeOver();

    /**
     * The card now on top, by its place in the original list.
     */
    void onPageChanged(int position);
}
