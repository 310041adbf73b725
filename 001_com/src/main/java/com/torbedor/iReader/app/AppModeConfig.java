package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.ui.bean.AdSensitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode the app runs in and the switches that come with it, as the server's configuration
 * stored them (SPHelper); until it did, the default mode with the gold tasks on.
 */
public class AppModeConfig {

    public static final String KEY_APP_MODE = "app_mode";
    public static final String KEY_GOLD_SWITCH = "app_mode_gold_switch";
    public static final String KEY_DEFAULT_TTS_MODE = "app_mode_default_tts_mode";

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_NEW = 1;

    /**
     * Read from SPHelper on every call, so a newly stored mode takes effect without a restart. A
     * value other than 0 or 1 is neither the default nor the new mode.
     */
    private static int mode() {
        return SPHelper.getInstance().getInt(KEY_APP_MODE, MODE_DEFAULT);
    }

    public static boolean isDefaultMode() {
        return mode() == MODE_DEFAULT;
    }

    /** The new mode: the reader returns to the place it was left when the app starts again. */
    public static boolean isNewMode() {
        return mode() == MODE_NEW;
    }

    public static boolean isGoldSwitch() {
        // Defaults to true: until the server's configuration is stored, the gold tasks are on.
        return SPHelper.getInstance().getBoolean(KEY_GOLD_SWITCH, true);
    }

    public static boolean isGoldTaskEnabled() {
        return isGoldSwitch();
    }

    /** Whether the gold progress shows on the reading screens. */
    public static boolean isVisible() {
        return isGoldTaskEnabled();
    }

    /**
     * The sign icon follows the mode, not the gold switch.
     */
    public static boolean showSignIcon() {
        return isDefaultMode();
    }

    /** The voice mode a new reader starts with: 0 the phone's voices, 1 online voices. */
    public static int getDefaultTTSMode() {
        return SPHelper.getInstance().getInt(KEY_DEFAULT_TTS_MODE, 0);
    }

    /** The rules of the invite page: pairs of title and text; none until the server gives them. */
    public static List<String[]> getInviteRules() {
        // A new list on every call, so a caller can change it without affecting others.
        return new ArrayList<>();
    }

    /** Ad places that must not show in sensitive books; none until the server gives them. */
    public static List<AdSensitive> getAdSensitive() {
        return new ArrayList<>();
    }
}
