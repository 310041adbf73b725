package com.torbedor.iReader.app;

/**
 * The build's debug grade ("dg"), as the plugins ask for it: AppDebugSettings.dg.
 */
public class DgConfig {
    /**
     * Copied once when this class loads; a later change of AppDebugSettings.dg is not seen here.
     */
    public static int value = AppDebugSettings.dg;
}
