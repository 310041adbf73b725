package app.belvera;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The crash protection's switches and time stamps, in their own preferences file.
 */
public class NordeVioPrefs extends SPHelper {

    /**
     * Renaming this file name leaves every switch and time stamp saved under the old name behind.
     */
    public static final String SP_NAME = "com.torbedor.iReader.SP.crash_protect";

    /**
     * volatile makes the double-checked lock in getInstance() safe: another thread never sees a
     * half-built instance.
     */
    private static volatile NordeVioPrefs instance;

    private NordeVioPrefs() {
        super(SP_NAME);
    }

    public static NordeVioPrefs getInstance() {
        if (instance == null) {
            synchronized (NordeVioPrefs.class) {
                if (instance == null) {
                    instance = new NordeVioPrefs();
                }
            }
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public void putLong(String key, long value) {
        setLong(key, value);
    }
}
