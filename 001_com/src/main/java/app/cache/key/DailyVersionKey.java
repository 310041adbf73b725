/*
 * Pairs a day string with an integer version and converts the pair to and from the text form
 * "day_version", so a stored key can be checked against the current day. create stamps the key
 * with the day of the server-or-phone time, and isSameDay tells whether another time falls on that
 * day.
 */
package app.cache.key;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginRely;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每日版本号key, 使用间隔为每天
 */
public class DailyVersionKey {
    /**
     * 缓存值的版本号
     */
    private int version;
    /**
     * 记录创建缓存值对应的天数
     */
    private final String day;

    public DailyVersionKey(String day, int version) {
        this.day = day;
        this.version = version;
    }

    public DailyVersionKey(int version) {
        this.day = formatDay(PluginRely.getServerTimeOrPhoneTime());
        this.version = version;
    }

    /**
     * Date reads the argument as milliseconds since the epoch, and SimpleDateFormat formats it in
     * the default time zone as yyyy-MM-dd.
     */
    public static String formatDay(long timeSeconds) {
        Date date = new Date(timeSeconds);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    public static DailyVersionKey create(int version) {
        return new DailyVersionKey(version);
    }

    /**
     * Returns null for null or empty text, for any number of "_"-separated parts other than two,
     * and when the version part is not an integer, since the NumberFormatException is caught here.
     */
    public static DailyVersionKey parse(String keyString) {
        try {
            if (!TextUtils.isEmpty(keyString)) {
                String[] split = keyString.split("_");
                if (split.length == 2) {
                    String day = split[0];
                    int version = Integer.parseInt(split[1]);
                    return new DailyVersionKey(day, version);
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

    public int getVersion() {
        return this.version;
    }

    /**
     * Compares formatted day strings, so any two times on the same calendar day in the default
     * time zone match whatever their hour.
     */
    public boolean isSameDay(long timeSeconds) {
        String formattedDay = formatDay(timeSeconds);
        return TextUtils.equals(formattedDay, this.day);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        return day + "_" + version;
    }
}
