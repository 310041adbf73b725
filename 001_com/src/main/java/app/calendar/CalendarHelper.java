/*
 * Writes reminder events into the device calendar through the CalendarContract content provider,
 * and removes them again. addEvent checks calendar permissions and that the events table can be
 * queried, finds or creates a calendar, and picks the first time slot that has not ended.
 * updateOrInsertEvent then compares that slot with existing events of the same title: it either
 * keeps an existing recurring event, or deletes the partly overlapping ones and inserts one
 * daily-recurring event with a single alert reminder. After a successful insert or reuse, a marker
 * is written to shared preferences under keys chosen by uploadType. The delete methods match
 * events by title and, optionally, by exact start time.
 */
package app.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.eyecare.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日历提醒
 */
public class CalendarHelper {

    private static final String LOG_TAG = "app_calendar";
    /**
     * 日历账户表
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    /**
     * 日历事件表
     */
    private static String eventsUri = "content://com.android.calendar/events";
    /**
     * 日历提醒表
     */
    private static String remindersUri = "content://com.android.calendar/reminders";
    /**
     * 日历账户名字
     */
    private static String accountName = "demoRead";
    /**
     * 日历账户名称
     */
    private static String accountNameKey = "demoRead" + "accountname";
    /**
     * 日历账户类型
     */
    private static String accountType = "com.example.demoRead";
    /**
     * 日历显示的账户名称
     */
    private static String displayNameKey = "demoRead" + "displayname";

    /**
     * These are RRULE pieces. This class only writes the COUNT form. The UNTIL prefix and the two
     * time suffixes are stripped from existing rules so that only a bare yyyyMMdd remains, e.g.
     * FREQ=DAILY;UNTIL=yyyyMMddT235959Z reduces to yyyyMMdd.
     */
    private static String rruleCountPrefix = "FREQ=DAILY;COUNT=";
    private static String rruleUntilPrefix = "FREQ=DAILY;UNTIL=";
    private static String startTimeSuffix = "T090000Z";
    private static String endTimeSuffix = "T235959Z";

