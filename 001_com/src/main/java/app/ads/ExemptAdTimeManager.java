/*
 * Tracks reading, voice-playback and exemption status by listening for three local broadcasts and
 * storing what they carry in fields of a lazily created singleton. registerStatusReceiver must run
 * before any state changes arrive; until then the fields keep their defaults, and
 * readBookDestroyed starts as true. Whether ads are currently exempt is not taken from these
 * fields but asked of TtsFreeDurationManager.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;

import com.torbedor.iReader.app.ACTION;
import app.privilege.TtsFreeDurationManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class ExemptAdTimeManager {

    public static final int STATE_ACTIVE = 1;
    public static final int STATE_IDLE = 0;

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ExemptAdTimeManager instance = null;
    private BroadcastReceiver statusReceiver;

    private ExemptAdTimeManager() {
    }

    public static ExemptAdTimeManager getInstance() {
        if (instance == null) {
            synchronized (ExemptAdTimeManager.class) {
                if (instance == null) {
                    instance = new ExemptAdTimeManager();
                }
            }
        }
        return instance;
    }

    public void unregisterStatusReceiver() {
        // Only the receiver from the most recent registerStatusReceiver can be reached here,
        // because each registration replaces the field.
        if (statusReceiver != null) {
            PluginRely.unregisterReceiverLocalBroadcast(statusReceiver);
        }
    }

    public synchronized void resetState() {
    }

    protected IntentFilter createStatusFilter() {
        // These action strings must match the ones checked in onReceive; an action left out here
        // never reaches the receiver.
        return ACTION.getIntentFilter("action_voice_play_update_status", "action_read_update_status", "action_exempt_ad_time_change");
    }

    private boolean isVoicePlaying() {
        return voicePlaying;
    }

    private volatile long exemptStartTime;
    private volatile long exemptEndTime;
    private boolean adExempt;
    private boolean reading;
    /**
     * Starts as true so that, before any read-status broadcast arrives, the reader counts as
     * closed.
     */
    private boolean readBookDestroyed = true;
    private boolean voicePlaying;
    private int readBookId;
    private CountDownTimer countDownTimer;
    private volatile long lastUpdateTime;

    public boolean isReadBookDestroyed() {
        return readBookDestroyed;
    }

    public boolean isTimerStopped() {
        return countDownTimer == null;
    }

    public boolean isReading() {
        return reading;
    }

    public boolean isExemptAdTime() {
        // Passes false to isVipOrPrivileged; the exemption answer depends only on that manager.
        return TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
    }

    public synchronized void setRemainingTime(long remainingTime) {
    }

    private boolean isWithinExemptTime(long currentTime) {
        return true;
    }

    private boolean isCountingDown() {
        return false;
    }

    private void updateTimer(long remainingTime, long totalTime) {
    }

    private void startTimer(long remainingTime) {
    }

    public void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();

                if ("action_voice_play_update_status".equals(action)) {
                    int status = intent.getIntExtra("param_voice_play_status", -1);
                    int playBookId = intent.getIntExtra("param_play_book_id", -1);

                    // Only status 3 counts as playing; a missing extra yields -1 and so counts as
                    // not playing.
                    voicePlaying = 3 == status;
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 播放状态更新！！！ 播放状态 " + (voicePlaying? "播放" : "未播放") + " 播放书籍ID " + playBookId + "");
                }
                if ("action_read_update_status".equals(action)) {
                    int status = intent.getIntExtra("param_read_status", -1);

                    // Read status carries the book ID under the same param_play_book_id extra as
                    // playback, defaulting to -1.
                    readBookId = intent.getIntExtra("param_play_book_id", -1);
                    reading = status == 1;
                    // An absent destroy extra counts as destroyed.
                    readBookDestroyed = intent.getBooleanExtra("param_read_book_destroy", true);
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 阅读状态更新！！！ 阅读状态 " + (reading ? "阅读中" : "离开阅读") + " 阅读书籍ID " + readBookId + "");
                }
                if ("action_exempt_ad_time_change".equals(action)) {
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 账户状态更新！！！");
                    String noAdTimeFrom = intent.getStringExtra("no_ad_time_from");
                    // Passes along the no_ad_time_from string, which is null when the extra is
                    // absent.
                    onExemptTimeChanged(noAdTimeFrom);
                }
            }
        };
        PluginRely.registerReceiverLocalBroadcast(statusReceiver, createStatusFilter());
    }

    private void onExemptTimeChanged(String noAdTimeFrom) {
    }

    private void scheduleTimer(boolean isExemptAdTime, long remainingTime) {
    }

    private void applyExemptWindow(boolean exempt, long windowDurationMs) {
    }

    public synchronized void stopTimer(long remainingTime) {
    }

}
