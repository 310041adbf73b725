package com.torbedor.iReader.welfare.widget.DB;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Storage of the desktop widgets (cached welfare task data, widget guide counters), kept in its
 * own SharedPreferences file.
 */
public class WidgetStorageSPHelper extends SPHelper {

    /**
     * The file name under which the data is stored; renaming it leaves earlier data unread.
     */
    public static final String SP_NAME_WIDGET = "com.torbedor.iReader.SP.widget";

    /**
     * volatile keeps another thread from seeing a partly built instance through the unlocked
     * check.
     */
    private static volatile WidgetStorageSPHelper instance;

    private WidgetStorageSPHelper() {
        super(SP_NAME_WIDGET);
    }

    public static WidgetStorageSPHelper getInstance() {
        if (instance == null) {
            synchronized (WidgetStorageSPHelper.class) {
                if (instance == null) {
                    instance = new WidgetStorageSPHelper();
                }
            }
        }
        return instance;
    }
}
