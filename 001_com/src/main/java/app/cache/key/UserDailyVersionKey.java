/*
 * Works like the daily key but adds the user name, so a key matches only the same user on the same
 * day. Its text form is "user_day_version"; parse rebuilds a key from it, and isSameUserAndDay
 * checks both parts.
 */
package app.cache.key;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginRely;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户每日版本号key, 使用间隔为每天
 */
public class UserDailyVersionKey {
    /**
     * 缓存值的版本号
     */
    private int version;
    /**
     * 记录创建缓存值对应的用户
     */
    private final String userName;
    /**
     * 记录创建缓存值对应的天数
     */
    private final String day;

    public UserDailyVersionKey(String userName, String day, int version) {
        this.userName = userName;
        this.day = day;
        this.version = version;
    }

    /**
     * Reads the user name from PluginRely and the day from the server-or-phone time once, at
     * construction, so later changes of user or clock do not alter this key.
     */
    public UserDailyVersionKey(int version) {
        this.userName = PluginRely.getUserName();
        this.day = formatDay(PluginRely.getServerTimeOrPhoneTime());
        this.version = version;
    }

    public static String formatDay(long timeSeconds) {
        Date date = new Date(timeSeconds);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    public static UserDailyVersionKey create(int version) {
        return new UserDailyVersionKey(version);
    }

    /**
     * Exactly three parts are required, so a user name containing "_" splits into more parts and
     * parsing returns null; a non-numeric version also gives null.
     */
    public static UserDailyVersionKey parse(String keyString) {
        try {
            if (!TextUtils.isEmpty(keyString)) {
                String[] split = keyString.split("_");
                if (split.length == 3) {
                    String userName = split[0];
                    String day = split[1];
                    int version = Integer.parseInt(split[2]);
                    return new UserDailyVersionKey(userName, day, version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getDay() {
        return this.day;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Both parts must match; TextUtils.equals treats two nulls as equal, so a key with a null user
     * matches a null otherUserName.
     */
    public boolean isSameUserAndDay(String otherUserName, long timeSeconds) {
        String formattedDay = formatDay(timeSeconds);
        return TextUtils.equals(this.userName, otherUserName) && TextUtils.equals(formattedDay, this.day);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        return userName + "_" + day + "_" + version;
    }
}
