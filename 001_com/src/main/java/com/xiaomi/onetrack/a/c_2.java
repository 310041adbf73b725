/*
 * Deletes stored rows older than midnight seven days ago, as a runnable task. It locks the
 * EventDatabase's helper for the whole query and delete, so other code synchronized on that helper
 * cannot run between the two. It queries first and deletes only when the query finds rows. The
 * remaining count is logged only when debug logging is on.
 */
package com.xiaomi.onetrack.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.storage.EventDatabase;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.Calendar;

import mimo_1011.s.s.s_2;

public class c_2 implements Runnable {
    public final EventDatabase a;


    public c_2(EventDatabase eventDatabase) {
        a = eventDatabase;
    }

    @Override
    public void run() {
        // With no helper there is nothing to lock or open, so the task returns without doing
        // anything.
        if (EventDatabase.getDbHelper(a) == null) {
            return;
        }
        synchronized (EventDatabase.getDbHelper(a)) {
            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = EventDatabase.getDbHelper(a).getWritableDatabase();
                // midnight seven days ago
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(System.currentTimeMillis());
                // Calendar is lenient by default, so subtracting 7 can cross a year boundary. For
                // example, on day 3 this sets day -4, which resolves to late December of the
                // previous year.
                instance.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR) - 7);
                instance.set(Calendar.HOUR_OF_DAY, 0);
                instance.set(Calendar.MINUTE, 0);
                instance.set(Calendar.SECOND, 0);
                long timeInMillis = instance.getTimeInMillis();
                String selection = s_2.d(new byte[]{}, "");
                String[] selectionArgs = new String[]{Long.toString(timeInMillis)};
                String table = s_2.d(new byte[]{}, "");
                String[] columns = new String[]{s_2.d(new byte[]{}, "")};
                String orderBy = s_2.d(new byte[]{}, "");
                cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
                // The query only tests whether any row matches. The delete then reuses the same
                // selection and arguments.
                if (cursor.getCount() != 0) {
                    int delete = db.delete(s_2.d(new byte[]{}, ""), selection, selectionArgs);
                    OneTrackLogger.debug(s_2.d(new byte[]{}, ""), s_2.d(new byte[]{}, "") + delete);
                }

                if (OneTrackLogger.debugEnabled) {
                    OneTrackLogger.debug(s_2.d(new byte[]{}, ""), s_2.d(new byte[]{}, "") + a.getCount());

                }
            } catch (Exception e) {
                // Any failure is logged and not rethrown, so a failed cleanup leaves the rows in
                // place.
                OneTrackLogger.error(s_2.d(new byte[]{}, ""), s_2.d(new byte[]{}, "") + e);
            } finally {
                // The cursor is closed on every path, including failures, before the lock is
                // released at the end of the synchronized block.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
