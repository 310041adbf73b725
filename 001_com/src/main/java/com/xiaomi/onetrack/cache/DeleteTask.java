/*
 * Deletes the rows matching one key through ConfigStore's database helper when run on
 * SafeAsyncRunner. ConfigStore.deleteByKey wraps it in a FutureTask and waits for it to finish.
 */
package com.xiaomi.onetrack.cache;

import android.database.sqlite.SQLiteDatabase;

import mimo_1011.strings.codec.StringDecoder;

public class DeleteTask implements Runnable {
    public final String key;
    public final ConfigStore owner;

    public DeleteTask(ConfigStore configStore, String keyToDelete) {
        this.owner = configStore;
        this.key = keyToDelete;
    }

    @Override
    public void run() {
        try {
            SQLiteDatabase sQLiteDatabase = ConfigStore.getDbHelper(this.owner).getWritableDatabase();
            // Exceptions are only printed, so a failed delete still completes the waiting
            // FutureTask normally.
            sQLiteDatabase.delete(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), new String[]{this.key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
