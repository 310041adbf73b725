/*
 * Collects log entries, held as JSON text, and batches them for upload. Until the flag
 * ApmDelegate.g_2.a.e is set, report parks entries in a bounded LogBuffer; after that, accepted
 * entries go into pendingLogs under lock. onTimeEvent, received because the constructor registers
 * with EventManager, posts a FlushTask to replay the buffer, posts an UploadTask when the batch is
 * large or old, and lifts an upload block after thirty minutes.
 */
package app.core.monitor.log.report.exception;

import android.text.TextUtils;

import com.bytedance.apm.config.SlardarConfigManagerImpl;
import com.bytedance.apm.internal.ApmDelegate;

import constants.ApiUrls;

import event.EventManager;

import java.util.LinkedList;

import org.json.JSONObject;

public class LogReporter implements EventManager.DownloadStateHandler {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile LogReporter instance;
    /**
     * Guards singleton creation as well as pendingLogs and pendingCount; UploadTask takes this
     * same lock when it drains the batch.
     */
    public static final Object lock = new Object();
    public static String endpoint = ApiUrls.logReportUrl;
    public final LinkedList<LogEntry> pendingLogs = new LinkedList<>();
    public volatile JSONObject header;
    /**
     * Mirrors the size of pendingLogs so that onTimeEvent can read it without taking the lock.
     */
    public volatile int pendingCount;
    public volatile long lastUploadTime;
    public volatile boolean uploadBlocked;
    public volatile long blockedSince;
    public volatile LogBuffer buffer;

    public LogReporter() {
        EventManager.getInstance().addListener(this);
        buffer = new LogBuffer();
    }

    @Override
    public void onTimeEvent(long ts) {
        try {
            if (null != buffer) {
                // started is set only once the flag is true; until then each tick posts a
                // FlushTask, which returns without draining.
                if (!buffer.started) {
                    if (ApmDelegate.g_2.a.e) {
                        buffer.started = true;
                    }
                    EventManager.Holder.instance.post(new FlushTask(buffer));
                }
            }
            long now = System.currentTimeMillis();
            // For example, three entries pending twenty-five minutes after the last upload trigger
            // an upload, and so do twenty-one pending entries at any time.
            if ((now - lastUploadTime > 20 * 60 * 1000 && pendingCount > 0) ||
                    pendingCount > 20) {
                lastUploadTime = System.currentTimeMillis();
                EventManager.Holder.instance.post(new UploadTask(this));
            }
            if (uploadBlocked) {
                if (now - blockedSince > 30 * 60 * 1000) {
                    uploadBlocked = false;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void report(String tag, String message, String exName, boolean isException) {
        try {
            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
                return;
            }
            // For exceptions the message must be JSON object text; exName is cut to 10240
            // characters and stored as extraMessage.
            if (isException) {
                JSONObject jxt = new JSONObject(message);
                jxt.put("log_type", "log_exception");
                if (exName != null) {
                    if (exName.length() > 10 * 1024) {
                        jxt.put("extraMessage", exName.substring(0, 10 * 1024));
                    } else {
                        jxt.put("extraMessage", exName);
                    }
                }
                message = jxt.toString();
            }
            ApmDelegate agent = ApmDelegate.g_2.a;
            // keep entries until the agent is ready
            if (!agent.e) {
                if (null != buffer) {
                    if (!buffer.started) {
                        synchronized (buffer.entries) {
                            // At 41 entries the oldest is dropped before adding, so the buffer
                            // never holds more than 41.
                            if (buffer.entries.size() > 40) {
                                buffer.entries.poll();
                            }
                            buffer.entries.add(new LogEntry(tag, message));
                        }
                    }
                }
                return;
            }
            boolean enable = agent.a(tag);
            boolean serviceSwitch = false;
            if (agent.e) {
                SlardarConfigManagerImpl configManager = agent.d_3;
                if (configManager != null) {
                    serviceSwitch = configManager.getServiceSwitch(exName);
                }
            }
            // Parsed as (!enable && !serviceSwitch) || uploadBlocked, so an entry is dropped when
            // both switches are off or while uploads are blocked.
            if (!enable && !serviceSwitch || uploadBlocked) {
                return;
            }
            boolean full;
            synchronized (lock) {
                int sz = pendingLogs.size();
                // Trace: with 20 entries already queued, sz is 20, the 21st entry is added,
                // pendingCount becomes 21 and an upload is posted right away.
                full = sz >= 20;
                pendingLogs.add(new LogEntry(tag, message));
                pendingCount = sz + 1;
            }
            if (full) {
                lastUploadTime = System.currentTimeMillis();
                EventManager.Holder.instance.post(new UploadTask(this));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }
}
