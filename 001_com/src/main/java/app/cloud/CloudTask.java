/*
 * Base for cloud network jobs, each running once on its own thread. invalidate() stamps a
 * class-wide time and starts the thread, so starting a newer task makes isValid() false for every
 * older one. touchRunTime() invalidates them the same way without starting anything. run() opens a
 * fresh HttpChannel and calls the subclass's execute(), or reports error 0 through the callback
 * when the URL is empty.
 */
package app.cloud;

import android.os.SystemClock;

import com.torbedor.iReader.account.LoginStateCallback;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;

public abstract class CloudTask extends Thread implements LoginStateCallback {

    protected HttpChannel channel;
    protected ArrayList<Long> bookIds;
    protected CloudNoteBookCallback callback;
    protected String url;
    protected String data;
    protected String token;
    private long startTime;
    private static long lastTouchTime;

    /**
     * The username argument is stored as token.
     */
    protected CloudTask(ArrayList<Long> ids, String url, String username, String data) {
        bookIds = ids;
        this.data = data;
        this.url = url;
        this.token = username;
    }

    protected static void touchRunTime() {
        synchronized (CloudTask.class) {
            lastTouchTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean isValid() {
        synchronized (CloudTask.class) {
            return lastTouchTime == startTime;
        }
    }

    @Override
    public void invalidate() {
        synchronized (CloudTask.class) {
            // Both fields get the same uptime value, so this task stays valid until another task
            // calls invalidate or touchRunTime. Thread.start throws if invalidate runs twice on
            // one task.
            startTime = lastTouchTime = SystemClock.uptimeMillis();
            this.start();
        }
    }

    public void cancelChannel() {
        synchronized (CloudTask.class) {
            if (channel != null) {
                channel.cancel();
            }
            channel = null;
        }
    }

    protected void setCallback(CloudNoteBookCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The channel is created before the URL check, so cancelChannel has something to cancel
        // once run has begun.
        channel = new HttpChannel();
        if (StringUtil.isEmpty(url)) {
            if (callback != null) {
                callback.onError(0);
            }
        } else {
            execute();
        }
    }

    protected abstract void execute();
}
