package com.torbedor.iReader.ui.window;

/**
 * The eye-protection button of a brightness row was tapped.
 */
public interface ListenerEye {
    /**
     * No state is passed; only the tap is reported.
     */
    void onProtectEyes();
}
