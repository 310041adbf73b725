package com.torbedor.iReader.DB;

/**
 * Settings that may be lost without harm (time stamps, shown-once flags, cached switches), kept
 * apart from SPHelper's file.
 */
public class SPHelperTemp extends SPHelper {

    public static final String SP_NAME_TEMP = "com.torbedor.iReader.SP.temp";

    private static volatile SPHelperTemp instance;

    private SPHelperTemp() {
        super(SP_NAME_TEMP);
    }

    public static SPHelperTemp getInstance() {
        if (instance == null) {
            synchronized (SPHelperTemp.class) {
                if (instance == null) {
                    instance = new SPHelperTemp();
                }
            }
        }
        return instance;
    }
}
