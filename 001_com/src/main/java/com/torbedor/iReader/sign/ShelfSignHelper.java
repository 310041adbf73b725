/*
 * Static helpers for the bookshelf sign-in entry: click reporting, date strings and the path of a
 * backup file. The path combines an MD5 of the package key with the user name and the device tag,
 * so each account on each install gets its own file.
 */
package com.torbedor.iReader.sign;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShelfSignHelper {

    private static long cachedTimestamp;
    private static long cachedDayStart;

    public static void reportSignClick(boolean isAd) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "bookshelf");
        map.put("page_name", "书架");
        map.put("block_type",  "sec");
        map.put("cli_res_id",  "");
        map.put("block_id",  "");
        map.put("block_pos",  "");
        // The flag picks between the welfare-claim labels and the sign-in labels; the other fields
        // are the same for both.
        if (isAd) {
            map.put("cli_res_name",  "领取福利");
            map.put("cli_res_type",  "draw");
            map.put("block_name",  "书架推荐书单");
            map.put("station_uid",  "S155973601966557");
        } else {
            map.put("cli_res_name",  "签到");
            map.put("cli_res_type",  "sign_in");
            map.put("block_name",  "书架推荐位");
            map.put("station_uid",  "S155973590219935");
        }

        BEvent.clickEvent(map, true, null);
    }

    public static String formatDate(long timeMillis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // result uses the default time zone and has eight digits: year, then month, then day.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(timeMillis));
    }

    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static String getBackupFilePath() {
        return PATH.getBackupDir() + getDeviceHash() + getUserKey() + ".sign";
    }

    private static final String getDeviceHash() {
        return MD5.getMD5(ApkPackageUtil.getPackageKey(APP.getAppContext()));
    }

    public static String getCurrentUserName() {
        return Account.getInstance().getUserName();
    }

    private static final String getUserKey() {
        String userName = Account.getInstance().getUserName();
        // A null or empty name becomes empty, so a logged-out key starts with the ampersand.
        if (StringUtil.isNullOrEmpty(userName)) {
            userName = "";
        }
        return userName + "&" + Device.deviceTag;
    }
}
