/*
 * Fills the shared header's "device_id" entry with the string from a_2.t(aid).l() for this task's
 * aid, but only while that entry is blank.
 */
package app.insight;

import android.text.TextUtils;

import com.bytedance.apm.insight.ApmInsight;

import core.AppContextHolder;

public class DeviceIdRegisterTask implements Runnable {

    public final String aid;

    public DeviceIdRegisterTask(ApmInsight insight, String aid) {
        this.aid = aid;
    }

    @Override public void run() {
        try {
            // Skips when no header exists or device_id already has a value, so an existing id is
            // not overwritten.
            if (AppContextHolder.getHeader() != null && TextUtils.isEmpty(
                    AppContextHolder.getHeader().optString("device_id"))) {
                AppContextHolder.putHeader("device_id",
                        com.apm.applog.a_2.t(aid).l());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
