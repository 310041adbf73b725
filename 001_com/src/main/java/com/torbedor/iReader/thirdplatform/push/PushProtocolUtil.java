/*
 * Turns pass-through push payloads into PushItem objects, logs and reports their delivery, and
 * routes them by action code to PushManager handlers. handleCustomMessage is the main entry: it
 * calls parsePushItem with decryption on, reads showBadge/showNotify from the nested data object,
 * sends a behaviour event and an analytics event, then branches on mPushAction. A device id is
 * kept both in shared preferences and in a file in the backup directory; reads try the file first,
 * fall back to preferences, and write the preference value back to the file. The remaining static
 * helpers limit pushes per day and by hour, extract URLs and format times.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProtocolUtil {

    public static final String CID_KEY = "PUSH_CID_KEY";
    public static final String USER_KEY = "PUSH_USER_KEY";
    public static final String P2_KEY = "PUSH_P2";
    public static final String P3_KEY = "PUSH_P3";

    public static final String TIME_REQ_KEY = "PUSH_TIME_REQ";//推送时间请求频控时间KEY
    public static final String SILENT_TIME_KEY = "PUSH_SILENT_TIME";//推送静默时间

    public static final String REFRESH_VALUE = "refresh";
    public static final String REFRESH_PULL_KEY = "push_refresh_pull";
    public static final String NUM_MAX_DAY_KEY = "push_num_max_day"; //每天最大数量

    //推送服务端最大推送数量
    public static final int MAX_DAILY_COUNT = 8;

    //角标数量
    public static final String BU_NUM_PREF_KEY = "PUSH_BU_NUM_PF";
    //角标存储每门店角标背景关闭标志
    public static final String BU_REMOVE_PREF_KEY = "PUSH_BU_REMOVE_PF";

    //命令行字段
    public static final int PUSH_ACTION_OPEN = 1;
    public static final int PUSH_ACTION_CLOSE = 3;
    // channelid 7,8,9,10,11 第三方推送平台id
    public static final int UMENG_CHANNEL_ID = 7;
    public static final int HUAWEI_CHANNEL_ID = 8;
    public static final int OPPO_CHANNEL_ID = 9;
    public static final int XIAOMI_CHANNEL_ID = 10;
    public static final int VIVO_CHANNEL_ID = 11;
    public static final int CHANNEL_ID_COMPAT = 11;
    public static final int PUSH_ACTION_RESET = 12;

    //是否显示角标命令
    public static final int SHOW_BADGE_FLAG = 1;

    //是否显示通知命令
    public static final int SHOW_NOTIFY_FLAG = 1;

    public static final String REMOVE_PUSH_ACTION = "com.torbedor.iReader.dj.push.remove";

    // 推送流量统计及云巴消息字段
    public static final String PAGE_REDIRECT_KEY = "pageRedirect";
    public static final String DATA_KEY = "data";
    public static final String URL_KEY = "url";
    public static final String PUSH_TYPE_KEY = "pushType";

    //云巴ID
    public static final String PUSH_YUNBA_CID_KEY = "PUSH_YUNBA_CID_KEY";
    public static final String PUSH_YUNBA_USER_KEY = "PUSH_YUNBA_USER_KEY";
    public static final String PUSH_YUNBA_P2 = "PUSH_YUNBA_P2";
    public static final String PUSH_YUNBA_P3 = "PUSH_YUNBA_P3";
    public static final String YUNBA_CID_ACTION = "io.yunba.android.GETCID";
    public static final String yunba_cid = "yunba_cid";
    public static final int INVALID_CODE = -1000;

    public static final String APP_ALIAS = "iReader";
    public static final String UMENG_CHANNEL = "umeng";
    public static final String HUAWEI_CHANNEL = "huawei";
    public static final String OPPO_CHANNEL = "oppo";
    public static final String VIVO_CHANNEL = "vivo";
    public static final String XIAOMI_CHANNEL = "xiaomi";
    public static final String TAG = "push_PushProtocolUtil";

    /**
     * Created by formatTime on its first call and reused by every later call.
     */
    private static SimpleDateFormat timeFormat;

    /**
     * 保存yunba cid
     */
    public static void saveYunbaCid(String cid) {
        // Null or empty ids are ignored, so neither store is cleared here; clearing goes through
        // clearYunbaCid. The preference is written before the file so both hold the same value.
        if (!TextUtils.isEmpty(cid)) {
            SPHelper.getInstance().setString(PUSH_YUNBA_CID_KEY, cid);
            writeYunbaCidFile(cid);
        }
    }

    public static void clearYunbaCid() {
        // Both the file and the preference entry are emptied, so getYunbaCid finds nothing in
        // either store and returns an empty string.
        String path = PATH.getBackupDir() + ".yunba_device_id";
        File file = new File(path);
        if (file.exists())
            FILE.delete(path);

        SPHelper.getInstance().setString(PUSH_YUNBA_CID_KEY, "");
    }

    /**
     * 读取yunba cid
     */
    public static String getYunbaCid() {
        String filePath = PATH.getBackupDir() + ".yunba_device_id";
        File file = new File(filePath);
        // Lines are joined without separators; writeYunbaCidFile writes no newline, so a stored id
        // reads back unchanged.
        String data = "";
        if (file.exists()) {
            FileReader fr = null;
            BufferedReader bufReader = null;
            try {
                fr = new FileReader(file);
                bufReader = new BufferedReader(fr);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    data += line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, closing both the buffered reader and the
                // FileReader it wraps.
                FILE.close(fr);
                FILE.close(bufReader);
            }
        }
        // A missing, unreadable or empty file falls back to the preference copy and rewrites the
        // file from it. An empty preference value leaves the file untouched, because
        // writeYunbaCidFile returns early on empty input.
        if (TextUtils.isEmpty(data)) {
            data = SPHelper.getInstance().getString(PUSH_YUNBA_CID_KEY, "");
            writeYunbaCidFile(data);
        }
        return data;
    }

    private static void writeYunbaCidFile(String data) {
        if (TextUtils.isEmpty(data))
            return;
        String path = PATH.getBackupDir();
        String fileName = path + ".yunba_device_id";
        File dstFile = new File(fileName);
        BufferedWriter writer = null;
        try {
            // FileWriter truncates any existing content, so the file holds only the latest id.
            writer = new BufferedWriter(new FileWriter(dstFile));
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void handleCustomMessage(String noticeid, String raw) {
        boolean showBadge = false;
        boolean showNotify = false;
        String action = "";
        // noticeid carries the encoded payload and raw is kept as mPushExtralStr. A null result
        // means empty or undecodable input, and then nothing is logged or dispatched.
        PushItem item = PushProtocolUtil.parsePushItem(noticeid, raw, true);
        Context context = APP.getAppContext();
        if (item != null) {
            try {
                // The returned id is discarded; the call only restores the id file from
                // preferences when the file is missing or empty.
                getYunbaCid();
                if (!TextUtils.isEmpty(item.mPushData)) {
                    try {
                        JSONObject dataJson = new JSONObject(item.mPushData);
                        // getJSONObject throws when mPushData has no nested data object; the inner
                        // catch then leaves action empty and logging still goes ahead. Example:
                        // {"data":{"showBadge":1,"showNotify":0}} gives "reddot", and both flags
                        // at 1 give "noticebar".
                        JSONObject data = dataJson.getJSONObject("data");
                        showBadge = data.optInt("showBadge") == PushProtocolUtil.SHOW_BADGE_FLAG ? true : false;
                        showNotify = data.optInt("showNotify") == PushProtocolUtil.SHOW_NOTIFY_FLAG ? true : false;
                        if (showBadge && showNotify) {
                            action = "noticebar";// 角标+通知
                        } else if (showBadge) {
                            action = "reddot";// 角标
                        } else if (showNotify) {
                            action = "noticebar";// 通知
                        } else {
                            action = "";// 无
                        }
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
                // log
                HashMap<String, String> cmdValuesMap = new HashMap<String, String>();
                // The reach event and the delivery report are sent for every parsed item before
                // dispatch, whatever its action.
                cmdValuesMap.put("action", "reach");
                cmdValuesMap.put("push_type", action);
                cmdValuesMap.put("push_id", item.mPushID);
                cmdValuesMap.put("title", item.mPushTitle);
                cmdValuesMap.put("subtitle", item.mPushContent);
                BEvent.pushEvent(cmdValuesMap);
                // sensorsdata
                PushProtocolUtil.reportPushDelivery(item);
                // mPushAction comes from optString, so it is never null. "-7" only stores the data
                // in temporary preferences for a later refresh pull, with nothing shown. "2", "-8"
                // and "-9" go to dedicated handlers, and anything else, including an empty action,
                // goes to dispatchPush.
                if (item.mPushAction.equals(String.valueOf(-7))) {
                    SPHelperTemp.getInstance().setString(REFRESH_PULL_KEY, item.mPushData);
                } else if (item.mPushAction.equals(String.valueOf(2))) {
                    PushManager.getInstance().handlePush(context, item);
                } else if (item.mPushAction.equals(String.valueOf(-8))) {
                    PushManager.getInstance().handleActionPush(context, item);
                } else if (item.mPushAction.equals(String.valueOf(-9))) {
                    PushManager.getInstance().handleMonitorPush(context, item);
                } else {
                    PushManager.getInstance().dispatchPush(context, item);
                }
            } catch (Exception e) {
                // Exceptions from logging or the handlers stop here and do not reach the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a "<date>-<count>" value in temporary preferences, and each true result also counts
     * that push. The first call of a day writes count 1; each later call that sees count below 8
     * writes count+1, so a stored count of 7 becomes 8 and returns true, while a stored 8 returns
     * false and is left as is. That gives eight true results per day, and a new date restarts the
     * count at 1.
     */
    public static boolean canPushToday() {
        try {
            String mValue = SPHelperTemp.getInstance().getString(NUM_MAX_DAY_KEY, "");
            int curDate = Util.getCurrDate();
            if (TextUtils.isEmpty(mValue)) {
                String value = curDate + "-" + 1;
                SPHelperTemp.getInstance().setString(NUM_MAX_DAY_KEY, value);
                return true;
            } else {
                String[] values = mValue.split("-");
                int date = Integer.valueOf(values[0]);
                int count = Integer.valueOf(values[1]);
                if (!(curDate == date)) {
                    // 跨天
                    String value = curDate + "-" + 1;
                    SPHelperTemp.getInstance().setString(NUM_MAX_DAY_KEY, value);
                    return true;
                } else {
                    if (count < MAX_DAILY_COUNT) {
                        String value = curDate + "-" + (count + 1);
                        SPHelperTemp.getInstance().setString(NUM_MAX_DAY_KEY, value);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A malformed stored value, such as one with no "-" or with non-numeric parts, ends up
            // here and returns true without the value being rewritten.
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static boolean isPushEnabled() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnablePush; // 判断推送开关
    }

    // 解析透传消息, 利用透传消息 生成 push item
    public static PushItem parsePushItem(String msg, String raw, boolean des) {
        // With des true, msg must be Base64 text of DES-encrypted JSON; with des false it is
        // parsed as plain JSON. Null is returned for empty input and for any decode, decrypt or
        // parse failure.
        if (TextUtils.isEmpty(msg))
            return null;

        JSONObject msgObject = null;
        try {
            if (des) {
                byte[] bytes = BASE64.decode(msg);
                bytes = Util.desDecrypt(bytes, "YOUR_DES_KEY");
                String json = new String(bytes);
                msgObject = new JSONObject(json);
            } else {
                msgObject = new JSONObject(msg);
            }
            PushItem pushItem = new PushItem();
            pushItem.mPushID = msgObject.optString("id", "");
            pushItem.mPushTitle = msgObject.optString("title", "");
            pushItem.mPushContent = msgObject.optString("msg", "");
            pushItem.mPushIconURL = msgObject.optString("url", "");
            pushItem.mPushAction = msgObject.optString("action", "");
            pushItem.mPushInvaidTime = msgObject.optString("endtime", "");
            // "show" defaults to "3". A non-numeric value makes Integer.valueOf throw, and the
            // whole parse then returns null.
            String pushNetState = msgObject.optString("show", "3");
            String pushType = msgObject.optString("type", "");
            TextUtils.isEmpty(pushType);
            pushItem.mPushNet = Integer.valueOf(pushNetState);

            JSONObject style = msgObject.optJSONObject("style");
            JSONObject data = msgObject.optJSONObject("data");
            // style may be null, because optJSONObject returns null when the key is absent or is
            // not an object.
            pushItem.setStyle(pushType, style);

            // mPushData keeps the whole data object as text. pushTime and pushChannel are read one
            // level deeper, from {"data":{"data":{"pushTime":...,"pushChannel":...}}}. If that
            // inner "data" is not an object, dataJson is null, the exception is caught and null is
            // returned.
            if (data != null) {
                pushItem.mPushData = data.toString();
                if (data.has("data")) {
                    JSONObject dataJson = data.optJSONObject("data");
                    pushItem.mPushTime = dataJson.optString("pushTime", "");
                    pushItem.mPushChannel = dataJson.optString("pushChannel", "");
                }
            }
            // The item's default for mPushExtralStr stays in place when raw is null.
            if (raw != null) {
                pushItem.mPushExtralStr = raw;
            }
            return pushItem;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseRedirectUrl(String msg) {
        // Reads only the top-level "url". Empty input, invalid JSON or a missing key all give "".
        if (TextUtils.isEmpty(msg))
            return "";

        JSONObject msgObject = null;
        try {
            msgObject = new JSONObject(msg);
            return msgObject.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return "";
    }

    public static String parseItemUrl(String paramStr) {
        if (TextUtils.isEmpty(paramStr))
            return "";
        String url = "";
        try {
            JSONObject json = new JSONObject(paramStr);
            url = json.optString("url", "");
            // The top-level url takes precedence, with data.url as the fallback. Without a data
            // object, getJSONObject throws and the caught exception leaves url as "".
            if (TextUtils.isEmpty(url)) {
                JSONObject data = json.getJSONObject("data");
                url = data.optString("url", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;

    }

    /**
     * @param timestamp 时间戳
     * @return 返回 HH:MM
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long timestamp) {
        // Gives 24-hour, zero-padded time in the default time zone, so a timestamp at quarter past
        // nine in the evening becomes "21:15". On failure it returns "".
        String formated = "";
        try {
            if (timeFormat == null)
                timeFormat = new SimpleDateFormat("HH:mm");

            formated = timeFormat.format(Long.valueOf(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formated;
    }

    private static void reportPushDelivery(PushItem item) {
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(item.mPushData)) {
                JSONObject raw = new JSONObject(item.mPushData);
                // When a "data" key exists, redirect fields come only from it, and a non-object
                // value adds none. Without that key they come from the top level of mPushData.
                if (raw.has(PushProtocolUtil.DATA_KEY)) {
                    JSONObject data = raw.optJSONObject(PushProtocolUtil.DATA_KEY);
                    if (data != null) {
                        putRedirectInfo(json, data);
                    }
                } else {
                    putRedirectInfo(json, raw);
                }
            }
            json.put("push_id", item.mPushID);
            json.put("push_content", item.mPushContent);
            json.put("push_title", item.mPushTitle);
            json.put("push_time", item.mPushTime);
            json.put("push_channel", item.mPushChannel);
            // Any failure while building or sending the event is swallowed, so analytics cannot
            // interrupt handleCustomMessage.
            SensorsDataHelper.trackWithPageCheck("push_notification_delivery", json);
        } catch (Exception e) {
        }

    }

    private static void putRedirectInfo(JSONObject json, JSONObject raw) throws JSONException {
        // page_redirect is always written and is 0 when absent. Android's JSONObject.put with a
        // null value removes the key, so push_url and push_type are omitted when missing. item_id
        // is added only for page_redirect 1 with a url that has a non-empty "key" query parameter.
        String url = raw.optString(PushProtocolUtil.URL_KEY, null);
        int pageRedirect = raw.optInt(PushProtocolUtil.PAGE_REDIRECT_KEY);
        json.put("page_redirect", pageRedirect);
        json.put("push_url", url);
        json.put("push_type", raw.optString(PushProtocolUtil.PUSH_TYPE_KEY, null));
        if (pageRedirect != 1 || TextUtils.isEmpty(url)) {
            return;
        }
        String key = Uri.parse(url).getQueryParameter("key");
        if (TextUtils.isEmpty(key))
            return;

        // Example: key "17B12345" gives item_id "12345", because the first three characters are
        // dropped. A key without "17B" is used whole.
        if (key.contains("17B")) {
            json.put("item_id", key.substring(3));
        } else {
            json.put("item_id", key);
        }
        json.put("item_type", "book");

    }

    public static boolean isInPushTime() {
        boolean isInPushTime = true;
        try {
            // HOUR_OF_DAY runs 0–23, so the two checks together allow only hours 8 through 21. For
            // example, 21:59 gives true, while 22:00 and 07:59 give false.
            Calendar instance = Calendar.getInstance();
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            // 判断 22:00 - 00:00 点间, 不推送透传无通知消息
            if (hour >= 22 && hour <= 24) {
                isInPushTime = false;
            }
            // 判断 00:00 - 8:00 点间, 不推送透传无通知消息
            if (hour >= 0 && hour < 8) {
                isInPushTime = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInPushTime;
    }
}
