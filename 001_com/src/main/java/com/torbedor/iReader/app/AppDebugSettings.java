package com.torbedor.iReader.app;

/**
 * Debug settings of the build. The server environment goes by several names in the code (env,
 * envMode, environment, ENV); all hold the same value: 0 the release servers, 3 the test ones.
 */
public class AppDebugSettings {

    public static final int ENV_RELEASE = 0;
    public static final int ENV_TEST = 3;

    public static int env = ENV_RELEASE;
    /**
     * The copies take env's value once, when the class loads. Setting env later does not change
     * them, so all four must be set.
     */
    public static int envMode = env;
    public static int environment = env;
    public static int ENV = env;

    /** The "dg" flag of the host (debug grade); 0 in a release build. */
    public static int dg = 0;
    /** Whether the debug view can be opened from the about screen. */
    public static boolean showDgView = false;
    /** The topic mode the debug page checks. */
    public static int checkTopicMode = 0;
    public static boolean debugEnabled = false;
}
