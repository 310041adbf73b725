/*
 * Keeps a process-wide cache of configuration records keyed by string and backed by a SQLite table
 * reached through ReportDbHelper. Reads go through getItem or findItem, which reload a key through
 * loadItem when it is missing from the cache or flagged in refreshFlags. loadItem runs a
 * RecordQueryTask on SafeAsyncRunner and waits for it. Writes go through saveEntriesAsync, whose
 * SaveEntriesTask calls insertOrUpdateBatch; that method upserts the rows and flags each key so
 * the next read reloads it. deleteByKey removes rows on the same runner and waits for it to
 * finish.
 */
package com.xiaomi.onetrack.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.storage2.SafeAsyncRunner;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigStore {
    private static final int DEFAULT_VALUE = 100;
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * In-memory copy of loaded records. Entries are only replaced by a successful loadItem and are
     * never removed here, so a read serves the last loaded record until a reload succeeds.
     */
    private ConcurrentHashMap<String, CacheRecord> cache = new ConcurrentHashMap<>();
    private ReportDbHelper dbHelper;
    // keys whose cached record was rewritten in the database and must be reloaded
    private ConcurrentHashMap<String, Boolean> refreshFlags;

    /**
     * Public entry to readPercent for callers outside this class.
     */
    public static int parsePercent(JSONObject json) {
        return readPercent(json);
    }

    /**
     * Writes all entries in one transaction. If any step throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every row written in this batch.
     */
    private void insertOrUpdateBatch(ArrayList<CacheRecord> entries) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = this.dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // One decoded where clause, bound to entry.key, serves both the row count and the
            // update so that both match the same rows.
            String queryNumEntriesClause = StringDecoder.decode(new byte[]{}, "");
            for (CacheRecord entry : entries) {
                ContentValues values = new ContentValues();
                values.put(StringDecoder.decode(new byte[]{}, ""), entry.key);
                values.put(StringDecoder.decode(new byte[]{}, ""), Long.valueOf(entry.createTime));
                JSONObject extras = entry.extras;
                // Extras and data are only put when non-null. On the update path, a column left
                // out of the ContentValues keeps its stored value, so a null field does not clear
                // an existing one.
                if (extras != null) {
                    values.put(StringDecoder.decode(new byte[]{}, ""), extras.toString());
                }
                String data = entry.data;
                if (data != null) {
                    values.put(StringDecoder.decode(new byte[]{}, ""), data);
                }
                // Upsert by hand: inserts when no row matches the key, otherwise updates every
                // matching row.
                if (DatabaseUtils.queryNumEntries(sqLiteDatabase, StringDecoder.decode(new byte[]{}, ""), queryNumEntriesClause, new String[]{entry.key}) <= 0) {
                    long insert = sqLiteDatabase.insert(StringDecoder.decode(new byte[]{}, ""), null, values);
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + insert);
                } else {
                    int update = sqLiteDatabase.update(StringDecoder.decode(new byte[]{}, ""), values, queryNumEntriesClause, new String[]{entry.key});
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + update);
                }
                // Marks the key stale so the next getItem or findItem reloads it from the database
                // instead of serving the old cached record.
                this.refreshFlags.put(entry.key, true);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
        } finally {
            if (sqLiteDatabase != null) {
                try {
                    sqLiteDatabase.endTransaction();
                } catch (Exception e) {
                    OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e);
                }
            }
        }
    }

    /**
     * Looks inside the record's extras for a JSON array under a decoded name and returns the first
     * element whose decoded id field equals idValue. It returns null for an empty key or id, a
     * missing record, absent extras or array, no match, or any exception.
     */
    private JSONObject findItem(String key, String idValue) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(idValue)) {
            try {
                if (this.cache.get(key) == null || (this.refreshFlags.containsKey(key) && this.refreshFlags.get(key).booleanValue())) {
                    loadItem(key);
                }
                CacheRecord cacheRecord = this.cache.get(key);
                if (cacheRecord == null || cacheRecord.extras == null) {
                    return null;
                }
                JSONArray items = cacheRecord.extras.optJSONArray(StringDecoder.decode(new byte[]{}, ""));
                if (items == null) {
                    return null;
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObject = items.getJSONObject(i);
                    if (TextUtils.equals(idValue, itemObject.optString(StringDecoder.decode(new byte[]{}, "")))) {
                        if (OneTrackLogger.debugEnabled) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(StringDecoder.decode(new byte[]{}, ""));
                            sb.append(itemObject != null ? itemObject.toString() : "");
                            OneTrackLogger.debug(TAG, sb.toString());
                        }
                        return itemObject;
                    }
                }
                return null;
            } catch (Exception ex) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
            }
        }
        return null;
    }

    /**
     * Returns "" when no record exists. It can still return null when a record exists but its data
     * is null.
     */
    public String getStringValue(String key) {
        CacheRecord cacheRecord = getItem(key);
        if (cacheRecord != null) {
            return cacheRecord.data;
        }
        return "";
    }

    /**
     * Returns 0 when there is no record or no extras, and optInt also yields 0 when the decoded
     * field is missing or not numeric.
     */
    public int getExtraInt(String key) {
        CacheRecord cacheRecord = getItem(key);
        if (cacheRecord == null || cacheRecord.extras == null) {
            return 0;
        }
        return cacheRecord.extras.optInt(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Returns null for an empty key. A failed reload is only logged, so the result may be a stale
     * record or null.
     */
    public CacheRecord getItem(String key) {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            if (this.cache.get(key) == null || (this.refreshFlags.containsKey(key) && this.refreshFlags.get(key).booleanValue())) {
                loadItem(key);
            }
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
        }
        return this.cache.get(key);
    }

    /**
     * Private so that InstanceHolder creates the only instance. The database helper is built from
     * AppContext at that moment.
     */
    private ConfigStore() {
        this.refreshFlags = new ConcurrentHashMap<>();
        this.dbHelper = new ReportDbHelper(AppContext.getContext());
    }

    /**
     * Static bridge that lets DeleteTask reach the private helper.
     */
    public static ReportDbHelper getDbHelper(ConfigStore configStore) {
        return configStore.dbHelper;
    }

    /**
     * Static bridge that SaveEntriesTask uses to run the private batch write on the runner thread.
     */
    public static void saveEntries(ConfigStore configStore, ArrayList entries) {
        configStore.insertOrUpdateBatch(entries);
    }

    public static ConfigStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns without waiting. Reads made before the task runs still see the old records.
     */
    public void saveEntriesAsync(ArrayList<CacheRecord> arrayList) {
        SafeAsyncRunner.post(new SaveEntriesTask(this, arrayList));
    }

    /**
     * Blocks the caller with no timeout until the delete has run. Neither cache nor refreshFlags
     * is touched, so a record loaded earlier stays readable from memory.
     */
    public void deleteByKey(String key) {
        DeleteTask callable = new DeleteTask(this, key);
        // Wraps the Runnable with a null result so that get() can be used only to wait for
        // completion.
        FutureTask futureTask = new FutureTask(callable, (Object) null);
        SafeAsyncRunner.post(futureTask);
        try {
            futureTask.get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getBoolean throws when itemKey is absent or not a boolean. That throw is caught, so a found
     * item lacking the field also yields defaultValue.
     */
    public boolean getBooleanOr(String key, String idValue, String itemKey, boolean defaultValue) {
        try {
            JSONObject itemJSON = findItem(key, idValue);
            if (itemJSON != null) {
                return itemJSON.getBoolean(itemKey);
            }
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return defaultValue;
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
            return defaultValue;
        }
    }

    public String getExtraString(String key) {
        CacheRecord cacheRecord = getItem(key);
        if (cacheRecord == null || cacheRecord.extras == null) {
            return "";
        }
        return cacheRecord.extras.optString(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Same pattern as getBooleanOr: no matching item, a missing itemKey or any exception returns
     * defaultValue.
     */
    public String getStringOr(String key, String idValue, String itemKey, String defaultValue) {
        try {
            JSONObject itemJSON = findItem(key, idValue);
            if (itemJSON != null) {
                return itemJSON.getString(itemKey);
            }
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return defaultValue;
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
            return defaultValue;
        }
    }

    /**
     * getInt throws on a missing or non-numeric itemKey, and the catch turns that into
     * defaultValue.
     */
    public int getIntOr(String key, String idValue, String itemKey, int defaultValue) {
        try {
            JSONObject itemJSON = findItem(key, idValue);
            if (itemJSON != null) {
                return itemJSON.getInt(itemKey);
            }
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return defaultValue;
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
            return defaultValue;
        }
    }

    public long getLongOr(String key, String idValue, String itemKey, long defaultValue) {
        try {
            JSONObject itemJSON = findItem(key, idValue);
            if (itemJSON != null) {
                return itemJSON.getLong(itemKey);
            }
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return defaultValue;
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
            return defaultValue;
        }
    }

    /**
     * Waits at most 5 seconds for the query. On a timeout, an exception or a null result, both
     * maps stay unchanged, so a key still flagged or absent is queried again on the next read.
     */
    public void loadItem(String key) {
        RecordQueryTask callable = new RecordQueryTask(this, key);
        FutureTask futureTask = new FutureTask(callable);
        SafeAsyncRunner.post(futureTask);
        try {
            CacheRecord result = (CacheRecord) futureTask.get(5, TimeUnit.SECONDS);
            if (result != null) {
                this.cache.put(key, result);
                // Clears the stale flag only after the fresh record is stored, so concurrent
                // readers never see a cleared flag paired with the old record.
                this.refreshFlags.put(key, false);
            }
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
        }
    }

    public double getDoubleOr(String key, String idValue, String itemKey, double defaultValue) {
        try {
            JSONObject itemJSON = findItem(key, idValue);
            if (itemJSON != null) {
                return itemJSON.getDouble(itemKey);
            }
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return defaultValue;
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
            return defaultValue;
        }
    }

    /**
     * The has() check makes a missing key return false explicitly rather than depending on
     * optBoolean's fallback.
     */
    public boolean getExtraBoolean(String key, String itemKey) {
        try {
            CacheRecord cacheRecord = getItem(key);
            if (cacheRecord == null || cacheRecord.extras == null || !cacheRecord.extras.has(itemKey)) {
                return false;
            }
            return cacheRecord.extras.optBoolean(itemKey);
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.toString());
            return false;
        }
    }

    /**
     * Clamps the decoded percentage field to 0..100. Missing gives 100, 150 or -5 give 100, 40
     * stays 40. A null object throws inside the try and also gives 100.
     */
    private static int readPercent(JSONObject jsonObject) {
        try {
            int percent = jsonObject.optInt(StringDecoder.decode(new byte[]{}, ""), 100);
            if (percent >= 0 && percent <= 100) {
                return percent;
            }
            return 100;
        } catch (Exception ex) {
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + ex.getMessage());
            return 100;
        }
    }

    /**
     * Returns 100 for an empty key or a record that cannot be loaded. Only absence triggers a load
     * here, but getIntOr goes through findItem, which also reloads flagged keys.
     */
    public long getLongValue(String key, String flavorName) {
        if (TextUtils.isEmpty(key)) {
            return 100;
        }
        try {
            if (this.cache.get(key) == null) {
                loadItem(key);
            }
            if (this.cache.get(key) != null) {
                // Uses -1 as the marker for "no per-flavor value", because getIntOr returns its
                // default on no item, a missing field or a parse error.
                int flavorConfig = getIntOr(key, flavorName, StringDecoder.decode(new byte[]{}, ""), -1);
                // An item whose stored value is literally -1 is indistinguishable from a missing
                // one and also falls back to the record's value.
                if (flavorConfig == -1) {
                    CacheRecord cacheRecord = this.cache.get(key);
                    if (cacheRecord != null) {
                        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + cacheRecord.value);
                        return cacheRecord.value;
                    }
                }
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + flavorConfig);
                return (long) flavorConfig;
            }
        } catch (Exception ex) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
        }
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        return 100;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, on the first
     * getInstance call, and JVM class initialization makes that creation happen only once across
     * threads.
     */
    public static class InstanceHolder {
        private static final ConfigStore INSTANCE = new ConfigStore();

        private InstanceHolder() {
        }

        public static ConfigStore getInstance() {
            return INSTANCE;
        }
    }
}
