/*
 * Reports how this install was attributed as one analytics event, but only for builds whose
 * channel id appears in the configured market-channel resource string. start() hands the work to a
 * background task, where sendTrack() first calls queryAttribution() to fill the static fields.
 * That query reads the first row of the app market's content provider and then parses the trackId
 * JSON into channel, callback, task and sub-task ids and RTAID. The attributed flag lets the query
 * run at most once per process, so later reports reuse the stored fields. sendTrack() then builds
 * the event and labels its source from which fields are present.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 通过华为应用市场查询归因信息，并上报埋点
 */
public class HwAttributionTrack {
    private static final String LOG_TAG = "HwTrack";

    private static final String MARKET_URI = "content://com.huawei.appmarket.commondata/item/5";

    //在广告位置点击安装按钮的时间（秒）
    private static String clickTime;
    //当前APP安装完成的时间（秒）
    private static String installFinishTime;
    //当前APP开始下载的时间（秒）
    private static String startDownloadTime;
    //当前APP推广的归因信息
    private static String trackId;
    //归因信息中的渠道
    private static String trackChannel;
    //归因信息中的回传参数callback
    private static String callback;
    //投放任务ID
    private static String taskId;
    //投放子任务ID
    private static String subTaskId;
    //当前App推广的广告任务中的RTAID
    private static String rtaId;

    //是否已查询过归因信息，只查询一次
    private static boolean attributed;

    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int TYPE_FOUR = 4;

    public static void start() {
        // This is a substring check, so the current channel matches if it appears anywhere in the
        // resource string.
        if (!APP.getString(R.string.hw_shangdian_channel).contains(Device.a)) {
            LOG.I(LOG_TAG, "非华为渠道，不通过华为应用市场查询归因信息，华为渠道："
                    + APP.getString(R.string.hw_shangdian_channel) + "，当前渠道：" + Device.a);
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportTrack();
            }
        });
    }

    /**
     * Package-private entry that runs on the caller's thread, unlike start().
     */
    static void reportTrack() {
        sendTrack();
    }

    private static void queryAttribution() {
        if (attributed) {
            return;
        }
        // The flag is set before querying, so a failed or empty query is not retried; the fields
        // then stay null.
        attributed = true;
        Context ctx = APP.getAppContext();
        Uri uri = Uri.parse(MARKET_URI);
        String pkgName = ctx.getPackageName();
        LOG.I(LOG_TAG, "通过华为应用市场查询归因信息，当前App包名为：" + pkgName
                + "，渠道号：" + Device.a);
        Cursor cursor = null;
        try {
            // The package name is passed as the only selection argument with a null selection, so
            // the provider decides how to use it.
            cursor = ctx.getContentResolver().query(uri, null, null, new String[]{pkgName}, null);
            if (null != cursor) {
                cursor.moveToFirst();
                // Indices 1 to 4 are read, so at least five columns are needed; column 0 is never
                // used.
                if (cursor.getColumnCount() > TYPE_FOUR) {
                    clickTime = cursor.getString(TYPE_ONE);
                    LOG.I(LOG_TAG, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);
                    installFinishTime = cursor.getString(TYPE_TWO);
                    LOG.I(LOG_TAG, "当前APP安装完成的时间（秒）" + installFinishTime);
                    startDownloadTime = cursor.getString(TYPE_THREE);
                    LOG.I(LOG_TAG, "当前APP开始下载的时间（秒）" + startDownloadTime);
                    trackId = cursor.getString(TYPE_FOUR);
                    LOG.I(LOG_TAG, "当前APP付费推广的归因信息：" + trackId);
                } else {
                    LOG.D(LOG_TAG, "查询失败，原因是该设备的应用市场不支持该项查询");
                }
            } else {
                LOG.D(LOG_TAG, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }
        } catch (Exception e) {
            LOG.E(LOG_TAG, "华为应用市场归因查询异常", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // trackId holds a JSON string, and optString turns missing keys into empty strings instead
        // of throwing.
        if (!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject jsonObject = new JSONObject(trackId);
                trackChannel = jsonObject.optString("channel");
                LOG.I(LOG_TAG, "归因信息解析，渠道：" + trackChannel);
                callback = jsonObject.optString("callback");
                LOG.I(LOG_TAG, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）：" + callback);
                taskId = jsonObject.optString("taskid");
                LOG.I(LOG_TAG, "归因信息解析，任务ID：" + taskId);
                subTaskId = jsonObject.optString("subTaskId");
                LOG.I(LOG_TAG, "归因信息解析，子任务ID：" + subTaskId);
                rtaId = jsonObject.optString("RTAID");
                LOG.I(LOG_TAG, "归因信息解析，RTAID：" + rtaId);
            } catch (Exception e) {
                LOG.E(LOG_TAG, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(LOG_TAG, "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }

    private static void sendTrack() {
        // After the first call this returns at once and the event is built from the stored fields.
        queryAttribution();
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put with a null value removes the key, so any field the query never set
            // is left out of the event.
            jsonObject.put("click_time", clickTime);
            jsonObject.put("install_finish_time", installFinishTime);
            jsonObject.put("start_download_time", startDownloadTime);
            jsonObject.put("track_id", trackId);
            jsonObject.put("track_channel", trackChannel);
            // A present trackId gives "toufang". With no trackId, a start-download time gives
            // "nature", and neither field gives "threeJump".
            if (TextUtils.isEmpty(trackId)) {
                if (TextUtils.isEmpty(startDownloadTime)) {
                    jsonObject.put("track_from", "threeJump");
                } else {
                    jsonObject.put("track_from", "nature");
                }
            } else {
                jsonObject.put("track_from", "toufang");
            }
            // The event is sent under the name "HwMarketTrack"; any exception while building or
            // sending it is swallowed.
            SensorsDataHelper.trackWithPageCheck("HwMarketTrack", jsonObject);
        } catch (Exception e) {

        }
    }
}
