/*
 * One reminder period: a dash-separated date with start and end times in milliseconds.
 */
package app.calendar;

/**
 * 日历事件时间段
 */
public class TimeSlot {
    public String date;
    public long startTime;
    public long endTime;
}
