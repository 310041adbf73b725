/*
 * Keeps the end timestamp of a time window, stored in shared preferences and read lazily into
 * memory, and answers whether the current server-or-phone time still falls inside it. addMinutes
 * extends the window from its end while it is open, or starts it from now once it has closed.
 * reset writes 0, which closes the window. The enabled flag is kept in memory only.
 */
package app.ads;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ReadPageScrollTimeManager {
    private static final String TAG = "ReadPageScrollTimeManager";

    private long endTime = 0;
    private boolean initialized = false;
    private boolean enabled;// 首次翻页的开关

    private void saveEndTime(long time) {
        endTime = time;
        SPHelperTemp.getInstance().setLong("SP_READ_PAGE_SCROLL_TIME", time);
    }

    public void addMinutes(int minutes) {

        if (minutes <= 0) {
            return;
        }

        long time;
        if (isInScrollWindow()) {
            // 在体验期内，在当前有效时间基础上累加
            time = getEndTime();
        } else {
            // 不在体验期内，以当前为起点开始计算
            time = Util.getServerTimeOrPhoneTime();
        }

        // Example: with the window open until T, adding 5 gives T plus 5 minutes; once it has
        // closed, the same call gives now plus 5 minutes. The 60000L literal makes the product a
        // long.
        saveEndTime(time + (minutes * 60000L));
    }

    public void reset() {
        saveEndTime(0);
    }


    public long getEndTime() {
        if (!initialized) {
            initialized = true;
            endTime = SPHelperTemp.getInstance().getLong("SP_READ_PAGE_SCROLL_TIME", 0);
        }
        return endTime;
    }

    public boolean isInScrollWindow() {
        long curTimeStamp = Util.getServerTimeOrPhoneTime();
        long eTimeStamp = getEndTime();
        boolean isInScrollWindow = curTimeStamp <= eTimeStamp;

        if (PluginRely.isDebuggable()) {
            LOG.APM_D(TAG, "isInExperience:" + isInScrollWindow + ",curTimeStamp:" + Util.getDateString(curTimeStamp) + ",eTimeStamp:" + Util.getDateString(eTimeStamp));
        }

        return isInScrollWindow;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
