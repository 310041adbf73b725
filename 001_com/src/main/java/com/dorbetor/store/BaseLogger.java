/*
 * Base class whose showLog passes a position and a message to AdLog.d.
 */
package com.dorbetor.store;

public abstract class BaseLogger {

    public static String TAG = "----" + BaseLogger.class.getSimpleName() + "   ";

    public void showLog(String position, String log) {
        AdLog.d(position, log);    }
}
