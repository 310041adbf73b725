/*
 * Runs uploads on a dedicated HandlerThread owned by a lazily created singleton. Requests arrive
 * as messages of type 0, and each delivered message calls EventUploader.uploadEvents on that one
 * thread, so uploads started here run one at a time.
 */
package com.xiaomi.onetrack.schedule;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public class UploadScheduler {
    private static final String logTag;

    static {
        logTag = StringDecoder.decode(new byte[]{}, "");
    }

    private UploadHandler handler;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * scheduler to other threads.
     */
    private static volatile UploadScheduler instance;

    private UploadScheduler() {
        HandlerThread thread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
        thread.start();
        handler = new UploadHandler(thread.getLooper());
    }

    public static UploadScheduler getInstance() {
        if (instance == null) {
            synchronized (UploadScheduler.class) {
                if (instance == null) {
                    instance = new UploadScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * If a type-0 message is already queued this does nothing, so repeated calls do not push back
     * the pending upload.
     */
    public void triggerNow() {
        handler.requestMessage(0);
    }

    public void scheduleOnNetwork(boolean delayScheduling) {
        if (delayScheduling && handler != null) {
            // Unlike triggerNow, this removes any pending type-0 message and requeues it at 1000
            // ms, so it can bring an upload forward or push it back.
            UploadHandler.sendDelayed(handler, 0, 1000L);
        }
    }

    public static final class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + msg.what);
            // msg.what is only logged; every message type leads to the same upload.
            EventUploader.uploadEvents();
        }

        public void requestMessage(int type) {
            if (!hasMessages(type)) {
                long millis = Checks.getIntervalMillis(type);
                OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + type + StringDecoder.decode(new byte[]{}, "") + millis);
                restartDelayed(type, millis);
            } else {
                OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + type);
            }
        }

        /**
         * Removing first keeps at most one message of a type queued. For example, a pending upload
         * due in 60 s followed by a 1000 ms call leaves only the 1 s one.
         */
        private void restartDelayed(int type, long delayMillis) {
            removeMessages(type);
            OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, "") + type + StringDecoder.decode(new byte[]{}, "") + delayMillis);
            sendEmptyMessageDelayed(type, delayMillis);
        }

        public static void sendDelayed(UploadHandler handler, int type, long delayMillis) {
            handler.restartDelayed(type, delayMillis);
        }
    }
}
