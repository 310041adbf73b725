/*
 * Keeps the end time of VIP time earned through video rewards, persisted in SPHelperTemp under
 * "video_vip_time" and cached in memory. extendVipTime adds minutes to the current end, or to the
 * current server-or-phone time when no end is stored, and isVipActive compares the end against the
 * current time, clearing it once it has passed.
 */
package app.ads;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

public class VipTimeManager {


    /**
     * 0 means no end is known, so getVipTime reads storage again on every call while this stays 0.
     */
    private long vipTimeCache = 0;

    private Date vipDate = new Date();

    public void clearVipTime() {
        vipTimeCache = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", 0);
    }

    public long getVipTime() {
        if (vipTimeCache > 0) {
            return vipTimeCache;
        }
        vipTimeCache = SPHelperTemp.getInstance().getLong("video_vip_time", 0);
        return vipTimeCache;
    }


    /**
     * Whether the video VIP time is still running. A past end time is wiped here.
     */
    public boolean isVipActive() {
        long timestamp = Util.getServerTimeOrPhoneTime();

        long vipTime = getVipTime();
        // An end time at or before now is erased, so later calls see 0 and report inactive.
        if(vipTime > 0 && vipTime <= timestamp) {
            clearVipTime();
            return false;
        }

        vipDate.setTime(vipTime);

        // Requires a positive current time as well, so a time source that returns 0 reports no
        // VIP.
        boolean vip = timestamp > 0 && vipTime > timestamp;
        return vip;
    }

    public void extendVipTime(int min) {
        vipTimeCache = getVipTime();
        // With a stored end 10 minutes from now, extending by 30 gives an end 40 minutes from now;
        // with no end, 30 gives now plus 1800000 ms.
        if(vipTimeCache > 0) {
            vipTimeCache = vipTimeCache + min * 60000L;
        } else {
            vipTimeCache = 0;
            vipTimeCache = Util.getServerTimeOrPhoneTime() + min * 60000L;
        }
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTimeCache);
        vipDate.setTime(vipTimeCache);
    }

}
