package com.torbedor.iReader.DB;

/**
 * Today's durations of one user, kept in memory so they are not read from the database on every
 * question: reading, listening to books, text-to-speech and playing. A duration of -1 is not
 * known yet; reset starts a new day or user.
 */
public class TodayReadDurationStore {

    private String date;
    private String userName;
    private int readDuration = -1;
    private int listenDuration = -1;
    private int ttsDuration = -1;
    private int playDuration = -1;

    public TodayReadDurationStore(String date, String userName) {
        this.date = date;
        this.userName = userName;
    }

    public synchronized void reset(String date, String userName) {
        this.date = date;
        this.userName = userName;
        readDuration = -1;
        listenDuration = -1;
        ttsDuration = -1;
        playDuration = -1;
    }

    public synchronized String getDate() {
        return date;
    }

    public synchronized String getUserName() {
        return userName;
    }

    public synchronized int getReadDuration() {
        return readDuration;
    }

    public synchronized void setReadDuration(int duration) {
        readDuration = duration;
    }

    public synchronized int getListenDuration() {
        return listenDuration;
    }

    public synchronized void setListenDuration(int duration) {
        listenDuration = duration;
    }

    public synchronized int getTtsDuration() {
        return ttsDuration;
    }

    public synchronized void setTtsDuration(int duration) {
        ttsDuration = duration;
    }

    public synchronized int getPlayDuration() {
        return playDuration;
    }

    public synchronized void setPlayDuration(int duration) {
        playDuration = duration;
    }

    @Override
    public synchronized String toString() {
        return "date: " + date + " user: " + userName + " read: " + readDuration + " listen: " + listenDuration
                + " tts: " + ttsDuration + " play: " + playDuration;
    }
}
