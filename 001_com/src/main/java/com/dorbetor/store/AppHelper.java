package com.dorbetor.store;

/**
 * A video item of the auto-play manager that checks whether its anchor view is covered before it
 * plays.
 */
public interface AppHelper extends PlayerItem {
    /** Posts one check of the cover; the view plays, pauses or resumes by its result. */
    void scheduleCoverCheck(Boolean flag);

    /** Whether the anchor view is on screen and not covered. */
    boolean isUncovered();
}