    /**
     * 添加日历账户
     */
    private static long insertCalendar(Context context) {
        // Creates a local calendar for this app. The result is the row id parsed from the URI the
        // provider returns, or -1 when that URI is null.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        //名字
        value.put(CalendarContract.Calendars.NAME, accountName);

        //账户名称
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountNameKey);

        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayNameKey);

        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);

        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());

        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountNameKey);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider only accepts inserts into the calendars table from a sync adapter, so the
        // URI carries the caller-is-sync-adapter flag plus the same account name and type that are
        // stored in the row.
        Uri calendarUri = Uri.parse(calendarsUri);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountNameKey)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        long id = result == null ? -1 : ContentUris.parseId(result);
        return id;
    }

    /**
     * 查询日历账户ID
     */
    private static int queryCalendarId(Context context) {
        // The query has no selection, so the id returned is that of the first calendar row the
        // provider lists, whichever account owns it.
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // An empty table gives -1, which makes getOrCreateCalendarId create a calendar.
            if (cursor.getCount() <= 0) {
                return -1;
            } else {
                cursor.moveToFirst();
                int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                return id;
            }
        } catch (Exception e) {
            // A failure while reading is only logged, and the method falls through to -1 after the
            // cursor is closed.
            LOG.D(LOG_TAG, "checkCalendarAccount：  " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 获取日历账户ID，没有则创建
     */
    private static int getOrCreateCalendarId(Context context) {
        // 获取日历id
        int id = queryCalendarId(context);
        // A non-negative id is used as it is. Otherwise a calendar is inserted and the table is
        // queried again instead of using the inserted id, so the result still follows
        // queryCalendarId's first-row rule.
        if (id >= 0) {
            return id;
        } else {
            long createdId = insertCalendar(context);
            if (createdId >= 0) {
                return queryCalendarId(context);
            }
        }
        // Reached only when the insert returned no URI.
        return -1;
    }

    /**
     * 添加日历事件提醒
     */
    public static boolean addEvent(Context context, CalendarEvent calendarEvent, int notifyDate) {
        if (!isCalendarEnabled(context)) {
            return false;
        }
        // A null context passes isCalendarEnabled, because isCalendarEmpty treats null as not
        // empty. It is therefore rejected here instead. An event without slots is also refused.
        if (context == null || calendarEvent == null || calendarEvent.timeSlots == null || calendarEvent.timeSlots.isEmpty()) {
            return false;
        }
        // The id is used here only as a gate. insertEventWithReminder looks it up again before
        // writing.
        int calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            return false;
        }
        // 查找未结束的时间段(还没有结束的时间段)
        TimeSlot timeSlot = null;
        // Picks the first slot, in list order, whose start is before its end and whose end is
        // still after the server-or-phone time. For slots ending yesterday, then tomorrow, then
        // next week, the second is chosen. Slots with end not after start are always skipped.
        for (int i = 0; i < calendarEvent.timeSlots.size(); i++) {
            TimeSlot slot = calendarEvent.timeSlots.get(i);
            long curTime = slot.startTime;
            long endTime = slot.endTime;
            if (curTime < endTime && endTime > PluginRely.getServerTimeOrPhoneTime()) {
                timeSlot = calendarEvent.timeSlots.get(i);
                break;
            }
        }
        if (timeSlot == null) {
            return false;
        }
        return updateOrInsertEvent(context, calendarEvent, notifyDate, timeSlot);
    }

    /**
     * 添加一个新事件&&添加一个新事件提醒
     */
    private static boolean insertEventWithReminder(Context context, CalendarEvent calendarEvent, int notifyDate, TimeSlot timeSlot) {
        int calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            return false;
        }
        // The sign string is built as prefix;start;end;, with the times appended only once both
        // inserts succeed. A null signPrefix is appended as the text null.
        StringBuilder calendarEvenSign = new StringBuilder().append(calendarEvent.signPrefix).append(";");
        long startDate = timeSlot.startTime;
        long endDate = timeSlot.endTime;
        //添加事件
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, calendarEvent.eventTitle);
        event.put(CalendarContract.Events.DESCRIPTION, calendarEvent.description);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.DTSTART, startDate);
        // The duration is a seconds period. A two-hour slot gives 7,200,000 ms / 1000 = 7200, so
        // the value is P7200S. Recurring events take DURATION rather than DTEND.
        long diff = (endDate - startDate) / 1000;
        event.put(CalendarContract.Events.DURATION, "P" + diff + "S");
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The event time zone is fixed here, whereas insertCalendar uses the device default zone
        // for the calendar.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        // COUNT is one more than DATE.getOffsetDay between the last slot's start and this slot's
        // start. An offset of 6 gives COUNT=7 daily occurrences. An offset of -3 gives -2, which
        // is raised to 1, so the rule keeps at least one occurrence.
        int days = DATE.getOffsetDay(calendarEvent.timeSlots.get(calendarEvent.timeSlots.size() - 1).startTime, startDate) + 1;
        if (days <= 0) {
            days = 1;
        }
        event.put(CalendarContract.Events.RRULE, rruleCountPrefix + days);
        Uri uri = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        if (uri == null) {
            return false;
        }
        startDate = timeSlot.startTime;
        endDate = timeSlot.endTime;
        //添加事件提醒
        ContentValues reminders = new ContentValues();
        // The reminder is tied to the new event through the id at the end of the returned event
        // URI.
        long id = ContentUris.parseId(uri);
        reminders.put(CalendarContract.Reminders.EVENT_ID, id);
        // MINUTES counts minutes before each occurrence, so notifyDate is a number of days: 1
        // gives 1440 minutes (an alert a day ahead) and 0 alerts at the start.
        reminders.put(CalendarContract.Reminders.MINUTES, notifyDate * 24 * 60);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri reminderUri = context.getContentResolver().insert(Uri.parse(remindersUri), reminders);
        if (reminderUri == null) {
            return false;
        }
        // The marker is stored only when both times are positive. For uploadType 0 only the event
        // title is saved, and deleteSignInEvent reads it back. Any other type saves the sign
        // string and a true flag under the keys from getInsertUploadParamKey and
        // getInsertUploadKey.
        if (startDate > 0 && endDate > 0) {
            calendarEvenSign.append(startDate).append(";").append(endDate).append(";");
            if (calendarEvent.uploadType == 0) {
                SPHelper.getInstance().setString("key_calendar_sign_in_event_title", calendarEvent.eventTitle);
            } else {
                PluginRely.setSPString(CalendarHelper.getInsertUploadParamKey(calendarEvent.uploadType), calendarEvenSign.toString());
                PluginRely.setSPBoolean(CalendarHelper.getInsertUploadKey(calendarEvent.uploadType), true);
            }
            return true;
        }
        // Returned when the slot times are not positive, even though the event and its reminder
        // were already written.
        return false;
    }

    /**
     * Turns epoch milliseconds into yyyyMMdd in the device default zone, so an existing event's
     * end day can be compared as an integer with the stripped slot dates.
     */
    private static String formatDate(long time) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        final Date date = new Date(time);
        String dateText = dateFormat.format(date);
        return dateText;
    }

    /**
     * 编辑更新/插入一个事件提醒
     */
    private static boolean updateOrInsertEvent(Context context, CalendarEvent calendarEvent, int notifyDate, TimeSlot timeSlot) {
        // The title is the lookup key for existing events, so an empty title cannot be matched and
        // is refused.
        if (calendarEvent == null || TextUtils.isEmpty(calendarEvent.eventTitle)) {
            return false;
        }
        //判断之前是否添加过同一个事件（以eventTitle作为唯一标识，title不为空）
        long recentEventId = -1;
        // Slot dates carry dashes. Removing them gives yyyyMMdd, which parses to an integer that
        // orders the same way as the date.
        String currentStartTime = stripDashes(timeSlot.date);
        TimeSlot recentStartTimeSlot = null;
        // The last slot's date serves as the end of the requested range.
        String recentApartEndTime = stripDashes(calendarEvent.timeSlots.get(calendarEvent.timeSlots.size() - 1).date);
        // Matches the exact title among rows not flagged deleted, newest DTSTART first.
        // EVENT_PROJECTION supplies the _ID, DTSTART and RRULE columns read below.
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), EVENT_PROJECTION, CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.DELETED + " !=?", new String[]{calendarEvent.eventTitle, "1"}, CalendarContract.Events.DTSTART + " DESC");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // 记录所有的eventId，用于删除
                ArrayList<Long> allEventIds = new ArrayList<>();
                // 找到时间上最前面的一次事件 startTime
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long evenId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                    long eventStartTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    String rrule = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE));
                    // Rows without an RRULE are neither compared nor collected for deletion.
                    if (!TextUtils.isEmpty(rrule)) {
                        String dateTime;
                        if (rrule.startsWith(rruleCountPrefix)) {
                            rrule = rrule.replace(rruleCountPrefix, "");
                            if (TextUtils.isEmpty(rrule)) {
                                cursor.moveToNext();
                                continue;
                            }
                            int rruleCount = 0;
                            try {
                                rruleCount = Integer.parseInt(rrule);
                            } catch (NumberFormatException e) {
                                cursor.moveToNext();
                                continue;
                            }
                            // End date is start plus COUNT-1 days, e.g. start on the 1st with
                            // COUNT=3 gives the 3rd.
                            dateTime = formatDate(eventStartTime + (rruleCount - 1) * 24L * 60 * 60 * 1000);
                        } else {
                            // Any other rule has the UNTIL prefix and time suffixes removed. The
                            // rest must be a bare yyyyMMdd, and anything else fails the parse
                            // below and the row is skipped.
                            rrule = rrule.replace(rruleUntilPrefix, "").replace(startTimeSuffix, "").replace(endTimeSuffix, "");
                            if (TextUtils.isEmpty(rrule)) {
                                cursor.moveToNext();
                                continue;
                            }
                            dateTime = rrule;
                        }

                        int newApartEndTime, newApartEndStart, existApartEnd;//apart yyyyMMdd
                        // If any of the three fails to parse, the row is skipped. For example, an
                        // empty slot date becomes "" in stripDashes, and parseInt rejects it.
                        try {
                            newApartEndTime = Integer.parseInt(currentStartTime);//当前需要插入的startTime
                            newApartEndStart = Integer.parseInt(recentApartEndTime);//当前需要插入的endTime
                            existApartEnd = Integer.parseInt(dateTime);//已有日历的endTime
                        } catch (NumberFormatException e) {
                            cursor.moveToNext();
                            continue;
                        }
                        // 判断是否在已有的日历范围内
                        if (newApartEndTime <= existApartEnd) {
                            // 如果需要插入的结束时间在已有日历范围内，则延用之前的提醒，不插入新日历
                            if (newApartEndStart <= existApartEnd) {
                                // The requested range lies wholly inside this event, so nothing is
                                // inserted. For a non-zero uploadType, the sign and flag are
                                // rewritten with the chosen slot's times; for type 0 only the
                                // title is saved. Example: requested start day D and end D+2
                                // against an existing end of D+4 takes this branch.
                                if (calendarEvent.uploadType != 0) {
                                    String paramKey = CalendarHelper.getInsertUploadParamKey(calendarEvent.uploadType);
                                    String calendarEvenSign = calendarEvent.signPrefix + ";" + timeSlot.startTime + ";" + timeSlot.endTime + ";";
                                    PluginRely.setSPString(paramKey, calendarEvenSign);

                                    PluginRely.setSPBoolean(CalendarHelper.getInsertUploadKey(calendarEvent.uploadType), true);
                                    return true;
                                } else {
                                    SPHelper.getInstance().setString("key_calendar_sign_in_event_title", calendarEvent.eventTitle);
                                }

                                return true;
                            }
                            // 否则记录已有事件的时间段（区间时长保持一致），取最早的一个
                            TimeSlot slot = new TimeSlot();
                            // The requested start falls within this event but its end goes beyond
                            // it. The event's start is kept with the requested slot's length: an
                            // event starting at S with a two-hour slot gives S to S+2h.
                            slot.startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                            slot.endTime = timeSlot.endTime - timeSlot.startTime + slot.startTime;
                            slot.date = Util.getyyyy_MM_dd(slot.startTime);
                            if (recentStartTimeSlot == null) {
                                recentStartTimeSlot = new TimeSlot();
                                recentStartTimeSlot.startTime = slot.startTime;
                                recentStartTimeSlot.endTime = slot.endTime;
                                recentStartTimeSlot.date = slot.date;
                            } else {
                                // The earliest such start across all rows is kept. Because rows
                                // arrive newest first, later rows normally replace earlier ones.
                                if (recentStartTimeSlot.startTime > slot.startTime) {
                                    recentStartTimeSlot.startTime = slot.startTime;
                                    recentStartTimeSlot.endTime = slot.endTime;
                                    recentStartTimeSlot.date = slot.date;
                                }
                            }
                            // Only these partly overlapping events are collected for deletion.
                            allEventIds.add(evenId);
                        }
                    }
                    cursor.moveToNext();
                }
                // When no row overlapped partly, the first slot in the list is used rather than
                // the slot addEvent chose. All collected ids are then deleted; recentEventId is
                // still -1, so none is spared. A fresh event is inserted from the resulting start,
                // and its COUNT is recomputed from there.
                if (recentStartTimeSlot == null) {
                    recentStartTimeSlot = calendarEvent.timeSlots.get(0);
                }

                // 删除已有的同名事件
                deleteEventsExcept(allEventIds, recentEventId);

                // 重新插入事件
                return insertEventWithReminder(context, calendarEvent, notifyDate, recentStartTimeSlot);
            } else {
                // There is no event with this title yet, so the chosen slot is inserted directly.
                return insertEventWithReminder(context, calendarEvent, notifyDate, timeSlot);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when an exception inside the try was thrown and swallowed.
        return false;
    }

    /**
     * Null or empty input gives "", which later fails integer parsing and so skips comparison.
     */
    private static String stripDashes(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        return date.replace("-", "");
    }

    /**
     * Deletes through the application context rather than a caller's context. An empty list is a
     * no-op.
     */
    private static void deleteEventsExcept(ArrayList<Long> eventIds, long exceptEventId) {
        if (Util.isEmpty(eventIds)) {
            return;
        }
        for (Long eventId : eventIds) {
            // The Long is unboxed for the comparison, so ids compare by value. With -1 as the
            // exception nothing is skipped.
            if (eventId == exceptEventId) {
                continue;
            }
            final Uri eventIdUri = ContentUris.withAppendedId(Uri.parse(eventsUri), eventId);
            APP.getAppContext().getContentResolver().delete(eventIdUri, null, null);
        }
    }

    /**
     * 日历的查询参数
     */
    private static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.RRULE
    };


    /**
     * 删除自己创建的签到日历提醒
     */
    public static boolean deleteSignInEvent() {
        // The title read here is the one insertEventWithReminder saves for uploadType 0. A time of
        // 0 removes every event with that title.
        Context context = APP.getAppContext();
        String eventTitle = SPHelper.getInstance().getString("key_calendar_sign_in_event_title", null);
        if (context == null || TextUtils.isEmpty(eventTitle)) {
            return false;
        }
        return deleteEventsByTitleAndTime(context, eventTitle, 0);
    }

    /**
     * 删除相同title 都删除
     */
    public static boolean deleteEventsByTitle(Context context, String title) {
        // Passing 0 as the time matches every start time, so all events with this title are
        // removed.
        return deleteEventsByTitleAndTime(context, title, 0);
    }

    /**
     * 是否开启了日历全部权限且能查询到日历事件
     */
    public static boolean isCalendarEnabled(Context context) {
        // Both conditions must hold: every calendar permission is granted, and isCalendarEmpty
        // reports that the events query works.
        return PermissionUtils.areAllPermissionsGranted(PermissionUtils.CALENDAR_PERMISSIONS)
                && !isCalendarEmpty(context);
    }

    /**
     * 无日历事件
     */
    private static boolean isCalendarEmpty(Context context) {
        // A null context counts as not empty, so only the permission check decides the result for
        // null.
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Returns false as soon as the provider hands back any cursor, even one with zero
            // rows. The result is true only when the query returns null or throws.
            cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, " (" + CalendarContract.Events.DELETED + " != 1)", null, null);
            if (cursor != null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LOG.D(LOG_TAG, "isNoCursor：  " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 删除相同title,time 都删除
     */
    public static boolean deleteEventsByTitleAndTime(Context context, String title, long time) {
        //判断是否有权限
        if (!isCalendarEnabled(context)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        // Makes sure a calendar exists before deleting, which may create one.
        if (getOrCreateCalendarId(context) < 0) {
            return false;
        }
        //查找同一事件并将其删除
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String titleBefore;
                long timeBefore;
                while (!cursor.isAfterLast()) {
                    titleBefore = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    timeBefore = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    // An empty title matches nothing. A time of 0 is a wildcard; otherwise DTSTART
                    // must equal it exactly in milliseconds.
                    if (!TextUtils.isEmpty(title) && title.equals(titleBefore)
                            && (time == 0 || time == timeBefore)) {
                        int evenId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri uri = ContentUris.withAppendedId(Uri.parse(eventsUri), evenId);
                        //删除该事件
                        if (context.getContentResolver().delete(uri, null, null) == -1) {
                            return false;
                        }
                    }
                    cursor.moveToNext();
                }
            }
            // The result is true whether or not any event matched.
            return true;
        } catch (Exception e) {
            LOG.D(LOG_TAG, "deletedCalendarEventList：  " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after an exception is logged, and also gives true.
        return true;
    }

    /**
     * Maps uploadType to the preference key of the "inserted" flag. Type 0 and every value outside
     * 1–3 share the default key.
     */
    public static String getInsertUploadKey(int uploadType) {
        switch (uploadType) {
            case 1:
                return "key_calendar_insert_upload2";
            case 2:
                return "key_calendar_insert_upload2_multipackage";
            case 3:
                return "key_calendar_insert_upload3";
            default:
                return "key_calendar_insert_upload";
        }
    }

    /**
     * Types 1 and 2 share one key for the sign string but have separate flag keys.
     */
    public static String getInsertUploadParamKey(int uploadType) {
        switch (uploadType) {
            case 1:
            case 2:
                return "key_calendar_insert_upload_param2";
            case 3:
                return "key_calendar_insert_upload_param3";
            default:
                return "key_calendar_insert_upload_param";
        }
    }

}
