package com.torbedor.iReader.message;

import android.text.TextUtils;

import com.torbedor.iReader.message.data.MsgItemData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Prepares a page of messages for display: a message time given as a number (epoch seconds or
 * milliseconds) becomes "HH:mm" for today, "MM-dd" for this year and "yyyy-MM-dd" otherwise.
 * Group rows keep their raw timestamp, which marks the group read when opened.
 */
public final class MsgListHelper {

    private MsgListHelper() {
    }

    public static void process(List<MsgItemData> list) {
        if (list == null) {
            return;
        }
        for (MsgItemData item : list) {
            // Null items are skipped. Group rows keep their raw number because it marks the group
            // read when opened.
            if (item == null || "msg_group".equals(item.getStyle())) {
                continue;
            }
            item.setPublishTime(formatTime(item.getPublishTime()));
        }
    }

    static String formatTime(String time) {
        // Empty or non-numeric text is returned unchanged. Text that is already formatted
        // ("08:30", "03-14") holds a sign, so running process twice leaves it as it is.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time;
        }
        long value;
        try {
            value = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return time;
        }
        // Zero means no time, so the row shows a blank time.
        if (value <= 0) {
            return "";
        }
        // Values below 10^11 are read as seconds and raised to milliseconds, e.g. 1600000000
        // becomes 1600000000000.
        if (value < 100000000000L) {
            value *= 1000L;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(value);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(value));
    }
}
