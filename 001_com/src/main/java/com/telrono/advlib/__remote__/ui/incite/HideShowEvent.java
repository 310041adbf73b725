package com.telrono.advlib.__remote__.ui.incite;

/**
 * The ad page was hidden (150) or shown again (151); countdowns pause and resume on it.
 */
public class HideShowEvent {
    public static final int HIDE = 150;
    public static final int SHOW = 151;

    /**
     * HIDE or SHOW; the constructor does not check it.
     */
    public final int id;

    public HideShowEvent(int id) {
        this.id = id;
    }
}
