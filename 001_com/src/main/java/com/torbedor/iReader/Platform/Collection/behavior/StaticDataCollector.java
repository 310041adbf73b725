package com.torbedor.iReader.Platform.Collection.behavior;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadSettings;

/**
 * Applies the remote settings of the behaviour log upload: how long logs are kept, how often they
 * are sent, the batch size and the upload address, then starts the timed upload.
 */
public class StaticDataCollector {

    /**
     * @param messageSize largest batch, in KB (0 keeps the current one)
     * @param reserveDays days logs are kept (0 keeps the current value)
     * @param uploadTime  minutes between uploads (0 keeps the current value)
     */
    public void start(String uploadUrl, int messageSize, int reserveDays, int uploadTime) {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        if (!TextUtils.isEmpty(uploadUrl)) {
            sp.setString("static_data_upload_url", uploadUrl);
        }
        if (messageSize > 0) {
            // KB to bytes: 100 becomes 102,400. The 1024L keeps the product in long.
            UploadSettings.singleUploadSize = messageSize * 1024L;
            sp.setLong("singleuploadsize", UploadSettings.singleUploadSize);
        }
        if (reserveDays > 0) {
            UploadSettings.reserveDays = reserveDays;
            sp.setInt("reservedays", reserveDays);
        }
        if (uploadTime > 0) {
            // Minutes to milliseconds: 30 becomes 1,800,000.
            UploadSettings.uploadTimerMillis = uploadTime * 60 * 1000L;
            sp.setLong("uploadtimermillis", UploadSettings.uploadTimerMillis);
        }
        // Called even when every argument was zero or empty, using the interval then in effect.
        BEvent.trigUploadTimer(UploadSettings.uploadTimerMillis, 1);
    }
}
