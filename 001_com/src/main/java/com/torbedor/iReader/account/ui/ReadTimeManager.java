/*
 * Tracks reading time in two places: a per-book row in the read-history database, written on every
 * record, and a running daily total kept through SPHelper. An in-memory counter starts from the
 * database's accumulated time and grows with each record. Once the counter reaches
 * UPLOAD_THRESHOLD, an upload is posted after a random delay. The upload runs on the task executor
 * and sends every database row. finishUpload, under the manager's lock, passes the sent times to
 * removeReadTime when the server confirms the upload, and on every outcome resets the counter and
 * the uploading flag, which lets only one upload run at a time.
 */
package com.torbedor.iReader.account.ui;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.ExperienceReadDb;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.ReadTimeRecord;
import com.torbedor.iReader.task.ReadTimeReportHelper;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import app.event.EventNames;

import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计阅读时长
 */
public class ReadTimeManager {

    /**
     * Preference key whose value has the form "<save time in ms>,<total>"; saveTodayReadTime
     * writes it and getTodayReadTime reads it.
     */
    private static final String TODAY_READ_TIME_TAG = "today_read_time_tag";
    /**
     * Compared against the in-memory counter. Starting from 0, records of 4 and then 7 bring it to
     * 11 and schedule an upload, while 4 and 5 (9) do not.
     */
    private static final int UPLOAD_THRESHOLD = 10; //累计阅读时长达到该值时触发上传
    /**
     * Created eagerly when the class is initialised, so the constructor's database read happens at
     * that point.
     */
    private static ReadTimeManager instance = new ReadTimeManager();
    /**
     * Time added since the last finished upload, or loaded from the database at start.
     * finishUpload sets it back to 0 even after a failed upload, so the next upload waits for a
     * fresh threshold's worth of records.
     */
    private int readTime;
    
    /**
     * Volatile so that the unlocked checks in addReadRecord and uploadReadTime see the value set
     * on the executor thread; it is set to true only inside the lock in the upload task.
     */
    private volatile boolean uploading;

    /**
     * The read time each row had in the upload in flight, by row id, so that a confirmed upload
     * takes off only the time it sent.
     */
    private final Map<String, String> sentReadTimes = new ArrayMap<>();

    private ReadTimeManager() {
        loadReadTime();
    }

    public static ReadTimeManager getInstance() {
        return instance;
    }

    /**
     * Builds the upload form: every row of the read-history table as a JSON array under
     * "read_history", URL-encoded into "data", with "sign" computed over that same encoded string.
     * Each row's sent read time is noted in sentReadTimes.
     */
    private Map<String, String> buildUploadParams() throws JSONException {
        ArrayMap<String, String> params = new ArrayMap<>();
        JSONObject jsonObject = new JSONObject();
        JSONArray readHistory = new JSONArray();

        Cursor cursor = null;
        // Any exception while reading rows, such as a missing column, is swallowed, and the form
        // then carries whatever rows were read before it.
        try {
            cursor = ExperienceReadDb.getInstance().queryAll();
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                String bookId = cursor.getString(cursor.getColumnIndex("bookid"));
                String bookName = cursor.getString(cursor.getColumnIndex("bookpath"));
                String readTime = cursor.getString(cursor.getColumnIndex("readtime"));
                json.put("book_id", bookId);
                json.put("book_name", bookName);
                json.put("read_time", readTime);
                readHistory.put(json);
                // Filled row by row as each row goes into the array, so sentReadTimes matches what
                // is being sent.
                sentReadTimes.put(cursor.getString(cursor.getColumnIndex("id")), readTime);
            }
        } catch (Exception e) {

        } finally {
            Util.close(cursor);
        }

        jsonObject.put("read_history", readHistory);
        params.put("data", Util.urlEncode(jsonObject.toString()));
        params.put("sign", Security.hash(Util.urlEncode(jsonObject.toString())));
        params.put("topic", EventNames.readTime);
        params.put("sign_type", "RSA");

