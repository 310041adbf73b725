/*
 * Static helpers that read the current reading configuration from ConfigMgr and map numeric book
 * type codes to short format names.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReadUtil {
    /**
     * True for null, empty or the literal "0".
     */
    public static boolean isNullOrZero(String id) {
        return TextUtils.isEmpty(id) || id.equals("0");
    }

    /**
     * A screen direction value of 1 is treated as horizontal.
     */
    public static boolean isHorizontalScreen() {
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
    }

    public static boolean isVerticalLayout() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    /**
     * The default label sits among the listed codes, so those codes and any unknown code return
     * "other". Paired codes share a name: 9 and 10 both give "ebk3", and 14 to 16 give "word".
     */
    public static String getBookTypeName(int type) {
        switch (type) {
            case 1:
                return "txt";
            case 2:
                return "umd";
            case 3:
            case 4:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 19:
            case 22:
            case 23:
            default:
                return "other";
            case 5:
                return "epub";
            case 8:
                return "ebk2";
            case 9:
            case 10:
                return "ebk3";
            case 14:
            case 15:
            case 16:
                return "word";
            case 17:
            case 18:
                return "excel";
            case 20:
            case 21:
                return "ppt";
            case 24:
                return "zyepub";
            case 25:
                return "mobi";
        }
    }
}
