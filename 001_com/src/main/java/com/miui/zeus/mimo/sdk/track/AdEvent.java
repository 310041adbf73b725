package com.miui.zeus.mimo.sdk.track;

/**
 * The ad events the SDK reports through OneTrack; an event's name is what it is tracked under.
 */
public enum AdEvent {
    VIEW,
    CLICK,
    CLOSE,
    SKIP,
    VIDEO_START,
    VIDEO_PAUSE,
    VIDEO_RESUME,
    VIDEO_FINISH,
    VIDEO_Q1,
    VIDEO_Q2,
    VIDEO_Q3,
    PIC_START,
    PIC_FINISH,
    END_PAGE_VIEW,
    POPUP_WINDOW_VIEW,
    POPUP_WINDOW_CONTINUE,
    POPUP_WINDOW_QUIT,
    CONFIRM_POPUP_WINDOW_VIEW,
    CONFIRM_POPUP_WINDOW_QUIT;

    /**
     * The constant's name exactly, e.g. VIDEO_Q1, so renaming a constant changes what it is
     * tracked under.
     */
    public String getName() {
        return name();
    }
}