        return params;
    }
    
    /**
     * 完成上传任务，返回时有2个时机：
     * 1.上传任务所有操作（网络请求、db清空等）完成
     * 2.被阻断上传
     * @param successUpload 是否被服务器接收
     */
    private synchronized void finishUpload(boolean successUpload) {
        // Only a server-confirmed upload removes data; after a failure the rows stay in the
        // database and go out again with the next upload.
        if (successUpload) { //清空已上传的阅读历史
            ExperienceReadDb.getInstance().removeReadTime(sentReadTimes);
        }
        // Cleared on both paths so that the next buildUploadParams starts from an empty map.
        sentReadTimes.clear();

        readTime = 0;
        uploading = false;
    }

    private boolean isUploading() {
        return uploading;
    }

    public void addReadRecord(String bookId, String bookPath, int level, int readTime) {
        Date now = new Date(DATE.getFixedTimeStamp());
        //更新数据库中当前书阅读时长
        ReadTimeRecord bookReadTime = new ReadTimeRecord(now, bookId, bookPath);
        bookReadTime.setLevel(String.valueOf(level));
        bookReadTime.setReadTime(readTime);
        saveTodayReadTime(readTime);
        ExperienceReadDb.getInstance().updateReadTime(bookReadTime);
        this.readTime += readTime;

        // No upload is scheduled while one is in flight or while the counter is below the
        // threshold; the record itself has already been saved by this point.
        if (isUploading() || this.readTime < UPLOAD_THRESHOLD) {
            return;
        }
        
        //随机延迟上传
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadReadTime();
            }
        }, new Random().nextInt(60) * 1000);
    }
    
    public void saveTodayReadTime(int newReadTime){
    	String last =  SPHelper.getInstance().getString(TODAY_READ_TIME_TAG, null);
    	if(!TextUtils.isEmpty(last)) {
    		// s[0] holds the last save time and s[1] holds the total so far.
    		String[] s = last.split(",");
    		long save_time = Long.parseLong(s[0]);
            long current_time = System.currentTimeMillis();
            Date current_date = new Date();
            Date save_date = new Date(save_time);
            // The old total is kept only when it was saved less than 24 hours ago and on the same
            // day of the month. A total of 30 saved this morning plus 5 now stores 35, while a
            // total saved yesterday is dropped and 5 is stored. The 24-hour bound stops a save
            // from the same day of an earlier month from counting.
            if (Math.abs(save_time - current_time) < 24 * 3600 * 1000
                    && current_date.getDate() == save_date.getDate()) {
                newReadTime += Integer.parseInt(s[1]);
            }
    	}
    	
    	// The save time is renewed on every call, so the test measures from the latest record.
    	SPHelper.getInstance().setString(TODAY_READ_TIME_TAG, System.currentTimeMillis() + "," + newReadTime);
    }
    
    public String getTodayReadTime() {
        String todayReadTime = "0";
        String last =  SPHelper.getInstance().getString(TODAY_READ_TIME_TAG, null);
    	if(!TextUtils.isEmpty(last)) {
    		String[] s = last.split(",");
    		long save_time = Long.parseLong(s[0]);
            long current_time = System.currentTimeMillis();
            Date current_date = new Date();
            Date save_date = new Date(save_time);
            // Same test as in saveTodayReadTime; when it fails the method returns "0", just as it
            // does when nothing is stored.
            if (Math.abs(save_time - current_time) < 24 * 3600 * 1000
                    && current_date.getDate() == save_date.getDate()) {
            	todayReadTime = s[1];
            } 
    	} 
        
        return todayReadTime;
    }

    public void loadReadTime() {
        // Makes the counter resume from what the database already holds rather than starting from
        // 0.
        readTime = ExperienceReadDb.getInstance().getAccumulateTime();
    }

    public void uploadReadTime() {
        // A cheap early exit. The executor task checks again under the lock, because two calls can
        // both pass this check.
        if (isUploading()) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                	// This locks the manager, the same lock finishUpload holds.
                	synchronized(ReadTimeManager.this) {
		                if (isUploading()) {
		                    return;
		                }

                        // Set before the form is built, so any call arriving in the meantime is
                        // turned away.
                        uploading = true;
            		}
                    
                    Map<String, String> params = buildUploadParams();
                    HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
                        @Override
                        public void onHttpEvent(int what, Object extra) {
                            // Event 0 ends the upload as failed, and event 5 carries the response
                            // text for ReadTimeReportHelper to judge. Other events change nothing,
                            // and the flag stays set until a 0 or a 5 arrives.
                            switch (what) {
                                case 0:
                                    finishUpload(false);
                                    break;
                                case 5:
                                    finishUpload(ReadTimeReportHelper.isUploadSuccess((String)extra));
                                    break;
                            }
                        }
                    });
                    channel.onPost(URL.appendURLParamNoSign(URL.URL_UPLOAD_EXPERIENCE_READ), params);
                } catch (JSONException e) {
                    finishUpload(false);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    finishUpload(false);
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    finishUpload(false);
                    e.printStackTrace();
                }
            }
        });
    }
}
