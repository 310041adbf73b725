package com.xiaomi.onetrack.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.util.p_2;

import java.util.Calendar;

import mimo_1011.s.s.s_2;

public class c_2 implements Runnable {
    public final a_2 a;


    public c_2(a_2 eventDatabase) {
        a = eventDatabase;
    }

    @Override
    public void run() {
        if (a_2.a(a) == null) {
            return;
        }
        synchronized (a_2.a(a)) {
            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = a_2.a(a).getWritableDatabase();
                // midnight seven days ago
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(System.currentTimeMillis());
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
                if (cursor.getCount() != 0) {
                    int delete = db.delete(s_2.d(new byte[]{}, ""), selection, selectionArgs);
                    p_2.a(s_2.d(new byte[]{}, ""), s_2.d(new byte[]{}, "") + delete);
                }

                if (p_2.a) {
                    p_2.a(s_2.d(new byte[]{}, ""), s_2.d(new byte[]{}, "") + a.e());

                }
            } catch (Exception e) {
                p_2.d(s_2.d(new byte[]{}, ""), s_2.d(new byte[]{}, "") + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
