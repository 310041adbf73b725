package app.calendar;

import java.util.ArrayList;

/**
 * 日历事件
 */
public class CalendarEvent {
    /**
     * 添加到日历的类型
     * int
     */
    public int uploadType;

    /**
     * 日历提醒标题 不为空
     * String
     */
    public String eventTitle;

    /**
     * 日历提醒描述 可以为空
     */
    public String description;

    /**
     * 写入SP的标识前缀
     */
    public String signPrefix;

    /**
     * Not read by the calendar helper; matching and event titles use eventTitle.
     */
    public String title;

    /**
     * 时间段 不为空
     */
    public ArrayList<TimeSlot> timeSlots;
}
