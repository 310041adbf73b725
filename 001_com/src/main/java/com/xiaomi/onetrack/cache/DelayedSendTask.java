/*
 * Schedules delayed uploads for packages listed in a config object. run walks the config's item
 * array. For each package it checks four things: the configured delay is positive, it is larger
 * than the value held in ConfigStore, EventUploader.canReport allows the package, and
 * EventUploader's enabled map has not flagged it. When all hold, run posts a what=0 message
 * carrying the package name to EventUploader's handler and flags the package in that shared map.
 */
package com.xiaomi.onetrack.cache;

import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

// 延迟上报任务，1.8 * 10^6 ms内随机
public class DelayedSendTask implements Runnable {
    public final JSONObject cfgObj;
    public final EventUploader manager;

    public DelayedSendTask(EventUploader manager, JSONObject cfgObj) {
        this.manager = manager;
        this.cfgObj = cfgObj;
    }

    @Override
    public void run() {
        OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""));

        JSONArray items = cfgObj.optJSONArray(StringDecoder.decode(new byte[]{}, ""));
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                String pkg = item == null ? "" :
                        item.optString(StringDecoder.decode(new byte[]{}, ""));
                OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + pkg);
                // A null item, or one without the package field, yields an empty string and is
                // skipped before any scheduling checks.
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }

                // optInt gives 0 when the field is missing, which then fails the delayValue > 0
                // test below.
                int delayValue = (item == null ? 0 :
                        item.optInt(StringDecoder.decode(new byte[]{}, "")));
                int oldDelay = ConfigStore.getInstance().getExtraInt(pkg);
                boolean manageable = EventUploader.canReport(pkg);
                boolean hasScheduled = EventUploader.getEnabledMap().containsKey(pkg) &&
                        EventUploader.getEnabledMap().get(pkg);
                OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + oldDelay
                        + StringDecoder.decode(new byte[]{}, "") + delayValue
                        + StringDecoder.decode(new byte[]{}, "") + manageable +
                        StringDecoder.decode(new byte[]{}, "") + hasScheduled);
                // All four conditions must hold; for example delayValue 5 against a stored value
                // of 5 is skipped because it is not strictly greater.
                if (delayValue > 0 && delayValue > oldDelay && manageable && !hasScheduled) {
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = 0;
                    msg.obj = pkg;
                    // Math.random is in [0,1), so the wait runs from 0 to just under 1,800,000 ms
                    // (30 minutes); a draw of 0.5 gives 900,000 ms.
                    long delay = (long) (Math.random() * 1.8E6);
                    OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "") + delay + StringDecoder.decode(new byte[]{}, ""));
                    EventUploader.getHandler().sendMessageDelayed(msg, delay);
                    // Flagging the package after posting makes later runs see hasScheduled as
                    // true, so no second message is posted for it.
                    EventUploader.getEnabledMap().put(pkg, true);
                }
            }
        }
    }
}
