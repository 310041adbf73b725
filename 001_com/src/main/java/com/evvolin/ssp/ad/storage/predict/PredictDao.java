/*
 * Stores and reads per-tag prediction records in the SQLite table t_ubixad_dp_admeta_predict
 * through a DatabaseHelper. All writes end in add(ContentValues), which calls
 * SQLiteDatabase.replace. The update helpers build partial ContentValues and pass them to
 * updateAndInsert, which first updates by tag_id and inserts only when no row matched. On the
 * success path, each operation closes the database and the helper before returning. Methods lock
 * on the instance, but getInstance returns a new object per call, so the locks only order calls
 * made on one instance.
 */
package com.evvolin.ssp.ad.storage.predict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evvolin.ssp.ad.config.PredictInfo;
import com.evvolin.ssp.ad.core.data.db.DatabaseHelper;
import com.evvolin.ssp.ad.statusbar.AdLogger;

import java.util.ArrayList;

public class PredictDao {
    private DatabaseHelper dbHelper;//数据库操作类

    /**
     * Each instance owns its own DatabaseHelper.
     */
    private PredictDao(Context context){
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 获取存储实例
     */
    public static PredictDao getInstance(Context context){
        // No caching, so every call opens a separate helper and gets a separate lock.
        return  new PredictDao(context);
    }

    /**
     * 添加本地数据
     */
    public boolean add(PredictInfo dpInfo){
        synchronized (this) {
            try {
                ContentValues values = new ContentValues();

                // Copies all nine columns, so a replace overwrites every stored field for this
                // row.
                values.put("tag_id", dpInfo.tagId);
                values.put("is_allowed", dpInfo.isAllowed);
                values.put("is_popup", dpInfo.isPopup);
                values.put("is_launched", dpInfo.isLaunched);
                values.put("is_returned", dpInfo.isReturned);
                values.put("duration", dpInfo.duration);
                values.put("predict_value", dpInfo.predictValue);
                values.put("extra", dpInfo.extra);
                values.put("update_time", dpInfo.updateTime);

                long res = add(values);
                // A non-zero result counts as success; the add overload returns 0 when it catches
                // an exception, which makes this false.
                if(res != 0){
                    return true;
                }else{

                    return false;
                }
            } catch (Exception e) {
                AdLogger.eNoClassName("add", "Exception: " + e.getMessage());
                return false;
            }

        }
    }

    public boolean delete(String tagId){
        synchronized (this) {
            int res = 0;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Matches rows by exact tag_id; the result is true only when at least one row was
                // removed.
                res = db.delete("t_ubixad_dp_admeta_predict", String.format("%s=?", "tag_id"), new String[]{String.valueOf(tagId)});
                db.close();
                dbHelper.close();
                if(res != 0){
                    return true;
                }else{

                    return false;
                }

            } catch (Exception e) {
                return false;
            }

        }

    }

    /**
     * @param tagIds tagId列表
     */
    public ArrayList<PredictInfo> getDpInfo(String[] tagIds){
        synchronized (this) {
            ArrayList<PredictInfo> dpInfos = new ArrayList<>();
            try {
                StringBuilder builder = new StringBuilder();
                StringBuilder tagIdBuilder = new StringBuilder();
                // A null or empty array returns the empty list without opening the database.
                if (tagIds == null || tagIds.length <= 0) {
                    return dpInfos;
                }
                // For {"a", "", "b"}, builder becomes "?,?" and tagIdBuilder becomes "a,b", which
                // split turns into {"a", "b"}, one argument per placeholder.
                for (int i = 0; i < tagIds.length; i++) {
                    String tagId = tagIds[i];
                    // Empty ids are skipped, so no placeholder is added for them.
                    if (TextUtils.isEmpty(tagId)) {
                        continue;
                    }
                    if (builder.length() > 0) {
                        builder.append(",");
                        tagIdBuilder.append(",");
                    }
                    builder.append("?");
                    tagIdBuilder.append(tagId);
                }
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Passing null for columns selects every column of the matching rows.
                Cursor cursor = db.query("t_ubixad_dp_admeta_predict", null, String.format("%s IN (%s)", "tag_id", builder), tagIdBuilder.toString().split(","), null, null, null);
                while (cursor.moveToNext()) {
                    PredictInfo info = new PredictInfo();

                    // Only tag_id, is_popup, is_allowed, predict_value, extra and update_time are
                    // copied into the result; duration, is_launched and is_returned are not read.
                    info.tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
                    info.isPopup = cursor.getInt(cursor.getColumnIndex("is_popup"));
                    info.isAllowed = cursor.getInt(cursor.getColumnIndex("is_allowed"));
                    info.predictValue = cursor.getString(cursor.getColumnIndex("predict_value"));
                    info.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    info.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                    dpInfos.add(info);
                }
                cursor.close();
                db.close();
                dbHelper.close();
            } catch (Exception e) {
                // On any failure, the rows collected before the error are still returned.
                e.printStackTrace();
            }
            return dpInfos;
        }
    }

