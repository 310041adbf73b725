/*
 * Base class for ad adapters: subclasses must implement destroy, may override the no-op win and
 * loss notifications, and inherit logging and lenient number parsing.
 */
package com.dorbetor.store;

public abstract class BaseAdAdapter {
    public abstract void destroy();

    public void notifyWin(AdLoadState loadState) {}

    public void notifyLoss(AdLoadState loadState) {}

    public void showLog(String tag, String content) {
        AdLog.log(tag, content);
    }

    /**
     * Parses through double and truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3;
     * "1e10" saturates to Integer.MAX_VALUE, and null or malformed text gives 0 instead of
     * throwing.
     */
    public int getIntegerValue(String number) {
        try {
            return (int) Double.parseDouble(number);
        } catch (Exception e) {
            return 0;
        }
    }
}
