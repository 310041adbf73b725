package com.torbedor.iReader.sign;

/**
 * Today's read time as the server last reported it (the "reading.day" value, in seconds). The
 * value belongs to the day it was set on and to the account that was signed in; before it is
 * set, after the day changes or after an account change it is unknown (-1).
 */
public class SignManager {

    private static volatile SignManager instance;

    /**
     * -1 stands for unknown until a value is set.
     */
    private int readTimeFromServer = -1;
    private String readTimeDate;

    private SignManager() {
    }

    public static SignManager getInstance() {
        if (instance == null) {
            synchronized (SignManager.class) {
                if (instance == null) {
                    instance = new SignManager();
                }
            }
        }
        return instance;
    }

    /** Seconds read today, or -1 when today's value is unknown. */
    public synchronized int getReadTimeFromServer() {
        // The value expires at the day change without a timer: its date is compared with today's
        // on every read.
        if (readTimeDate == null || !readTimeDate.equals(ShelfSignHelper.getTodayDate())) {
            return -1;
        }
        return readTimeFromServer;
    }

    public synchronized void setTodayReadTime(int seconds) {
        readTimeFromServer = seconds;
        // The date is taken when the value is stored, so a value set just before midnight is
        // unknown after it.
        readTimeDate = ShelfSignHelper.getTodayDate();
    }

    /** Whole minutes read today, or -1 when today's value is unknown. */
    public int getTodayReadMinutes() {
        int seconds = getReadTimeFromServer();
        // Integer division drops the rest: 119 seconds give 1 minute.
        return seconds < 0 ? -1 : seconds / 60;
    }

    public int getReadTime() {
        return getReadTimeFromServer();
    }

    public void updateReadTime(int seconds) {
        setTodayReadTime(seconds);
    }

    public synchronized void onAccountChanged() {
        // Clearing the date as well makes every read return -1 until a new value is set.
        readTimeFromServer = -1;
        readTimeDate = null;
    }
}