    /**
     * On update, only is_allowed and update_time change; other columns keep their stored values.
     */
    public boolean updateAllowed(String tagId, int isAllowed){
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag_id",tagId);
        contentValues.put("is_allowed",isAllowed);
        contentValues.put("update_time",System.currentTimeMillis());
        return updateAndInsert(contentValues);
    }

    /**
     * contentValues must contain tag_id, since it is the WHERE argument. Returns true when the
     * update changed at least one row or the fallback insert returned a positive row id.
     */
    public boolean updateAndInsert(ContentValues contentValues) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long updateCount = db.update("t_ubixad_dp_admeta_predict", contentValues, String.format("%s=?", "tag_id"), new String[]{contentValues.getAsString("tag_id")});

            // No matching row, so the same values are inserted through add, which leaves unset
            // columns at their table defaults.
            if (updateCount == 0) {
                updateCount = add(contentValues);
                // add closes the database itself, so the isOpen check avoids closing the handle a
                // second time.
                if (db.isOpen()) {
                    db.close();
                }
                dbHelper.close();
                return updateCount > 0;
            } else {
                if (db.isOpen()) {
                    db.close();
                }
                dbHelper.close();
                return updateCount > 0;
            }
        }

    }

    /**
     * Marks the tag as launched and resets is_returned, is_allowed and duration to 0, starting a
     * new launch cycle.
     */
    public boolean updateLaunched(String tagId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag_id",tagId);
        contentValues.put("is_launched",true);
        contentValues.put("is_returned",0);
        contentValues.put("is_allowed",0);
        contentValues.put("duration",0);
        contentValues.put("update_time",System.currentTimeMillis());
        return updateAndInsert(contentValues);
    }

    /**
     * Sets the popup flag and resets every later stage flag and the duration to 0.
     */
    public boolean updatePopUp(String tagId, boolean isPopup){
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag_id",tagId);
        contentValues.put("is_popup", isPopup);
        contentValues.put("is_launched",0);
        contentValues.put("is_returned",0);
        contentValues.put("is_allowed",0);
        contentValues.put("duration",0);
        contentValues.put("update_time",System.currentTimeMillis());
        return updateAndInsert(contentValues);
    }

    public boolean updateReturned(String tagId,long duration){
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag_id",tagId);
        contentValues.put("is_returned",true);
        // Duration is written only when positive, so with 0 or less an update keeps the stored
        // duration.
        if(duration>0){
            contentValues.put("duration",duration);
        }
        contentValues.put("update_time",System.currentTimeMillis());
        return updateAndInsert(contentValues);
    }

    /**
     * Returns replace's result (the new row id, or -1 on error) or 0 when an exception is caught,
     * so callers treat only values above 0 as a stored row.
     */
    public long add(ContentValues values){
        synchronized (this) {
            long res = 0;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                res = db.replace("t_ubixad_dp_admeta_predict", null, values);
                if (db.isOpen()) {
                    db.close();
                }
                dbHelper.close();
                return res;
            } catch (Exception e) {
                AdLogger.eNoClassName("add", "Exception: " + e.getMessage());
                return 0;
            }
        }
    }
}
