/*
 * Deletes rows older than the start of the day seven days ago from the owner's event database,
 * then enables Checks only if the store holds no events. All the work holds the database helper's
 * monitor, so it cannot interleave with other code that synchronizes on the same helper.
 */
package com.xiaomi.onetrack.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

import java.util.Calendar;

public class ExpiredDeleteTask implements Runnable {
  public final EventStore owner;

  public ExpiredDeleteTask(EventStore owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // With no helper there is no database to clean, so the task returns without changing Checks.
    if (EventStore.getDbHelper(this.owner) == null) {
      return;
    }
    synchronized (EventStore.getDbHelper(this.owner)) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = EventStore.getDbHelper(this.owner).getWritableDatabase();
        // Start of the day seven days ago
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient here, so going back past the start of the year rolls into the
        // previous one. For example, day 3 minus 7 gives December 27, which is day 361, or day 362
        // if that year is a leap year. MILLISECOND is not reset, so the cutoff keeps the current
        // millisecond count.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        String selection = StringDecoder.decode(new byte[] {}, "");
        String[] selectionArgs = new String[] {Long.toString(timeInMillis)};
        String table = StringDecoder.decode(new byte[] {}, "");
        cursor = db.query(table, new String[] {StringDecoder.decode(new byte[] {}, "")}, selection, selectionArgs, null, null, StringDecoder.decode(new byte[] {}, ""));
        // The query only tests whether any rows match; the delete reuses the same selection and
        // arguments, so it runs only when something qualifies.
        if (cursor.getCount() != 0) {
          int deleted = db.delete(StringDecoder.decode(new byte[] {}, ""), selection, selectionArgs);
          OneTrackLogger.debug(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, "") + deleted);
        }
        long count = EventStore.getInstance().getEventCount();
        // Checks is enabled exactly when the store reports zero events after the cleanup.
        Checks.setEnabled(count == 0L);
        OneTrackLogger.debug(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, "") + count);
      } catch (Exception e) {
        OneTrackLogger.warn(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, "") + e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }
}
