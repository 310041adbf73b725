/*
 * Tracks a VIP expiry timestamp in milliseconds, cached in memory and persisted under
 * "video_vip_time" through SPHelperTemp. getVipTime loads the stored value while the cache is 0,
 * isVip clears it once server or phone time reaches it, and addVipMinutes extends it and writes it
 * back.
 */
package com.dorvadex.ddRead.vip;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

public class VipTimer {

    private long expireTime = 0;
    private Date expireDate = new Date();

    public void clearVipTime() {
        expireTime = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", 0L);
    }

    public long getVipTime() {
        if (expireTime > 0) {
            return expireTime;
        } else {
            expireTime = SPHelperTemp.getInstance().getLong("video_vip_time", 0L);
            return expireTime;
        }
    }

    public boolean isVip() {
        long currentTime = Util.getServerTimeOrPhoneTime();
        long expireTime = getVipTime();
        // An expiry of 0 means none, and a current time of 0 also yields false.
        if (expireTime > 0 && expireTime <= currentTime) {
            clearVipTime();
            return false;
        }
        expireDate.setTime(expireTime);
        return currentTime > 0 && expireTime > currentTime;
    }

    /**
     * A stored expiry is extended even if it has already passed, as long as isVip has not cleared
     * it. With no expiry, adding 30 minutes gives now + 1,800,000 ms.
     */
    public void addVipMinutes(int minute) {
        expireTime = getVipTime();
        if (expireTime > 0) {
            expireTime += minute * 60000L;
        } else {
            expireTime = 0;
            expireTime = Util.getServerTimeOrPhoneTime() + minute * 60000L;
        }
        SPHelperTemp.getInstance().setLong("video_vip_time", expireTime);
        expireDate.setTime(expireTime);
    }
}
